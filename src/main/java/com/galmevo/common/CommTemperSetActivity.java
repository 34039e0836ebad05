/*
 * Lets the user edit a device's daily temperature curve: a begin and end hour, a week selection, a
 * mode, and one temperature point per hour, each shown as a vertical seek bar. onStart resets the
 * per-hour store localCurves, then getTemperCurveData takes the device's first curve or builds a
 * default, picks the mode, and setTemperSetShow draws the period text, the week and the bars.
 * Moving a bar writes into both tempCurve.curves and localCurves, and the period dialog rebuilds
 * the point array from localCurves. Saving stamps the mode onto every point that is not powered
 * down and hands the curve to the subclass's sendCmd.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TempCurve;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Subclasses supply the device-specific parts: mode values, default temperatures, the valid range
 * and the send call. Mode names, and whether modes toggle as a two-state switch, come in through
 * setModeStringList.
 */
public abstract class CommTemperSetActivity extends BaseActivity {
	
	private Button btn_temperset_save;
	private WeekSelectView weekSelectView;
	private View rel_temperset_time;
	private TextView txt_temperset_time,txt_top0,txt_top25;
	private Bundle Extras;
	protected int handle;
	private DevInfo dev;
	private CustomVerticalSeekBar seekBar0,seekBar25;
	LinearLayout lin_vseekbars;
	private DecimalFormat nf = new DecimalFormat("00");
	private AcTempCurve tempCurve;
	/**
	 * One slot per hour of day, indexed by hour, holding the last known tmp and flag for that
	 * hour. When the period changes, overlapping hours keep their values; onStart recreates every
	 * slot.
	 */
	private TempCurve[] localCurves = new TempCurve[25];
	private TextView txtvMode;
	private View viewModeArrow;
	private ArrayList<String> mModeStringList;
	private ArrayList<Byte> mModeByteList;
	private TextView txt_cool,txt_heat;
	private View modeSwich;
	private boolean isUseBooleanMode;
	/**
	 * Current mode; it becomes the flag of a point when its bar is moved above zero, and of every
	 * point not powered down on save.
	 */
	private byte mode;
	
    /**
     * tmp stored for a powered-down hour; a point whose tmp equals it is also drawn as powered
     * down.
     */
    protected int STDBY_STATUS_TEMP = 0;
	
	/**
	 * The lists are parallel: msList.get(i) names the mode byte mbList.get(i). With booleanMode
	 * true, initSubView shows the two-state switch instead of the mode wheel.
	 */
	protected void setModeStringList(ArrayList<String> msList,ArrayList<Byte> mbList,boolean booleanMode){
		mModeStringList = msList;
		mModeByteList = mbList;
		isUseBooleanMode = booleanMode;
	}
	/**
	 * As written, every mode counts as the second state and getModeByIsFirstMode returns the
	 * current mode, so a toggle keeps the mode; subclasses that use the switch override both.
	 */
	protected boolean isFirstMode(byte mode){
		return false;
	}
	protected byte getModeByIsFirstMode(boolean mode){
		return this.mode;
	}
	protected abstract byte getDefaultMode(DevInfo dev);
	
	protected abstract byte getDefTempByteMode(byte mode);
	protected abstract int sendCmd(AcTempCurve data);
	protected abstract int getDefaultTempValue();
	protected abstract int getTempMinValue();
	protected abstract int getTempMaxValue();
	
	/**
	 * Number of whole degrees in the inclusive range, e.g. min 16 and max 30 give 15, which
	 * becomes the bar maximum; progress 0 below it means power down.
	 */
	protected int getTempRangeValue() {
		return getTempMaxValue() - getTempMinValue() + 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_tmperset);
		// The device handle comes from the "handle" extra and stays 0 when there are no extras.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		setMode(mode);
		setTitle(getString(R.string.temper_curve));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fresh objects each start, so values from a previous visit do not leak into the hour
		// store.
		for (int i = 0; i < localCurves.length; i++) {
			localCurves[i] = new TempCurve();
		}
		getTemperCurveData();
	}
	
	private void setMode(byte sMode){
		if(isUseBooleanMode){
			if(isFirstMode(sMode)){
				modeSwich.setBackgroundResource(R.drawable.button_hot);
				txt_heat.setVisibility(View.VISIBLE);
				txt_cool.setVisibility(View.GONE);
			}else{
				modeSwich.setBackgroundResource(R.drawable.button_cool);
				txt_heat.setVisibility(View.GONE);
				txt_cool.setVisibility(View.VISIBLE);
			}
		}else{
			txtvMode.setText(getStringByteMode(sMode));
		}
	}
	private String getStringByteMode(byte mode){
		return mModeStringList.get(getIdxOfModeArr(mode));
	}
	/**
	 * Linear search for the mode byte; an unknown mode falls back to index 0, so the first name is
	 * shown.
	 */
	private int getIdxOfModeArr(byte mode){
		int idx = 0;
		byte tm;
		for (int i = 0; i < mModeByteList.size(); i++) {
			tm = mModeByteList.get(i);
			if(tm == mode){
				idx = i;
				break;
			}
		}
		return idx;
	}
	private void showChooseModeWheel() {
		showModeDialog(txtvMode);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int v_id = v.getId();
		// Without a curve (the device was offline at start) the period and save do nothing.
		if (v_id == R.id.rel_temperset_time && tempCurve != null) {
			showTemperSetDialog();
		}else if(v_id == R.id.modeSwich || v_id == R.id.modeRl) {
			if (isUseBooleanMode) {
				// Flips between the two states through the subclass mapping and redraws the switch
				// at once.
				mode = getModeByIsFirstMode(!isFirstMode(mode));
				setMode(mode);
			} else {
				showChooseModeWheel();
			}
		}else if (v_id == R.id.btn_temperset_save && tempCurve != null) {
			// The curve always goes out as id 1 with 60-minute steps and the week taken from the
			// selector.
			tempCurve.enable = true;
			tempCurve.id = 1;
			tempCurve.time_period = 60;// 固定为60
			tempCurve.week = (byte) weekSelectView.getWeek();
			btn_temperset_save.setEnabled(false);
			// Equal begin and end hours mean a full day. The screen holds 25 points, the last
			// repeating the first, and only the first 24 are sent. The bars' points come back
			// when the screen stays open.
			TempCurve[] shownCurves = tempCurve.curves;
			byte shownCount = tempCurve.count;
			// Full day: only the first 24 points are sent, dropping the 25th, which repeats hour
			// begin_hour.
			if (tempCurve.begin_hour == tempCurve.end_hour) {
				tempCurve.count = 24;
				TempCurve[] tCurves = new TempCurve[tempCurve.count];
				for (int i = 0; i < tempCurve.count; i++) {
					tCurves[i] = tempCurve.curves[i];
				}
				tempCurve.curves = tCurves;
			}
			boolean hasTempFlag = false;
			// 设置flag
			int tempFlag = mode;
			for (TempCurve curve : tempCurve.curves) {
				if (curve != null) {
					if (curve.flag != (byte) 0x10) {
						curve.flag = (byte) tempFlag;
					}
				}
			}
			// 查看是否有flag
			for (TempCurve curve : tempCurve.curves) {
				if (curve != null) {
					if (curve.flag != (byte) 0x10){
						hasTempFlag = true;
						break;
					}
				}
			}
			// Restores the shown array and count, so the 25-bar layout still matches the data if
			// the user keeps editing.
			if (!hasTempFlag) {
				AlertToast.showAlert(this, getString(R.string.timer_type_period_set_temp));
				btn_temperset_save.setEnabled(true);
				tempCurve.curves = shownCurves;
				tempCurve.count = shownCount;
				return;
			}
			// Nonzero is an error code shown by CLib.showRSErro; the screen stays open with the
			// save button enabled again.
			int ret = sendCmd(tempCurve);
			if(ret != 0){
				btn_temperset_save.setEnabled(true);
				tempCurve.curves = shownCurves;
				tempCurve.count = shownCount;
				CLib.showRSErro(getBaseContext(), ret);
			}else{
				finish();
			}
		}
	}

	/**
	 * 获取温控器曲线<br>
	 * 使用设备中的数据，如果为空，则自动生成
	 */
	private void getTemperCurveData() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev == null||!dev.is_online) {
			checkStatus(0, handle, dev);
			return;
		}
		if (dev.com_udp_info != null) {
			// Uses the device's first curve only when the device reports support and has at least
			// one.
			if (dev.com_udp_info.is_support_public_utc_temp_ac_ctrl&&dev.com_udp_info.temp_curve!=null) {
				if(dev.com_udp_info.temp_curve.length>0)
					tempCurve = dev.com_udp_info.temp_curve[0];
			}
		}
		
        // tempCurve survives between starts, so a default is built only if none has been set yet.
        if(tempCurve==null) {
            tempCurve = getDefaultTemperCurve();
        }
		TempCurve[] tCurves = tempCurve.curves;
		// Takes the flag of the last point that is neither 0x00 nor 0x10, e.g. flags 0x10, 2, 3
		// give mode 3.
		int flagMode = 0;
		if (tCurves != null) {
			for (int i = 0; i < tempCurve.count; i++) {
				TempCurve tCurve = tCurves[i];
				if (tCurve != null) {
					if (tCurve.flag != (byte) 0x00 && tCurve.flag != (byte) 0x10) {
						flagMode = tCurve.flag;
					}
				}
			}
		}
		// 如果曲线没有设置 则使用默认模式
		if (flagMode != 0x00 && flagMode != 0x10) {
			mode = (byte)flagMode;
		} else {
			mode = getDefaultMode(dev);
		}

		// 设置到所有曲线中
		if (tCurves != null) {
			for (int i = 0; i < tempCurve.count; i++) {
				// Maps point index to hour of day, e.g. begin 22 and i = 3 give hour 1; in the
				// 25-point full-day case the last point writes the same hour as the first.
				int t = (tempCurve.begin_hour + i) % 24;
				for (int j = 0; j < localCurves.length; j++) {
					if (j == t) {
						// 根据开始时间，时间间隔来获取自动温控曲线数据
						localCurves[j].tmp = tCurves[i].tmp;
						localCurves[j].flag = tCurves[i].flag;
						localCurves[j].time = (byte) t;
					}
				}
			}
		}
		// 设置温控器第一个参数
		setMode(mode);
		//设置自动温控曲线
		setTemperSetShow();
	}

	/**
	 * 自动温控曲线
	 */
	private void setTemperSetShow() {
		// 设置时间
		if (tempCurve.end_hour <= tempCurve.begin_hour) {
			// An end at or before the start crosses midnight, e.g. 22 to 8 reads "22:00~" plus the
			// cross-day text and "08:00"; equal hours take this branch too.
			txt_temperset_time.setText(new StringBuilder().append(nf.format(tempCurve.begin_hour)).append(":00~").append(getString(R.string.period_timer_cross_day)).append(nf.format(tempCurve.end_hour)).append(":00").toString());
		} else {
			txt_temperset_time.setText(new StringBuilder().append(nf.format(tempCurve.begin_hour)).append(":00~").append(nf.format(tempCurve.end_hour)).append(":00").toString());
		}
		// 设置星期
		weekSelectView.setWeek(tempCurve.week);
		// 设置seekbar
		setTemperBars();
	}

	/**
	 * Rebuilds one bar row per point; a full-day curve arriving with 24 points is first widened to
	 * 25 so the day is drawn closed.
	 */
	@SuppressLint("InflateParams")
	private void setTemperBars() {
		lin_vseekbars.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (tempCurve.begin_hour == tempCurve.end_hour) {
			if (tempCurve.count == 24) {
				// 第25个点直接复制第1个点的数据
				tempCurve.count = 25;
				TempCurve[] curves = new TempCurve[tempCurve.count];
				for (int i = 0; i < 24; i++) {
					curves[i] = tempCurve.curves[i];
				}
				curves[tempCurve.count - 1] = new TempCurve();
				// The 25th slot holds the same object as the first, so both ends of the day share
				// one point.
				curves[tempCurve.count - 1] = tempCurve.curves[0];

				tempCurve.curves = curves;
			}
		}

		for (int i = 0; i < tempCurve.count; i++) {
			// 每个布局加入seekbar和底部数字
			View view = inflater.inflate(R.layout.item_verseekbar, null);
			lin_vseekbars.addView(view);

			TextView txt_top = (TextView) view.findViewById(R.id.txt_top);
			TextView txt_bottom = (TextView) view.findViewById(R.id.txt_bottom);
			txt_top.setTextColor(main_color);
			txt_bottom.setTextColor(main_color);
			// A null point ends the loop; its row is already added but gets no bar setup, and
			// later points are not drawn.
			if (tempCurve.curves[i] == null) {
				break;
			}
			CustomVerticalSeekBar vseekbar = (CustomVerticalSeekBar) view.findViewById(R.id.ver_seekbar);
			vseekbar.setMaxProgress(getTempRangeValue());
			vseekbar.setBarColor(main_color);
			vseekbar.setProgressOffset(0.68f);
			int temper_progress;
			// Power down is shown at progress 0, either by flag 0x10 or by the standby
			// temperature.
			if (tempCurve.curves[i].flag == (byte) 0x10 || tempCurve.curves[i].tmp == STDBY_STATUS_TEMP) {
				txt_top.setText(getString(R.string.v3_board_power_down));
				temper_progress = 0;
			} else {
				txt_top.setText(new StringBuilder().append(MyUtils.getDisplayTemp(this,tempCurve.curves[i].tmp)).append(MyUtils.getTempUintString(this)).toString());
				// Inverse of setSeekBarDisplay's mapping: with min 16, tmp 16 gives progress 1 and
				// tmp 30 gives 15.
				temper_progress = tempCurve.curves[i].tmp - getTempMinValue() + 1;
			}
			final int progress = temper_progress;
			// The progress is applied 500 ms later through the bar's own message queue, not during
			// inflation.
			vseekbar.postDelayed(new Runnable() {
				@Override
				public void run() {
					vseekbar.setProgress(progress);
				}
			}, 500);// 延时500ms设置进度
			
			// Bottom label is the two-digit hour, e.g. begin 22 and i = 3 show "01".
			txt_bottom.setText(new StringBuilder().append(nf.format(((tempCurve.begin_hour + i) % 24))).toString());

			setSeekbarListener(i,vseekbar,txt_top);
			// Keeps the first and last bars of a full day so setSeekBars can move them together.
			if (tempCurve.begin_hour == tempCurve.end_hour) {
				if (i == 0) {
					seekBar0 = vseekbar;
					txt_top0 = txt_top;
				} else if (i == 24) {
					seekBar25 = vseekbar;
					txt_top25 = txt_top;
				}
			}

		}
	}
	
	/**
	 * Writes a bar position back into the point: 0 means power down, otherwise tmp = min +
	 * progress - 1 with the current mode as flag; e.g. min 16 and progress 5 give 20.
	 */
	protected void setSeekBarDisplay(int index, int progress, TextView txt_top) {
		if (progress == 0) {
			txt_top.setText(getString(R.string.v3_board_power_down));
			tempCurve.curves[index].flag = (byte) 0x10;
			tempCurve.curves[index].tmp = (byte) STDBY_STATUS_TEMP;
		} else {
			txt_top.setText(new StringBuilder().append(MyUtils.getDisplayTemp(this,getTempMinValue() + progress - 1)).append(MyUtils.getTempUintString(this)).toString());
			tempCurve.curves[index].flag = mode;
			tempCurve.curves[index].tmp = (byte) (getTempMinValue() + progress - 1);
		}

		// Mirrors the point into its hour slot so a later period change keeps this value.
		int t = (tempCurve.begin_hour + index) % 24;
		for (int i = 0; i < localCurves.length; i++) {
			if (i == t) {
				localCurves[i].tmp = tempCurve.curves[index].tmp;
				localCurves[i].flag = tempCurve.curves[index].flag;
				localCurves[i].time = (byte) t;
			}
		}

	}
	/**
	 * Both the live-change and finish listeners take the same path, so the data follows the bar
	 * while it is being dragged.
	 */
	private void setSeekbarListener(final int index, final CustomVerticalSeekBar seekbar ,final TextView txt_top){
		seekbar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			
			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(index, progress, txt_top);
			}
		});
        seekbar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			
			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(index, progress, txt_top);
			}
		});
	}
	/**
	 * In a full day, moving bar 0 also moves bar 24 and the reverse, keeping both ends of the day
	 * equal before the touched bar is stored.
	 */
	protected void setSeekBars(int index, int progress, TextView txt_top) {
		if (tempCurve.begin_hour == tempCurve.end_hour) {
			if (index == 0) {
				seekBar25.setProgress(progress);
				setSeekBarDisplay(24, progress, txt_top25);
			} else if (index == 24) {
				seekBar0.setProgress(progress);
				setSeekBarDisplay(0, progress, txt_top0);
			}
		}
		setSeekBarDisplay(index, progress, txt_top);
	}
	/**
	 * Which mode control is visible depends on isUseBooleanMode as it stands when this runs.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		txtvMode = (TextView) findViewById(R.id.txt_temperset_mode);
		viewModeArrow = findViewById(R.id.img_item_mode_arrow);
		txt_cool = (TextView) findViewById(R.id.coolTv);
		txt_heat = (TextView) findViewById(R.id.heatTv);
		modeSwich = findViewById(R.id.modeSwich);
		ImageView img_arrow = ((ImageView) findViewById(R.id.img_item_arrow));
		rel_temperset_time = findViewById(R.id.rel_temperset_time);
		txt_temperset_time = (TextView) findViewById(R.id.txt_temperset_time);
		btn_temperset_save = (Button) findViewById(R.id.btn_temperset_save);

		weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
		setSubViewOnClickListener(btn_temperset_save);
		setSubViewOnClickListener(rel_temperset_time);
		lin_vseekbars = (LinearLayout) findViewById(R.id.lin_vseekbars);

		img_arrow.setColorFilter(main_color);
		txt_temperset_time.setTextColor(main_color);
		setOnClickListner(modeSwich);
		if (isUseBooleanMode) {
			modeSwich.setVisibility(View.VISIBLE);
			txtvMode.setVisibility(View.GONE);
			viewModeArrow.setVisibility(View.GONE);
		} else {
			modeSwich.setVisibility(View.GONE);
			txtvMode.setVisibility(View.VISIBLE);
			viewModeArrow.setVisibility(View.VISIBLE);
		}
		setSubViewOnClickListener(findViewById(R.id.modeRl));
	}

	/**
	 * Two cyclic hour wheels, 0 to 23, preset to the current begin and end hours.
	 */
	private void showTemperSetDialog() {
		CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.centerView.setVisibility(View.VISIBLE);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(true);
		wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wheelDialogAttach.wheel1.setCurrentItem(tempCurve.begin_hour);
		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(true);
		wheelDialogAttach.wheel2.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wheelDialogAttach.wheel2.setCurrentItem(tempCurve.end_hour);
		View.OnClickListener positiveClickListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				byte wheelItem1 = (byte) wheelDialogAttach.wheel1.getCurrentItems();
				byte wheelItem2 = (byte) wheelDialogAttach.wheel2.getCurrentItems();
				// The window must span at least 5 hours unless begin equals end, e.g. 22 to 1
				// gives (1 - 22 + 24) % 24 = 3 and is refused, while 22 to 3 gives 5.
				if ((wheelItem2 - wheelItem1 + 24) % 24 < 5&&wheelItem1!=wheelItem2) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.timer_type_period_min));
					return;
				}
				tempCurve.begin_hour = wheelItem1;
				tempCurve.end_hour = wheelItem2;
				tempCurve.time_period = 60;// 固定为60
				// Inclusive hour count, e.g. 22 to 8 gives (8 - 22 + 1 + 24) % 24 = 11.
				tempCurve.count = (byte) ((tempCurve.end_hour - tempCurve.begin_hour + 1 + 24) % 24);

				// The formula yields 1 for equal hours and 0 for a window one hour short of a day
				// (5 to 4, or 0 to 23), so these cases are set directly: 25 points for a closed
				// full day, 24 otherwise.
				if (tempCurve.end_hour == tempCurve.begin_hour) {
					tempCurve.count = 25;
				} else if (tempCurve.end_hour - tempCurve.begin_hour == -1) {
					tempCurve.count = 24;
				} else if (tempCurve.end_hour - tempCurve.begin_hour == 23) {
					tempCurve.count = 24;
				}
				
				tempCurve.curves = new TempCurve[tempCurve.count];
				// 根据开始时间，时间间隔来获取自动温控曲线数据
				for (int i = 0; i < tempCurve.count; i++) {
					// Each new point keeps the temperature its hour last had in localCurves.
					tempCurve.curves[i] = new TempCurve();
					tempCurve.curves[i].flag = mode;
					int t = (tempCurve.begin_hour + i) % 24;
					for (int j = 0; j < localCurves.length; j++) {
						if (j == t && localCurves[j].tmp != 0) {
							tempCurve.curves[i].tmp = localCurves[j].tmp;
							break;
						}
						// An hour with no stored temperature (tmp 0) takes the subclass default.
						tempCurve.curves[i].tmp = (byte) getDefaultTempValue();
					}
					// Each point takes the flag of its own hour, so a powered-down hour stays so.
					tempCurve.curves[i].flag = localCurves[t].flag;
					tempCurve.curves[i].time = (byte) t;
				}
				setTemperSetShow();
			}
		};
		UIHelper.showDefualtDialog(CommTemperSetActivity.this, wheelDialogAttach, positiveClickListner, getString(R.string.period_set));

	}
	
	/**
	 * Default overnight curve from 22 to 8: 11 points, the first three at the mode's start
	 * temperature, the next three one degree higher, the rest two higher. On first load mode is
	 * still the byte default 0, so these points carry flag 0 and getTemperCurveData then falls
	 * back to getDefaultMode.
	 */
	private AcTempCurve getDefaultTemperCurve() {
		tempCurve = new AcTempCurve();
		tempCurve.id = 1;
		tempCurve.time_period = 60;
		tempCurve.begin_hour = 22;
		tempCurve.end_hour = 8;
		tempCurve.count = 11;
		tempCurve.week = 0;
		tempCurve.curves = new TempCurve[tempCurve.count];
		for (int i = 0; i < tempCurve.count; i++) {
			TempCurve curve = new TempCurve();
			curve.time = (byte) ((tempCurve.begin_hour + i) % 24);
			curve.flag = mode;
			byte startTemper = getDefTempByteMode(mode);
			if (i < 3) {
				curve.tmp = startTemper ;
			} else if (i < 6) {
				curve.tmp = (byte) (startTemper + 1);
			} else {
				curve.tmp = (byte) (startTemper + 2);
			}
			tempCurve.curves[i] = curve;
			// Only the temperature is copied into the hour store; the flag slots keep their fresh
			// values.
			localCurves[(tempCurve.begin_hour + i) % 24].tmp = curve.tmp;
		}
		return tempCurve;
	}
	
	/**
	 * Non-cyclic wheel over the mode names, preset to the current mode, with its width wrapped to
	 * the content.
	 */
	private void showModeDialog(final TextView textView){
		CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setMeasureChar(mModeStringList.get(0).substring(0, 1));
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(mModeStringList, 0));
		wheelDialogAttach.wheel1.setCurrentItem(getIdxOfModeArr(mode));
		ViewGroup.LayoutParams lp = wheelDialogAttach.wheel1.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wheelDialogAttach.wheel1.setLayoutParams(lp);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wheel index selects the byte from the parallel list; the new mode reaches
				// the points only when a bar moves or on save.
				mode = (byte) mModeByteList.get(wheelDialogAttach.wheel1.getCurrentItems());
				textView.setText(getStringByteMode(mode));
			}
		};
		UIHelper.showDefualtDialog(this, wheelDialogAttach, listener, getString(R.string.v3_layout_mode));
	}

}
