/*
 * Shows one detector slave, found through the integer handle in the launching intent: its alarm or
 * low-battery state in a central circle, a battery gauge, a pause/resume button and a scrolling
 * history curve. initDevInfo re-reads the device's stat, alarm time and history on resume and on
 * callback events 1–4 and 11, and refreshUI then redraws from that shared state. Sending a pause
 * command through afterSendCmd turns off event-driven redraws for 10 seconds, until
 * refreshRunnable turns them back on. Two TimerThread instances post to handlers on the UI thread:
 * one drives the alarm pulse animation and sound, the other the pause countdown text. History
 * shown on the curve merges device-reported entries with locally stored ones and groups them by
 * day under date title rows.
 */
package com.galmevo.rf.gassensor;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.upperclass.TimerThread;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.CommHistoryUtils.CommHistory;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog.WheelViewDialogAttach;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GasControlActivity extends BaseActivity {

	/**
	 * Slave handle read from the "handle" extra; used both to look up the device and as the target
	 * of every CLib call here.
	 */
	private int handle;
	private boolean showTitle;
	private RelativeLayout rel_circle;
	private TextView txt_center_max,txt_center_max_desp;
	private TextView txt_center_time;
	private ImageView imgv_battery;
	private TextView tv_battery;
	private ImageButton imgbtn_action;
	private CurveScroll dCurveScroll;
	private CommHistoryUtils commHistoryUtils;
	private ImageView img_circle_1,img_circle_3;
	/**
	 * Milliseconds in one day (86,400,000); refreshHistory moves its day window back by this
	 * amount per step.
	 */
	private long oneDayM = 24 * 60 * 60 * 1000;
	/**
	 * Most day steps refreshHistory takes back in time for a single entry; if an entry needs all
	 * 365, the history build stops at that entry.
	 */
	private int maxDecNum = 365;
	private DevInfo dev = null;
	private Obj obj;
	private CommDetectorAlarmTime alarmTime;
	/**
	 * Seconds left until the alarm pause target, as computed in refreshCircleUI; remainTimeHandler
	 * subtracts elapsed ticks from it.
	 */
	private int remain_time = 0;
	private CommDetectorStat commStat;
	// 显示的所有历史记录
	private List<CommHistory> totalHis = new ArrayList<CommHistory>(100);
	// 本地保存的历史数据
	private List<CommHistory> localHis;
	private SimpleDateFormat simpleDateFormat;
	private SimpleDateFormat simpleDateFormatYear;
	private SimpleDateFormat simpleDateFormatDay;
	private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
	private Calendar loCalendar;
	private SoundUtls soundUtls;
	/**
	 * Pause target last shown; the countdown thread is restarted only when alarmTime.time[0]
	 * differs from it.
	 */
	private long timeEndTemp;
	
	/**
	 * True while the alarm animation thread runs; stops startTimerThread from starting a second
	 * one and lets cancelTimerThread skip work when nothing runs.
	 */
	private boolean isAlarmNow = false;
	/**
	 * When false, refreshUI does nothing; afterSendCmd clears it, and refreshRunnable and onResume
	 * set it again.
	 */
	private boolean isEventRefresh = true;
	private Handler postHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		initHisUtils();
		soundUtls = new SoundUtls();
		soundUtls.initAlarmSoundPool(GasControlActivity.this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		// getExtraData must have run first, because the lookup uses handle; on failure the
		// activity finishes without setting a content view.
		if(!initDevInfo()){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}else{
			setContentView(R.layout.page_rf_gas_control);
			setTitleVisibility(showTitle);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(initDevInfo()){
			if(obj != null){
				// Local history is keyed by the device serial; the device is then asked only for
				// entries after the last stored time, and its reply comes back later through
				// CallbackHandler.
				localHis = commHistoryUtils.getHistoryJsonData(obj.sn);
				int lastTime = commHistoryUtils.getHistoryLastTime(obj.sn);
				CLib.ClRFDevQueryHistory(handle, lastTime);
			}
			isEventRefresh = true;
			// Cleared here so refreshCircleUI recomputes the countdown from the current alarm
			// time.
			remain_time = 0;
			refreshUI();
			checkStatus(0, handle, dev);
		}
	}
	
	@Override
	protected void onDestroy(){
		// Drops a pending delayed refresh so it cannot run against a destroyed activity.
		postHandler.removeCallbacks(refreshRunnable);
		super.onDestroy();
		// Both stops join their threads, so onDestroy waits until the timers have exited.
		cancelTimerThread();
		cancelremainTimeThread();
	}
	
	/**
	 * Returns true only when the slave is found and a detector stat has been read; if the slave
	 * exists but fails the type check, commStat and alarmTime keep their earlier values.
	 */
	private boolean initDevInfo() {
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if(obj != null){
			dev = obj.dev_info;
			Slave s = (Slave) obj;
			if (s.dev_type == 30 && s.ext_type == 50
					&& s.rfdev.dev_priv_data != null) {
				CommDetector detector = (CommDetector) s.rfdev.dev_priv_data;
				commStat = detector.stat;
				alarmTime = detector.alarm_time;
			}
		}else{
			commStat = null;
		}
		return commStat != null;
	}

	private void refreshUI() {
		if(isEventRefresh){
			System.out.println("---commStat.abc_battery: "+commStat.abc_battery);
			refreshCircleUI();
			refreshPowerStatus(commStat.abc_battery);
			refreshPauseStatus(commStat.is_pause_alarm);
			refreshHistory();
		}
	}

	private void refreshCircleUI() {
		String title;
		String desc;
		// Priority is alarm, then low battery, then the normal armed state; only the alarm state
		// starts the pulse animation and shows the overlay image.
		if(commStat.is_alarm){
			title = "报警";
			desc = "检测到可燃气体";
			startTimerThread(false);
			if(img_circle_3.getVisibility() == View.GONE){
				img_circle_3.setVisibility(View.VISIBLE);
			}
		}else if(commStat.is_low_battery){
			title = "报警";
			desc = "电池电量过低";
			cancelTimerThread();
		}else{
			title = "布防";
			desc = "未检测到可燃气体";
			setImageAlph(0, Integer.MAX_VALUE);
			cancelTimerThread();
		}
		txt_center_max.setText(title);
		txt_center_max_desp.setText(desc);
		
		int tempTime1 = 0;
		remain_time = 0;
		// alarmTime.time[0] is compared with the current Unix time in seconds, so remain_time is
		// the seconds still left; it stays 0 when there is no target.
		if (alarmTime != null && alarmTime.time != null && alarmTime.time.length >= 3 && alarmTime.time[0] > 0) {
			tempTime1 = alarmTime.time[0];
			int cur_time = (int) (System.currentTimeMillis() / 1000);
			System.out.println("--alarmTime.time[0]: " + alarmTime.time[0]+", cur_time: "+cur_time);
			remain_time = alarmTime.time[0] - cur_time;
		}
		if (remain_time <= 0) {
			cancelremainTimeThread();
			txt_center_time.setVisibility(View.GONE);
		} else {
			txt_center_time.setVisibility(View.VISIBLE);
			// While the target is unchanged, the running countdown thread keeps the text current,
			// so it is neither reset nor restarted.
			if (timeEndTemp != alarmTime.time[0]) {// 当报警目标时间有改变时
				String minUint = getString(R.string.timeformat_mins);
				// The singular unit is used when the quotient or remainder is 0 or 1; e.g. 125
				// seconds gives 2 and 5, both plural, so the text reads "2" + minutes + "5" +
				// seconds.
				if (remain_time / 60 == 0 || remain_time / 60 == 1) {
					minUint = getString(R.string.timeformat_min);
				}
				String secUnit = getString(R.string.timeformat_seconds);
				if (remain_time % 60 == 0 || remain_time % 60 == 1) {
					secUnit = getString(R.string.timeformat_second);
				}
				txt_center_time.setText(remain_time / 60 + minUint + remain_time % 60 + secUnit);
				startremainTimeThread(this.remain_time);// 重新开启倒计时线程
			}
			timeEndTemp = tempTime1;
		}
	}

	/**
	 * Maps a battery value to gauge levels 0–4: 100 and 102 give 4, 75–99 give 3, 50–74 give 2,
	 * 25–49 give 1, and 103 or anything below 25 gives 0. E.g. 80 gives level 3 and the text
	 * "80%".
	 */
	private void refreshPowerStatus(int value) {
		int level = 0;
		if (value > 100) {
			if (value == 102) {// 充电中
				level = 4;
			} else if (value == 103) {// 电池移除
				level = 0;
			} else {
				// Values above 100 other than 102 and 103 leave the level at 0 and do not update
				// the percentage text.
				Log.Activity.d("error abc_battery=" + value);
			}
		} else {
			if (value == 100) { // 100%
				level = 4;
			} else if (value < 100 && value >= 75) { // 75-99%
				level = 3;
			} else if (value < 75 && value >= 50) { // 50-74%
				level = 2;
			} else if (value < 50 && value >= 25) { // 25-49%
				level = 1;
			}
			tv_battery.setVisibility(View.VISIBLE);
			tv_battery.setText(String.valueOf(value) + "%");
		}
		LevelListDrawable llDrawable = (LevelListDrawable) imgv_battery.getDrawable();
		llDrawable.setLevel(level);
	}

	/**
	 * 刷新暂停/开启按钮
	 * 当前暂停状态则显示开启按钮,否则显示暂停按钮
	 * @param is_pause
	 */
	private void refreshPauseStatus(boolean is_pause) {
		if (!is_pause) {// 未暂停
			imgbtn_action.setImageResource(R.drawable.btn_pause);
		} else {
			imgbtn_action.setImageResource(R.drawable.btn_start);
		}
	}
	
	/**发送命令统一处理方法*/
	private void afterSendCmd() {
		// Each new command restarts the full 10-second delay; until it ends, device events do not
		// redraw the screen.
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 10000);
		isEventRefresh = false;
	}
	
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			isEventRefresh = true;
			refreshUI();
		}
	};
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		System.out.println("---event:"+event);
		// Only these event codes re-read the device; checkStatus still runs with the last known
		// dev when the re-read fails.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			if(initDevInfo()){
				refreshUI();
			}
			checkStatus(event, obj_handle, dev);
			break;
		default:
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
        // Every handled click first plays sound 1, then dispatches on the view id.
        soundUtls.playSound(1);
        int v_id = v.getId();
        if (v_id == R.id.imgbtn_action) {
        	clickPauseBtn();
        } else if (v_id == R.id.rel_circle) {
        	clickCircleView();
        }
	}
	
	private void clickCircleView() {
		// The demo runs only while no real alarm is shown; it starts the animation with the demo
		// flag and stops it after 5 seconds.
		if(commStat == null || commStat.is_alarm){
			return;
		}
		AlertToast.showAlertCenter(this, "演示报警状态，非真是报警状态。");
		startTimerThread(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				cancelTimerThread();
			}
		},5000);
	}

	private void clickPauseBtn() {
		// 开启/暂停按钮，非暂停则点击后弹出倒计时，暂停状态则点击后直接发送解除暂停命令
		if(commStat == null || commStat.is_pause_alarm){
			CLib.ClRfSetAlarmTime(handle, (byte) 1, 0);
			afterSendCmd();
		}else{
			showTimeDialog();
		}
	}
	
	private void startremainTimeThread(int remain_time) {
		// Any existing countdown is stopped first, so at most one countdown thread posts to
		// remainTimeHandler.
		cancelremainTimeThread();
		remainTimeThead = new TimerThread(remainTimeHandler, remain_time, 1000, false, false);
		remainTimeThead.start();
	}

	private void cancelremainTimeThread() {
		// join blocks the calling thread until the timer thread ends.
		if (remainTimeThead != null && !remainTimeThead.getStop()) { // 线程不为空，线程未结束
			remainTimeThead.setStop(true);
			try {
				remainTimeThead.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		remainTimeThead = null;
	}
	
	private void startTimerThread(boolean isDemon) {
		// Does nothing while an animation thread already exists or isAlarmNow is set.
		if(timerThead == null && !isAlarmNow){
			isAlarmNow = true;
			timerThead = new TimerThread(messageHandler, 100, 50, true, isDemon);
			timerThead.start();
		}
	}
	
	private void cancelTimerThread() {
		// The overlay is hidden on every call, even when no animation is running; alpha is reset
		// to 0 only when one was running.
		if (img_circle_3 != null) {
			img_circle_3.setVisibility(View.GONE);
		}
		if(isAlarmNow){
			isAlarmNow = false;
			if (timerThead != null && !timerThead.getStop()) { // 线程不为空，线程未结束
				timerThead.setStop(true);
				try {
					timerThead.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			timerThead = null;
			setImageAlph(0, Integer.MAX_VALUE);
		}
	}

	TimerThread timerThead;
	TimerThread remainTimeThead;

	Handler remainTimeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// msg.arg1 is treated as seconds elapsed since the thread started; e.g. remain_time
			// 125 and arg1 65 leave 60, shown as "1" + minute + "0" + second.
			int remain_time_local = remain_time - msg.arg1;
			if (remain_time_local > 0) {
				String minUint = getString(R.string.timeformat_mins);
				if (remain_time_local / 60 == 0 || remain_time_local / 60 == 1) {
					minUint = getString(R.string.timeformat_min);
				}
				String secUnit = getString(R.string.timeformat_seconds);
				if (remain_time_local % 60 == 0 || remain_time_local % 60 == 1) {
					secUnit = getString(R.string.timeformat_second);
				}
				txt_center_time.setText(remain_time_local / 60 + minUint + remain_time_local % 60 + secUnit);
			} else {
				txt_center_time.setText("");
				// At zero the text is cleared and the countdown thread is stopped from this
				// handler.
				cancelremainTimeThread();
			}
			return false;
		}
	});
	
	private int lastoffset = 0;
	public Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A sound plays on every arg1 that is a multiple of 5; arg1 also sets the glow's alpha
			// percentage.
			if(msg.arg1 % 5 == 0){
				soundUtls.playSound(4);
			}
			setImageAlph(msg.arg1, msg.arg2);
			Matrix matrix = img_circle_3.getImageMatrix();
			float[] matrixValues = new float[9];
			matrix.getValues(matrixValues);
			// Index 2 of the matrix values is the current horizontal translation of the overlay
			// image.
			int xOffset = (int) matrixValues[2];
			System.out.println("---xOffset: "+xOffset+", msg.arg1: "+msg.arg1+", lastoffset: "+lastoffset);
			// arg1 0 moves the overlay back by the last recorded offset and 100 moves it left by
			// twice that offset; otherwise it steps right by 5 while either offset is 0, or by 10
			// plus the last offset.
			if(msg.arg1 == 0){
				matrix.postTranslate(-lastoffset, 0);
			}else if(msg.arg1 == 100){
				matrix.postTranslate(lastoffset * -2, 0);
			}else if(msg.arg1 == 0 || xOffset != 0 || lastoffset == 0){
				matrix.postTranslate(5, 0);
			}else{
				matrix.postTranslate(10+lastoffset, 0);
			}
			img_circle_3.setImageMatrix(matrix);
			img_circle_3.invalidate();
			// Stored so the next tick can undo or extend this tick's shift.
			lastoffset = xOffset;
			return false;
		}
	});

	private void setImageAlph(int aplPercent, int arg2) {
		Drawable image = img_circle_1.getDrawable();
		// Percent 0–100 is scaled to alpha 0–255; e.g. 50 gives 127 after truncation. mutate keeps
		// the change from reaching other views that share the drawable's state.
		int alph = (int) (aplPercent * 2.55);
		image.mutate().setAlpha(alph);
		img_circle_1.setImageDrawable(image);
		img_circle_1.invalidate();
	}
	
	private void showTimeDialog() {
		// Builds the choices "5", "10", "15", "30", "45" and "60" minutes; item 3, "30", is
		// selected first.
		ArrayList<String> strs = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			strs.add((i * 5) + "");
		}
		for (int i = 2; i <= 4; i++) {
			strs.add((i * 15) + "");
		}
		WheelViewDialogAttach wheelDialogAttach = new WheelViewDialogAttach(this, null);
		wheelDialogAttach.centerView.setVisibility(View.GONE);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setCurrentItem(3);
		wheelDialogAttach.wheel1.setLabel("分");
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(strs, 1));
		wheelDialogAttach.wheel2.setVisibility(View.GONE);
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int time = 0;
				int index = wheelDialogAttach.wheel1.getCurrentItems();
				// Turns the wheel index back into minutes: 0–2 give 5, 10 and 15, and 3–5 give 30,
				// 45 and 60 through (index - 1) * 15. E.g. index 4 sends 2700 seconds; any other
				// index sends 0.
				if (index < 3) {
					time = (index + 1) * 5;
				} else if (index < 6) {
					time = (index - 1) * 15;
				}
				CLib.ClRfSetAlarmTime(handle, (byte) 1, time * 60);
				afterSendCmd();
			}
		};
		
		UIHelper.showDefualtDialog(this, wheelDialogAttach, listener, "暂停报警及推送");
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		rel_circle = (RelativeLayout) findViewById(R.id.rel_circle);

		txt_center_max = (TextView) findViewById(R.id.txt_center_max);
		txt_center_max_desp = (TextView) findViewById(R.id.txt_center_max_desp);
		img_circle_1 = (ImageView) findViewById(R.id.img_circle_1);
		img_circle_3 = (ImageView) findViewById(R.id.img_circle_3);
		txt_center_time = (TextView) findViewById(R.id.txt_center_time);
		dCurveScroll = (CurveScroll) findViewById(R.id.gas_his);
		
		imgv_battery = (ImageView) findViewById(R.id.imgv_battery);
		tv_battery = (TextView) findViewById(R.id.tv_battery);

		imgbtn_action = (ImageButton) findViewById(R.id.imgbtn_action);
		// The curve reads its items from curvList through this adapter.
		dCurveScroll.setCurveScrollAdapter(adapter);
		
		setViewsByScreen();
		setOnClickListner(imgbtn_action,rel_circle);
	}

	private void setViewsByScreen() {
		int screenWidth = MyUtils.getGuideScreenWidth() ;
		// Sizes come from screen-width fractions; e.g. width 1080 gives a 734 px circle, 97 px and
		// 43 px fonts, and a 162 px action button.
		int centerW = (int) (screenWidth * 0.68f) ;
		int maxFont = (int) (screenWidth * 0.09f) ;
		int smallFont = (int) (screenWidth * 0.04f);
		int actionW = (int) (screenWidth * 0.15f);
		setLayoutParams(centerW, centerW, rel_circle);
		setTextSize(maxFont, txt_center_max);
		setTextSize(smallFont, txt_center_max_desp, txt_center_time);
		setLayoutParams(actionW, actionW, imgbtn_action);
	}
	
	private void setTextSize(int font,TextView...txts){
		for(TextView textView : txts){
			// The pixel size is converted to dip before being passed to TextView.setTextSize,
			// which reads it in scaled pixels.
			textView.setTextSize(MyUtils.px2dip(GasControlActivity.this, font));
		}
	}
	
	private void setLayoutParams(int w, int h,View...views){
		for(View view : views){
			LayoutParams params = view.getLayoutParams();
			params.height = h;
			params.width = w;
			view.setLayoutParams(params);
		}
	}

	private void getExtraData() {
		Bundle extra = getIntent().getExtras();
		handle = extra.getInt("handle");
		showTitle = extra.getBoolean("isShowTitle");
	}
	
	private void initHisUtils() {
		commHistoryUtils = new CommHistoryUtils(GasControlActivity.this);
		simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
		// The day title puts the localized month word between the month and day digits.
		simpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());
	}
	
	/**
	 * Applies the same slave-type check as initDevInfo and returns the detector's history array,
	 * or null when it fails.
	 */
	private CommDetectorHistory[] getHistories() {
		if(obj != null){
			Slave s = (Slave) obj;
			if(s.dev_type == 30 && s.ext_type == 50 
					&& s.rfdev.dev_priv_data != null){
				return ((CommDetector)s.rfdev.dev_priv_data).his;
			}
		}
		return null;
	}
	
	private void refreshHistory() {
		CommDetectorHistory[] historyInfos = getHistories();
		ArrayList<CommHistory> infos = new ArrayList<CommHistory>();
		if (historyInfos != null) {
			for (CommDetectorHistory his : historyInfos) {
				// Only entries flagged valid are shown.
				if (his.is_valid) {// 是否有效
					infos.add(new CommHistory(his));
				}
			}
		}
		if (infos.size() > 0) {// 设备上报的历史排序
			Collections.sort(infos);
		}
		totalHis.clear();
		if (localHis == null) {
			localHis = new ArrayList<CommHistory>(1);
		}
		// When either list is empty, the two are concatenated and sorted with no overlap check.
		if (infos.size() == 0 || localHis.size() == 0) {// 任一为空则直接合并
			totalHis.addAll(infos);
			totalHis.addAll(localHis);
		} else {
			// Scans backward and stops at the last device entry newer than the first local entry.
			// Entries up to and including that index are copied. If none is newer, i ends at -1 and no
			// device entries are added.
			int i = infos.size() - 1;
			CommHistory localFir = localHis.get(0);
			for (; i >= 0; i--) {
				CommHistory newLast = infos.get(i);
				if (newLast.time_stamp > localFir.time_stamp) {
					break;
				}
			}
			for (int j = 0; j <= i; j++) {
				totalHis.add(infos.get(j));
			}
			totalHis.addAll(localHis);
		}
		// From here each entry is placed in a day window (lastDate, loDate], which starts as the
		// 24 hours ending at today's 23:59:59.
		Collections.sort(totalHis);
		initCalendar();
		Date loDate = loCalendar.getTime();
		long loTime = loDate.getTime();
		Date lastDate = new Date(loTime - oneDayM);
		int i, j;
		Date tDate = new Date();
		boolean invalidDate;
		CurveScroll.CurveScrollData csd;
		boolean timeTitle;

		curvList.clear();
		for (i = 0; i < totalHis.size(); i++) {
			invalidDate = false;
			CommHistory commHistory = totalHis.get(i);
			// time_stamp is in seconds; it is converted to milliseconds for Date.
			long hisTime = commHistory.time_stamp * 1000L;
			tDate.setTime(hisTime);
			if (i == 0) {
				timeTitle = true;
			} else {
				timeTitle = false;
			}
			for (j = 0; j < maxDecNum; j++) {
				// While the entry is outside the window, the window moves back a day and a date
				// title is owed. E.g. an entry from yesterday at 10:15 takes one step, then adds a
				// title row and a point labelled "10:15".
				if (tDate.compareTo(loDate) < 1 && tDate.compareTo(lastDate) > 0) {
					if (timeTitle) {
						curvList.add(buildTimeTitle(tDate));
					}
					break;
				} else {
					// Only an entry at index 0 that is later than the window end is dropped; i is
					// decremented, so the next entry becomes index 0 and receives a title.
					if (i == 0) {
						if (tDate.compareTo(loDate) > 0) {
							totalHis.remove(i);
							--i;
							invalidDate = true;
							break;
						}
					}
					timeTitle = true;
					loDate.setTime(loDate.getTime() - oneDayM);
					lastDate.setTime(lastDate.getTime() - oneDayM);
				}
			}
			// An entry not placed within maxDecNum days ends the loop, and it and any later
			// entries are left off the curve.
			if (j == maxDecNum) {
				break;
			}
			if (!invalidDate) {
				csd = new CurveScroll.CurveScrollData();
				csd.mAction = getHistoryAction(commHistory);
				csd.mTime = simpleDateFormat.format(tDate);
				csd.mPointColor = getHistoryColor(commHistory);
				curvList.add(csd);
			}
		}
		// The curve redraws from the rebuilt curvList.
		adapter.notifyDataSetChanged();
	}
	
	private void initCalendar() {
		if (loCalendar == null) {
			// Set on every call to 23:59:59 of the current day.
			loCalendar = Calendar.getInstance();
		}
		loCalendar.setTimeInMillis(System.currentTimeMillis());
		loCalendar.set(Calendar.HOUR_OF_DAY, 23);
		loCalendar.set(Calendar.MINUTE, 59);
		loCalendar.set(Calendar.SECOND, 59);
	}

	/**
	 * A title row shows the year as its action text and the month and day as its time, with a
	 * white point.
	 */
	private CurveScrollData buildTimeTitle(Date date) {
		CurveScrollData csd = new CurveScrollData();
		csd.mAction = simpleDateFormatYear.format(date);
		csd.mTime = simpleDateFormatDay.format(date);
		csd.mPointColor = Color.WHITE;
		return csd;
	}

	private CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {

		@Override
		public CurveScrollData getItemData(int postion) {
			return curvList.get(postion);
		}

		@Override
		public int getCount() {
			return curvList.size();
		}
	};
	
	/**
	 * Colours cover info_type 0–2 with value 0 or 1; any other pair gets black.
	 */
	private int getHistoryColor(CommHistory commHis) {
		Resources res = getResources();
		if (commHis.info_type == 0) { // 报警、复位、复位超时
			if (commHis.value == 0) {// 复位超时
				return res.getColor(R.color.rf_alarm_realarm);
			} else if (commHis.value == 1) {// 报警
				return res.getColor(R.color.rf_alarm_alarm);
			}
		} else if (commHis.info_type == 1) {// 电池电量恢复，低电量
			if (commHis.value == 0) {// 电池电量恢复
				return res.getColor(R.color.rf_alarm_rebattery);
			} else if (commHis.value == 1) {// 低电量
				return res.getColor(R.color.rf_alarm_battery_low);
			}
		} else if (commHis.info_type == 2) {// 重新启动、暂停推送报警
			if (commHis.value == 0) {
				return res.getColor(R.color.rf_alarm_restart);
			} else if (commHis.value == 1) {
				return res.getColor(R.color.rf_alarm_pause);
			}
		}
		return Color.BLACK;
	}
	
	private String getHistoryAction(CommHistory commHis) {
		if (commHis.info_type == 0) {// 报警、复位、复位超时
			if (commHis.value == 0) {// 复位超时
				return getString(R.string.slave_rf_alarminfo_realarm);
			} else if (commHis.value == 1) {// 报警
				return getString(R.string.slave_rf_alarminfo_alarm);
			}
		} else if (commHis.info_type == 1) {// 电池电量恢复，低电量
			if (commHis.value == 0) {// 电池电量恢复
				return getString(R.string.slave_rf_alarminfo_rebattery);
			} else if (commHis.value == 1) {// 低电量
				return getString(R.string.slave_rf_alarminfo_battery_low);
			}
		} else if (commHis.info_type == 2) {// 重新启动、暂停推送报警
			if (commHis.value == 0) {
				return getString(R.string.slave_rf_alarminfo_restart);
			} else if (commHis.value == 1) {
				return getString(R.string.slave_rf_alarminfo_pause);
			}
		}
		// An unmatched type or value falls back to the same text as type 0, value 0, though its
		// colour is black.
		return getString(R.string.slave_rf_alarminfo_realarm);
	}
}
