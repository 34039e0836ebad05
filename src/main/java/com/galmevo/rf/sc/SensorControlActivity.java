/*
 * Shows and controls one RF alarm detector (CO, smoke, gas or SOS, per initFlowView): an alarm
 * circle, a battery level, a history timeline, a repeating alarm sound and a pause countdown.
 * initDevInfo re-resolves the slave from handle on every refresh and caches commStat and
 * alarm_time; refreshUI then redraws from them. SDK events reach CallbackHandler and refresh the
 * screen only while isEventRefresh is set. After a user command, sendCmd or the SOS cancel clears
 * that flag for refreshSpace ms, so a state report sent before the command cannot overwrite the
 * change just shown. History comes either from the shared SensorTab helper or from the detector's
 * own records merged with a locally saved copy, which onStop writes back. A pause sends a duration
 * in seconds, and TimeRefreshHandler counts remainTime down once per timer message.
 */
package com.galmevo.rf.sc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.CommHistoryUtils.CommHistory;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog.WheelViewDialogAttach;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SensorControlActivity extends BaseActivity
{
	/**
	 * Shared by every instance; getFormatTime applies its pattern again before each format, so the
	 * pattern left in it is whatever the last call set.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
    private CircleFlowView mCircleFlowView;
    /**
     * 86,400,000 ms; refreshHistory moves its one-day windows back by this amount.
     */
    private long oneDayM = 24 * 3600 * 1000;// 一天的毫秒数
    /**
     * Limits how many one-day steps refreshHistory takes back for a single record before it stops
     * building the timeline.
     */
    private int maxDecNum = 365;// 最大显示天数
    private TextView tvPower;
    private TextView tvAlarmTime;
    private TextView tvCenter;
    private TextView tvAlarmTitle;
    private TextView tvAlarmMsg;
    private ImageView imgvPower;
    private CurveScroll dCurveScroll;
    private ImageButton ibCheck;
    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat simpleDateFormatYear;
    private SimpleDateFormat simpleDateFormatDay;
    private boolean showTitle;
    private Calendar loCalendar;
    /**
     * How long, in ms, the demo alarm started by tapping the circle stays on screen.
     */
    private int SHOW_TIME = 5 * 1000;// 提示信息显示时间
    /**
     * Delay, in ms, after a command before refreshRunnable allows event-driven refreshes again.
     */
    private int refreshSpace = 10000;// 刷新间隔
    
    private CommHistoryUtils commHistoryUtils;
    /**
     * Records read from local JSON in onResume (old-history path only); refreshHistory merges them
     * with the detector's records.
     */
    private List<CommHistory> localHis;
    /**
     * Merged list that the timeline is built from and that onStop saves.
     */
    private List<CommHistory> totalHis = new ArrayList<CommHistory>(100);
    /**
     * Time stamp, in seconds, of the first record after sorting; it is sent to ClRFDevQueryHistory
     * and saved with the history.
     */
    private int lastTime = 0;
    
    private Bitmap mBitmap;
    private int mDevType;
    private int handle;
    private Obj obj;
    private DevInfo dev;
    private CommDetectorStat commStat;
    private CommDetectorAlarmTime alarm_time;
    private long sn;
    
    /**
     * Copied from commStat in initDevInfo; it selects the SensorTab helper history path or the
     * local-JSON path.
     */
    private boolean isSupportNewHistory = false;
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
    
    /**
     * Backs the curve adapter; both history refresh methods clear it, rebuild it and then notify
     * the adapter.
     */
    private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
    private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() 
    {
		
		@Override
		public CurveScrollData getItemData(int postion) 
		{
			return curvList.get(postion);
		}
		
		@Override
		public int getCount() 
		{
			return curvList.size();
		}
	};
	
	/**
	 * Gate for event-driven refreshes: refreshUI does nothing while it is false.
	 */
	private boolean isEventRefresh = true;
	private Handler postHandler = new Handler();
	/**
	 * Runs refreshSpace ms after a command to reopen the gate and redraw, provided the device
	 * still resolves.
	 */
	private Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() 
		{
			isEventRefresh = true;//允许主动刷新ui
			if(initDevInfo()){
				refreshUI();
			}
		}
	};
	/**
	 * True while the tap-triggered demo alarm is showing; refreshCircleUI then draws the alarm
	 * state whatever the real one is.
	 */
	private boolean demonstraSign = false;
	/**
	 * Seconds of pause left. sendCmd or alarm_time sets it, TimeRefreshHandler decrements it, and
	 * stopCountDown zeroes it.
	 */
	private int remainTime = 0;
	/**
	 * Seconds between device work queries during a pause countdown.
	 */
	private int querySpace  = 5;
	/**
	 * Appended right after the alarm description strings in refreshCircleUI.
	 */
	private String sensorName = "";
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must run before initDevInfo, because the lookup uses handle from the intent.
		getExtraData();
		// Created before the possible finish() below, so stopCountDown in onDestroy always has a
		// timer to stop.
		timeTriggerUtils = new TimeTriggerUtils(TimeRefreshHandler);
		if(!initDevInfo()){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			
		}else{
			// Only the old-history path reads and writes local JSON, so only it needs this helper.
			if(!isSupportNewHistory)
				commHistoryUtils = new CommHistoryUtils(this);
			simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
			simpleDateFormatDay = new SimpleDateFormat("MM"+getString(R.string.rf_ds_month)+"dd", Locale.getDefault());
			setContentView(R.layout.activity_sensor_ctrl_page);
			// Needs mCircleFlowView, which initSubView looks up.
			initFlowView();
			setTitleVisibility(showTitle);
			
			// Created only when the device resolves; onDestroy null-checks it for the offline
			// path.
			soundUtls = new SoundUtls();
			soundUtls.initAlarmSoundPool(this);
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		}
		
	}
	
	@Override
	protected void initSubView() 
	{
		super.initSubView();
		mCircleFlowView=(CircleFlowView) findViewById(R.id.circleflowview);
        imgvPower=(ImageView) findViewById(R.id.imgv_ws_power);
        tvPower=(TextView) findViewById(R.id.tv_ws_power);
        dCurveScroll=(CurveScroll) findViewById(R.id.cs_ws_his);
		tvAlarmTime=(TextView)findViewById(R.id.txtv_ws_alarm_time);
		tvCenter=(TextView)findViewById(R.id.txtv_center);
		tvAlarmTitle=(TextView)findViewById(R.id.txtv_ws_alarm_title);
		tvAlarmMsg=(TextView)findViewById(R.id.txtv_ws_alarm_msg);
		ibCheck=(ImageButton)findViewById(R.id.btn_check);
		
		setSubViewOnClickListener(ibCheck);
		setSubViewOnClickListener(mCircleFlowView);
		
		// The adapter reads curvList directly, so later rebuilds only need notifyDataSetChanged.
		dCurveScroll.setCurveScrollAdapter(adapter);
		
		// Device type 21 is the SOS sensor: its button always cancels, and refreshStopButton
		// leaves its image unchanged.
		if(mDevType == 21){
        	ibCheck.setImageResource(R.drawable.rf_sos_btn_cancel);
        }
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch(v.getId()){
		// The demo runs only when no demo is showing and no real alarm is active. It plays sound 4
		// and reverts after SHOW_TIME ms.
		case R.id.circleflowview:
			if(!demonstraSign && !commStat.is_alarm){
				AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_demo_desp));
				demonstraSign = true;
				refreshCircleUI();
				soundUtls.playSound(4);
				postHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() 
					{
						demonstraSign = false;
						refreshCircleUI();
					}
				},SHOW_TIME);
			}
			break;
		// SOS devices clear the alarm on the device; other devices toggle between paused and
		// resumed.
		case R.id.btn_check:{
			soundUtls.playSound(1);
			if(mDevType == 21){
				// Clears the local flag at once so the screen drops the alarm, then blocks event
				// refreshes for refreshSpace ms so a report sent before the clear cannot bring the
				// alarm back.
				commStat.is_alarm = false;
				int ret = CLib.ClRfSetAlarmClc(handle);
				postHandler.removeCallbacks(refreshRunnable);
				postHandler.postDelayed(refreshRunnable, refreshSpace);
				isEventRefresh = false;//刷新间隔之后才允许主动刷新ui
				
				stopAlarmSound();
				refreshStopButton(commStat.is_pause_alarm);
				refreshCircleUI();
				Log.Activity.d("==== ClRfSetAlarmClc ==== ret = "+ret);
			}else{
				// Resuming sends 0 seconds, which makes sendCmd mark the alarm unpaused. The local
				// pause state and countdown text are cleared even if the send fails.
				if(commStat.is_pause_alarm){
					if(sendCmd(0)){
						AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_recovery));
						stopCountDown();
						refreshCountDownTxt(remainTime);
					}
					commStat.is_pause_alarm = false;
					tvAlarmTime.setVisibility(View.GONE);
					refreshStopButton(commStat.is_pause_alarm);
					if(commStat.is_alarm){
						startAlarmSound();
					}
				}else{
					// Not paused: let the user pick a pause length.
					showTimeDialog();
				}
			}
			break;
		}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// stopCountDown zeroes remainTime; the refresh in onResume takes it again from alarm_time.
		stopAlarmSound();
		stopCountDown();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The device may have changed or gone while the activity was hidden, so it is resolved
		// again.
		if(initDevInfo()){
			if(isSupportNewHistory){
				// Tells the shared history helper that this page is showing.
				if (SensorTab.sharedHistoryQueryHelper != null) {
					SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
				}
				isEventRefresh = true;
				refreshUI();
			}else{
				if(obj != null){
					// Loads the saved history and its newest time, then asks the device for
					// records after lastTime and for its current work state.
					localHis = commHistoryUtils.getHistoryJsonData(sn);
					lastTime = commHistoryUtils.getHistoryLastTime(sn);
					Log.Activity.d("read history data size = " + localHis.size()+" ,lastTime = "+lastTime);
					int ret = CLib.ClRFDevQueryHistory(handle, lastTime);
					CLib.ClRFGWDevWorkQuery(dev.handle, new int[] {obj.handle});
					Log.Activity.d("query history ret=" + ret);
				}
				isEventRefresh = true;
				refreshUI();
			}
			
			checkStatus(0, handle, dev);
			doErrorStatus();
		}
	}
	
	/**
	 * view_dev_offline belongs to the base activity. While it shows, the countdown and alarm sound
	 * are stopped. The sound loop calls this on every play, so a repeating alarm stops once the
	 * device goes offline.
	 */
	private void doErrorStatus() {
		if(view_dev_offline.getVisibility() == View.VISIBLE){
			Log.Activity.d("view_dev_offline.getVisibility() = "+view_dev_offline.getVisibility());
			stopCountDown();
			stopAlarmSound();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops every pending post on postHandler, including refreshRunnable and the demo revert,
		// before the views and sound pool are released.
		isEventRefresh = false;
		postHandler.removeCallbacksAndMessages(null);
		stopCountDown();
		stopAlarmSound();
		super.onDestroy();
		if(mCircleFlowView != null){
			mCircleFlowView.recly();
		}
		if(soundUtls != null){
			soundUtls.release();
		}
	};
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		// Saves at most DOORLOCAL_INFO_NUM entries, taken from the head of totalHis in display
		// order, together with lastTime.
		if(!isSupportNewHistory && commHistoryUtils != null && !totalHis.isEmpty()){
			if(totalHis.size() >=  DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM){
				commHistoryUtils.saveHistoryToJSON(sn, totalHis.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			}else{
				commHistoryUtils.saveHistoryToJSON(sn, totalHis);
			}
			commHistoryUtils.saveLastTimeToJSON(sn, lastTime);
			Log.Activity.e("save datalist.size = " + totalHis.size() + " ,lastTime = " + lastTime);
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch(event)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            	// initDevInfo runs first so commStat points at the newest device data.
            	if(isEventRefresh && initDevInfo()){
            		refreshUI();
            	}
            	checkStatus(event, obj_handle, dev);
            	doErrorStatus();
                break;
            case 1285:// 网关杂项设备历史记录摘要通知
            	Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_SUMMARY");
            	if(isSupportNewHistory && SensorTab.sharedHistoryQueryHelper != null){
            		SensorTab.sharedHistoryQueryHelper.startQueryHistory();
            	}
            	break;
            case 1286:
            	Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_ITEM");
            	if(isSupportNewHistory && SensorTab.sharedHistoryQueryHelper != null){
            		SensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
            		// Rebuilds the timeline even while isEventRefresh is false, because history
            		// does not depend on the pause or alarm state.
            		refreshNewHistory();
            	}
            	break;
            default:
                break;
        }
	}
	
	/**
	 * Decodes a raw resource as RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888.
	 * The stream is closed in finally, and a failure to close is ignored.
	 */
	public static Bitmap readBitMap(Context context, int resId){
		
	     BitmapFactory.Options opt = new BitmapFactory.Options();  
	     opt.inPreferredConfig = Bitmap.Config.RGB_565;   
	     opt.inPurgeable = true;  
	     opt.inInputShareable = true;  
	     //获取资源图片  
	     InputStream is = context.getResources().openRawResource(resId);  
	     try {
	    	 return BitmapFactory.decodeStream(is,null,opt);
	     } finally {
	    	 try {
	    		 is.close();
	    	 } catch (IOException e) {
	    	 }
	     }
	} 	
	
	/**
	 * Picks icon, circle type and name from rfdev.dev_type: 14 CO, 15 smoke, 11 gas, 21 SOS. Any
	 * other type leaves viewType 0 and mBitmap unchanged.
	 */
	private void initFlowView() {
		int viewType = 0;
		if(obj != null){
			RFDevStatu rfDevStatu = ((Slave)obj).rfdev;
			if(14 ==  rfDevStatu.dev_type){// CO设备
				mBitmap = readBitMap(getApplicationContext(), R.drawable.co_icon); 
				viewType = CircleFlowView.SENSOR_CO;
				sensorName = "CO";
				// The name is appended directly after the description string, so English gets a
				// leading space.
				if(language.equals("en")) sensorName=" CO";
			}else if(15 ==  rfDevStatu.dev_type){//烟感设备
				mBitmap = readBitMap(getApplicationContext(), R.drawable.smoke_ic);  
				viewType = CircleFlowView.SENSOR_SMOKE;
				sensorName = getString(R.string.slave_rf_gas_smoke);
			}else if(11 ==  rfDevStatu.dev_type){//GAS设备
				mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rf_gas_center_gas);
				viewType = CircleFlowView.SENSOR_GAS;
				sensorName = getString(R.string.slave_rf_gas_desp);
			}else if(21 ==  rfDevStatu.dev_type){//SOS设备
				mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rf_sos_ic);
				viewType = CircleFlowView.SENSOR_SOS;
				sensorName = "SOS";
				if(language.equals("en")) sensorName=" SOS";
			}
			mCircleFlowView.initFlowView(mBitmap,viewType);
		}
		
		
	}
	
	/**
	 * Sends the alarm time in seconds (for example 15 minutes → 900). A return of 0 means success,
	 * which stores remainTime and sets paused when time is nonzero. Whatever the result, event
	 * refreshes stop and refreshRunnable is rescheduled for refreshSpace ms later.
	 */
	private boolean sendCmd(int time){
		boolean ret = (CLib.ClRfSetAlarmTime(handle, (byte)1, time) == 0);
		if(ret){
			remainTime = time;
			commStat.is_pause_alarm = (time == 0) ? false :true;
		}
		//延迟刷新UI
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, refreshSpace);
		isEventRefresh = false;//刷新间隔之后才允许主动刷新ui
		
		return ret;
	}
	
	/**
	 * Caches the stat only for dev_type 30 with one of the listed ext_type values and non-null
	 * private data. commStat is reset to null only when the slave or its dev_info is missing.
	 * Callers use the return value as "stat available".
	 */
	private boolean initDevInfo() {
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info !=null) {
			sn = obj.sn;
			dev = obj.dev_info;
			Slave s = (Slave) obj;
			if (s.dev_type == 30 && (s.ext_type == 54 || s.ext_type == 56 || s.ext_type == 50 || s.ext_type == 51 || s.ext_type == 57)) {
				if (s.rfdev.dev_priv_data != null) {
					commStat = ((CommDetector) s.rfdev.dev_priv_data).stat;
					alarm_time = ((CommDetector) s.rfdev.dev_priv_data).alarm_time;
					isSupportNewHistory = commStat.is_support_new_history;
				}
			}
		}else{
			commStat = null;
		}
		return commStat != null;
	}
	
	/**
	 * Every branch reads commStat, which callers have just confirmed is non-null through
	 * initDevInfo.
	 */
	private void refreshUI() {
		if(isEventRefresh){
			refreshCircleUI();
			refreshPowerStatus(commStat.abc_battery);
			if(isSupportNewHistory){
				refreshNewHistory();
			}else{
				refreshHistory();
			}
			// SOS: the sound and the cancel button simply follow is_alarm.
			if(mDevType == 21){
				if(commStat.is_alarm){
					startAlarmSound();
					ibCheck.setVisibility(View.VISIBLE);
				}else{
					stopAlarmSound();
					ibCheck.setVisibility(View.INVISIBLE);
				}
			}else{
				// alarm_time.time[0] is read as an absolute end time in epoch seconds. If it is
				// now+300, remainTime becomes 300. A non-positive difference keeps the current
				// remainTime.
				boolean paused = commStat.is_pause_alarm;
				if(paused){
					if(alarm_time !=null && alarm_time.time != null && alarm_time.time.length>=3){
						int cur_time =(int)(System.currentTimeMillis()/1000);
						int time = alarm_time.time[0] - cur_time;
						if(time > 0) remainTime = time;
					}
					// Does nothing if the countdown is already running; a pause also silences the
					// alarm.
					startCountDown();
					stopAlarmSound();
					tvAlarmTime.setVisibility(View.VISIBLE);
				}else{
					tvAlarmTime.setVisibility(View.GONE);
					stopCountDown();
					if(commStat.is_alarm){
						startAlarmSound();
					}else{
						stopAlarmSound();
					}
				}
				refreshStopButton(commStat.is_pause_alarm);
			}
		}
	}
	
	private boolean isStartAlarmSound;
	private final int SOUND_PLAY_SPACE = 2000;
	private final Handler soundPlayHandler =new Handler();
	/**
	 * Plays sound 4 every SOUND_PLAY_SPACE ms while the flag is set. Each run reschedules itself,
	 * so the first sound comes 2 s after startAlarmSound.
	 */
	private Runnable mSoundPlayRunnable=new Runnable() 
	{
		@Override
		public void run() 
		{
			if(isStartAlarmSound)
			{
				soundUtls.playSound(4);
				soundPlayHandler.postDelayed(this,SOUND_PLAY_SPACE);
				doErrorStatus();
			}
		}
	};
	/**
	 * The guard keeps repeated refreshes from stacking loops or restarting the 2 s delay.
	 */
	private void startAlarmSound(){
		if(!isStartAlarmSound){
			soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
			soundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
			isStartAlarmSound = true;
		}
	}
	
	private void stopAlarmSound(){
		soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
		isStartAlarmSound = false;
	}
	
	/**
	 * Text comes from the real alarm state unless the demo is active, in which case the alarm look
	 * is forced. SOS replaces title and description with a center label.
	 */
	private void refreshCircleUI(){
		String title = "";
		String desc = "";
		boolean panelStatus = commStat.is_alarm;
		boolean flowStatus = commStat.is_alarm;
		
		if(demonstraSign){
			title = getString(R.string.slave_rf_alarminfo_alarm);
			desc = getString(R.string.slave_rf_senser_desp_noti)+sensorName;
			panelStatus = true;
			flowStatus = true;
		}else{
			if(commStat.is_alarm){
				title = getString(R.string.slave_rf_alarminfo_alarm);
				desc = getString(R.string.slave_rf_senser_desp_noti)+sensorName;
			}else{
				title = getString(R.string.is_guard_open);
				desc = getString(R.string.slave_rf_senser_desp_noti_no)+sensorName;
			}
		}
		
		if(mDevType == 21){
			title = ""; desc = "";
			if(!commStat.is_alarm && !demonstraSign){
				tvCenter.setText(getString(R.string.slave_rf_alarminfo_realarm));
			}else{
				tvCenter.setText("SOS");
			}
		}
		tvAlarmTitle.setText(title);
		tvAlarmMsg.setText(desc);
		
		// flowStatus always equals panelStatus here. The view is updated only when its status
		// differs, so repeated refreshes do not restart its animation.
		if(panelStatus != mCircleFlowView.getStatus()){
			mCircleFlowView.setStatus(panelStatus);
			mCircleFlowView.setFlowStatus(flowStatus);
		}
	}
	
	/**
	 * Maps the battery value to a drawable level. 102 → 4, 103 and other values over 100 → 0. 100
	 * → 4, 75–99 → 3, 50–74 → 2, 25–49 → 1, below 25 → 0. For example, 60 gives level 2.
	 */
	private void refreshPowerStatus(int value){
		Log.Activity.d("error abc_battery="+value);
		int level = 0;
		if(value > 100){//无法检测具体的值
			if(value == 102){//电量充足
				level = 4;
			}else if(value == 103){//电量不足
				level = 0;
			}
		}else{//具体的值
			if(value == 100)
			{
				level = 4;
			}
			else if(value < 100 && value >= 75)
			{
				level = 3;
			}
			else if(value < 75 && value >= 50)
			{
				level = 2;
			}
			else if (value < 50 && value >= 25)
			{
				level = 1;
			}
			tvPower.setVisibility(View.VISIBLE);
			tvPower.setText(String.valueOf(value)+"%");
		}
		
		// imgvPower must hold a LevelListDrawable; the level picks its image.
		LevelListDrawable llDrawable = (LevelListDrawable) imgvPower.getDrawable();
		llDrawable.setLevel(level);
		tvPower.setVisibility(View.INVISIBLE);
		if(!checkSupportBattery()){
			imgvPower.setVisibility(View.INVISIBLE);
			tvPower.setVisibility(View.INVISIBLE);
		}
	}
	
	//是否支持电池电量显示，GAS设备不支持
	private boolean checkSupportBattery() {
		// True when the slave or its rfdev is missing, so the icon stays visible by default.
		boolean ret = false;
		if(obj == null){
			ret = true;
		}else{
			RFDevStatu rfDevStatu = ((Slave)obj).rfdev;
			ret =rfDevStatu == null ? true : (11 != rfDevStatu.dev_type);
		}
		return ret;
	}
	
	/**
	 * Hidden when no pause time is left and no alarm is active. Otherwise non-SOS devices show
	 * start while paused (to resume) and pause otherwise.
	 */
	private void refreshStopButton(boolean isPaused) {
		if(remainTime == 0 && !commStat.is_alarm){
			ibCheck.setVisibility(View.GONE);
		}else{
			ibCheck.setVisibility(View.VISIBLE);
			if(mDevType != 21){
				if(isPaused){
					ibCheck.setImageResource(R.drawable.btn_start);
				}else{
					ibCheck.setImageResource(R.drawable.btn_pause);
				}
			}
		}
	}
	
	/**
	 * Formats seconds as zero-padded mm:ss, for example 125 → "02:05". TimeRefreshHandler keeps
	 * values under 3600, so it shows at most 59:59.
	 */
	private void refreshCountDownTxt(int time){
		int minute = time / 60;
		int secend = time%60;
		StringBuffer sb = new StringBuffer();
		if(minute < 10 ) sb.append("0");
		sb.append(minute).append(":");
		if(secend < 10 ) sb.append("0");
		sb.append(secend);
		tvAlarmTime.setText(sb.toString());
	}
	
	/**
	 * Without extras, handle stays 0 and initDevInfo will not find the device.
	 */
	private void getExtraData() {
		Bundle  extra = getIntent().getExtras();
		if(extra != null){
			handle = extra.getInt("handle");
			mDevType = extra.getInt("devType", 0);
			showTitle = extra.getBoolean("isShowTitle");
		}
	}
	
	/**
	 * Copies the helper's histories in its order and inserts a date header whenever the day
	 * changes. "#" never equals a formatted date, so the first item always gets a header. Item
	 * time stamps are seconds, multiplied by 1000.
	 */
	private void refreshNewHistory(){
    	mHistoryList.clear();
    	if(SensorTab.sharedHistoryQueryHelper != null)
    	{
    		mHistoryList.addAll(SensorTab.sharedHistoryQueryHelper.getAllHistories());
    	}
    	
    	curvList.clear();
    	String preTitle = "#";
    	long timeStamp;
    	CurveScrollData csd;
    	for (RfCommHistoryItem item : mHistoryList) {
    		timeStamp = item.timestamp * 1000L;
    		String nowTitle = getFormatTime("yyyy-MM-dd", timeStamp);
    		if (!preTitle.equals(nowTitle)){
    			curvList.add(buildTimeTitle(timeStamp));
    			preTitle = nowTitle;
    		}
    		csd = new CurveScroll.CurveScrollData();
    		csd.mAction = getHistoryAction(item);
    		csd.mTime = getFormatTime("HH:mm", timeStamp);
    		csd.mPointColor = getHistoryColor(item);
    		curvList.add(csd);
    	}
    	adapter.notifyDataSetChanged();
    }
	
	/**
	 * Negative times give an empty string.
	 */
	private String getFormatTime(String format, long time) 
    {
        if(time < 0)
        {
            return "";
        }
        sDateFormat.applyPattern(format);
        return sDateFormat.format(new Date(time));
    }
    /**
     * A negative time stamp gives the unsynchronised-time header; any other gives year over
     * month-day.
     */
    private CurveScrollData buildTimeTitle(long timestamp)
    {
        CurveScrollData csd =new CurveScrollData();
        if(timestamp < 0) 
        {
            csd.mAction = getString(R.string.lock_time);
            csd.mTime = getString(R.string.lock_unsynchronous);
        } 
        else 
        {
            csd.mAction = getFormatTime("yyyy", timestamp);
            csd.mTime = getFormatTime("MM"+getString(R.string.rf_ds_month)+"dd", timestamp);
        }
        csd.mPointColor = Color.WHITE;
        return csd;
    }
    /**
     * New-history type codes: 0 alarm, 1 restart/pause, 3 battery. Old records use info_type 1 for
     * battery and 2 for restart/pause. Unknown codes read as alarm here.
     */
    private String getHistoryAction(RfCommHistoryItem rfCommHistoryItem) 
    {
    	if(rfCommHistoryItem.type == 0){//烟感/co设备历史
    		if(rfCommHistoryItem.value == 0){
    			return getString(R.string.slave_rf_alarminfo_realarm);
    		}else if(rfCommHistoryItem.value == 1){
    			return  getString(R.string.slave_rf_alarminfo_alarm);
    		}
    	}else if(rfCommHistoryItem.type == 3){
    		if(rfCommHistoryItem.value == 0){
    			return getString(R.string.slave_rf_alarminfo_rebattery);
    		}else if(rfCommHistoryItem.value == 1){
    			return  getString(R.string.slave_rf_alarminfo_battery_low);
    		}
    	}else if(rfCommHistoryItem.type == 1){
    		if(rfCommHistoryItem.value == 0){
    			return getString(R.string.slave_rf_alarminfo_restart);
    		}else if(rfCommHistoryItem.value == 1){
    			return getString(R.string.slave_rf_alarminfo_pause);
    		}
    	}
        return getString(R.string.slave_rf_alarminfo_alarm);
    }
    
    /**
     * Same type codes as getHistoryAction; unknown codes use the alarm color.
     */
    private int getHistoryColor(RfCommHistoryItem rfCommHistoryItem) 
    {
    	Resources res = getResources();
    	if(rfCommHistoryItem.type == 0){//烟感/co设备历史
    		if(rfCommHistoryItem.value == 0){
    			return res.getColor(R.color.rf_alarm_realarm);
    		}else if(rfCommHistoryItem.value == 1){
    			return res.getColor(R.color.rf_alarm_alarm);
    		}
    	}else if(rfCommHistoryItem.type == 3){
    		if(rfCommHistoryItem.value == 0){
    			return res.getColor(R.color.rf_alarm_rebattery);
    		}else if(rfCommHistoryItem.value == 1){
    			return res.getColor(R.color.rf_alarm_battery_low);
    		}
    	}else if(rfCommHistoryItem.type == 1){
    		if(rfCommHistoryItem.value == 0){
    			return res.getColor(R.color.rf_alarm_restart);
    		}else if(rfCommHistoryItem.value == 1){
    			return res.getColor(R.color.rf_alarm_pause);
    		}
    	}
        return res.getColor(R.color.rf_alarm_alarm);
    }
    
	/**
	 * Keeps only valid records from the device, merges them with localHis, and lays them out in
	 * one-day windows that move back from the end of today.
	 */
	private void refreshHistory() {
		CommDetectorHistory[] historyInfos = getHistories();
        ArrayList<CommHistory> infos = new ArrayList<CommHistory>();
        if(historyInfos != null){
        	for (CommDetectorHistory his : historyInfos) {
    			if(his.is_valid){
    				infos.add(new CommHistory(his));
    			}
    		}
        }
        
        if(infos.size()>0)
        {
			// Collections.sort is stable, so reversing first leaves records that compare equal in
			// reverse device order.
			Collections.reverse(infos);
			Collections.sort(infos);
			lastTime = infos.get(0).time_stamp;
		}
        
        totalHis.clear();
        // After the merge, the contents of infos become totalHis.
        SensorHistoryActivity.combineHistoryList(localHis, infos);
        totalHis.addAll(infos);
        initCalendar();
        // loCalendar is built once but reset on every refresh, so "end of today" is always
        // 23:59:59 of the current day.
        Date loDate =loCalendar.getTime();
        long loTime = loDate.getTime();
        // Window of (end of today − 1 day, end of today]. At 10:00 that is from yesterday 23:59:59
        // (exclusive) to today 23:59:59.
        Date lastDate = new Date(loTime - oneDayM);//获得最近24小时
        Date tDate = new Date();
        curvList.clear();
        long hisTime;
        CommHistory commHistory;
        boolean timeTitle;
        boolean invalidDate;
        CurveScroll.CurveScrollData csd;
        // loDate and lastDate carry over between records and only move back, so records must come
        // newest first. A record newer than the current window never matches and ends the build
        // after maxDecNum steps.
        for (int i = 0; i < totalHis.size(); i++) {
        	invalidDate = false;
        	commHistory = totalHis.get(i);
        	hisTime = commHistory.time_stamp * 1000L;
        	tDate.setTime(hisTime);
        	timeTitle = i == 0 ? true:false;
        	int accDay = 0;
        	for (; accDay < maxDecNum; accDay++) {
				// compareTo < 1 means at or before the window end; > 0 means strictly after its
				// start. A header is added for the first record and after any window move.
				if(tDate.compareTo(loDate) < 1 && tDate.compareTo(lastDate) > 0){
					if(timeTitle)
						curvList.add(buildTimeTitle(tDate));
					break;
				}else
				{
					// A leading record dated after the end of today has unsynchronised time. It is
					// removed from totalHis, which onStop saves, and i-- makes the next record
					// face the same check.
					if(i == 0){//最后一条时间大于当前时间，表现在未校时历史数据
						if(tDate.compareTo(loDate) > 0){
							totalHis.remove(i);
							i--;
							invalidDate = true;
							break;
						}
					}
					timeTitle = true;
					loDate.setTime(loDate.getTime()-oneDayM);
					lastDate.setTime(lastDate.getTime()-oneDayM);
				}
			}
        	// maxDecNum counts steps per record, so only one record with no matching window within
        	// 365 days ends the timeline there.
        	if(accDay ==  maxDecNum){
        		break;
        	}
        	if(!invalidDate){
		        csd = new CurveScroll.CurveScrollData();
		    	csd.mAction = getHistoryAction(commHistory);
		    	csd.mTime = simpleDateFormat.format(tDate);
		    	csd.mPointColor = getHistoryColor(commHistory);
		    	curvList.add(csd);
        	}
        }
        adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets the calendar to today at 23:59:59; the millisecond field keeps its current value.
	 */
	private void initCalendar() {
		if(loCalendar == null){
			loCalendar = Calendar.getInstance();
		}
		loCalendar.setTimeInMillis(System.currentTimeMillis());
		loCalendar.set(Calendar.HOUR_OF_DAY, 23);
		loCalendar.set(Calendar.MINUTE, 59);
		loCalendar.set(Calendar.SECOND, 59);
	}
	
	/**
	 * Uses the year and month-day formatters built in onCreate.
	 */
	private CurveScrollData buildTimeTitle(Date date) {
		CurveScrollData csd = new CurveScrollData();
		csd.mAction = simpleDateFormatYear.format(date);
		csd.mTime = simpleDateFormatDay.format(date);
		csd.mPointColor = Color.WHITE;
		return csd;
	}
	
	/**
	 * Old-history codes: 0 alarm, 1 battery, 2 restart/pause; unknown codes are drawn black.
	 */
	private int getHistoryColor(CommHistory commHis) 
    {
		
		Resources res = getResources();
    	if(commHis.info_type == 0){
    		if(commHis.value == 0){
    			return res.getColor(R.color.rf_alarm_realarm);
    		}else if(commHis.value == 1){
    			return res.getColor(R.color.rf_alarm_alarm);
    		}
    	}else if(commHis.info_type == 1){
    		if(commHis.value == 0){
    			return res.getColor(R.color.rf_alarm_rebattery);
    		}else if(commHis.value == 1){
    			return res.getColor(R.color.rf_alarm_battery_low);
    		}
    	}else if(commHis.info_type == 2){
    		if(commHis.value == 0){
    			return res.getColor(R.color.rf_alarm_restart);
    		}else if(commHis.value == 1){
    			return res.getColor(R.color.rf_alarm_pause);
    		}
    	}
        return Color.BLACK;
    }
    
    /**
     * Unknown codes read as alarm cleared here, unlike the new-history fallback.
     */
    private String getHistoryAction(CommHistory commHis) 
    {
    	if(commHis.info_type == 0){
    		if(commHis.value == 0){
    			return getString(R.string.slave_rf_alarminfo_realarm);
    		}else if(commHis.value == 1){
    			return  getString(R.string.slave_rf_alarminfo_alarm);
    		}
    	}else if(commHis.info_type == 1){
    		if(commHis.value == 0){
    			return getString(R.string.slave_rf_alarminfo_rebattery);
    		}else if(commHis.value == 1){
    			return  getString(R.string.slave_rf_alarminfo_battery_low);
    		}
    	}else if(commHis.info_type == 2){
    		if(commHis.value == 0){
    			return getString(R.string.slave_rf_alarminfo_restart);
    		}else if(commHis.value == 1){
    			return getString(R.string.slave_rf_alarminfo_pause);
    		}
    	}
        return getString(R.string.slave_rf_alarminfo_realarm);
    }
	
	/**
	 * Same device filter as initDevInfo; returns the detector's record array, or null.
	 */
	private CommDetectorHistory[] getHistories() {
		if (obj != null && obj.dev_info != null) {
			Slave s = (Slave) obj;
			if (s.dev_type == 30 && (s.ext_type == 51 || s.ext_type == 50 || s.ext_type == 54 || s.ext_type == 56 || s.ext_type == 57)) {
				if (s.rfdev.dev_priv_data != null)
					return ((CommDetector) s.rfdev.dev_priv_data).his;
			}
		}
		return null;
	}
	
	/**
	 * Options are 5, 10, 15, 30, 45 and 60 minutes. Index 2 (15) is the default, matching the
	 * first description text.
	 */
	private void showTimeDialog() {
		ArrayList<String> strs = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			strs.add(new StringBuilder(String.valueOf(i*5)).toString());
		}
		for (int i = 2; i <= 4; i++) {
			strs.add(new StringBuilder(String.valueOf(i*15)).toString());
		}
		
		final WheelViewDialogAttach wheelDialogAttach =new WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheelDesp.setText(new StringBuilder(String.valueOf(15)).append(getString(R.string.slave_rf_pause_desp)).toString());
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_min));
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(strs, 1));
		wheelDialogAttach.wheel1.setCurrentItem(2);
		wheelDialogAttach.wheel1.addChangingListener(new OnWheelChangedListener() {
	        @Override
	        public void onChanged(WheelView wheel, int oldValue, int newValue) {
	        	// Index to minutes: below 3 → (i+1)*5, so 2 → 15; 3–5 → (i-1)*15, so 3 → 30 and 5
	        	// → 60.
	        	int index = wheel.getCurrentItems();
				int time = 0;
				if(index < 3){
					time = (index+1)*5;
				}else if(index < 6){
					time = (index-1)*15;
				}
	        	wheelDialogAttach.wheelDesp.setText(new StringBuilder(String.valueOf(time)).append(getString(R.string.slave_rf_pause_desp)).toString());
	        }
	    });
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = wheelDialogAttach.wheel1.getCurrentItems();
				int time = 0;
				if(index < 3){
					time = (index+1)*5;
				}else if(index < 6){
					time = (index-1)*15;
				}
				// Minutes go out as seconds, so 15 → 900. The text shows remainTime−1 at once, so
				// the first timer tick does not visibly skip.
				if(sendCmd(time*60)){
					commStat.is_pause_alarm = true;
					startCountDown();
					stopAlarmSound();
					refreshStopButton(commStat.is_pause_alarm);
					refreshCountDownTxt(remainTime-1);
					tvAlarmTime.setVisibility(View.VISIBLE);
				}
			}
		};
		
		UIHelper.showDefualtDialog(this, wheelDialogAttach, listener, getString(R.string.slave_rf_pause));
	}

////////////////////////////
//////   Timer
////////////////////////////
	private TimeTriggerUtils timeTriggerUtils;
    private SoundUtls soundUtls;
	private void startCountDown()
	{
		// reset runs only when the timer is stopped, so an active countdown is not restarted.
		if(!timeTriggerUtils.isRunning()){
			timeTriggerUtils.reset();
			timeTriggerUtils.startSecondTimer();
		}
	}
	private void stopCountDown()
	{
        // Zeroed first so any message still queued hides the text instead of counting.
        remainTime = 0;
		timeTriggerUtils.stop();
	}
	
	/**
	 * Each message takes one second off remainTime and, at zero, hides the text. Every querySpace
	 * seconds the device is polled, for example at 895 and 890 when counting down from 900. A
	 * value outside 0–3599 stops the countdown and shows 00:00.
	 */
	private Handler TimeRefreshHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) 
		{
			if(remainTime > 0){
				remainTime--;
			}else{
				tvAlarmTime.setVisibility(View.INVISIBLE);
			}
			//每设定的间隔轮询设备
			if((remainTime != 0) && (remainTime % querySpace == 0) && dev != null && obj != null){
				CLib.ClRFGWDevWorkQuery(dev.handle, new int[] {obj.handle});
			}
			int timeS = remainTime;
			if(timeS < 0 || timeS>= 3600){
				timeS = 0;
				stopCountDown();
			}
			refreshCountDownTxt(timeS);
			return true;
		}
	});
}
