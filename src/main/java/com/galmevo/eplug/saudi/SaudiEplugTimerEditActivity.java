/*
 * Edits one period timer of a device, or creates a new one, through a list of rows that open wheel
 * pickers, and saves it to the device. onCreate reads the device handle, timer id and page style
 * from the intent, then resolves the device and its TimerApi and seeds the on/off hour and minute
 * fields from the chosen timer. It then formats those fields into display strings and builds the
 * row Bundles that TimeEditItemAdapter renders, in that order. Picker dialogs and the week
 * selector write straight into the fields and into mCurTimer. The save button turns the on/off
 * pair into hour, minute and duration and calls modify on the timer.
 */
package com.galmevo.eplug.saudi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.UdpPeriodTimer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaudiEplugTimerEditActivity extends BaseActivity {
	/**
	 * Upper bound of the temperature wheels, so both wheels offer the values 0 to 40.
	 */
	private static final int TEMPER_BEFORE_MAX = 40;
	/**
	 * Offset added to stored temperatures to get a wheel index; with 0, the index equals the
	 * stored value.
	 */
	private static final int TEMPER_BEFORE_MIN = 0;
	/**
	 * Minutes added to the current time to give a new timer its default off time.
	 */
	public static final int	 DEF_OFF_INTERVAL	= 30; // 半个小时
	/**
	 * Request code that onActivityResult matches to take the returned week mask.
	 */
	public static final int REPEAT_ACTIVITY_REQUEST = 238;
	/**
	 * Written to ext_data_type on save, only when the device info is an EplugOEMInfo.
	 */
	public static final short PT_EXT_DT_101_OEM = 0x03;

	/**
	 * Page styles from the intent; the single open and single close values 1 and 2 also serve as
	 * the row action codes that open the on-time and off-time pickers.
	 */
	public static final int PERIODTIMER_PAGE_STYLE_NA = 0;
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_OPEN = 1;
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE = 2;
	public static final int PERIODTIMER_PAGE_STYLE_PERIOD = 3;

	/**
	 * Duration value that marks a timer as a single on or single off event rather than a period;
	 * it is also the start value of the off fields before initData sets them.
	 */
	private static final int TIME_INVALID = 0xFFFF;
	/**
	 * Hour and minute one past their valid ranges (0-23, 0-59) mark an on or off time as "none".
	 */
	private static final int OFF_HOUR_DISABLE = 24;
	private static final int OFF_MIN_DISABLE = 60;

	/**
	 * Device handle from the intent; 0 when it is absent.
	 */
	private int	mHandle = 0;
	/**
	 * 0 means a new timer; any other value is looked up in mPeriodTimers.
	 */
	private int mTimerId = 0;
	private int mStyle = 0;
	/**
	 * Timers read from the TimerApi; mCurTimer is either one of them or a newly generated timer.
	 */
	private UdpPeriodTimer[] mPeriodTimers = null;
	private UdpPeriodTimer mCurTimer = null;
	/**
	 * Working on/off times edited by the pickers; they only reach mCurTimer on save.
	 */
	private int mOffHour = TIME_INVALID;
	private int mOffMin = TIME_INVALID;
	private int mOnHour = 0;
	private int mOnMin = 0;

	//控件
	private List<Bundle> dataList;
	/**
	 * Display text built by refreshView and copied into the row Bundles when the rows are built.
	 */
	private String mOnTime;
	private String mOffTime;
	private String offhourStr;
	private String offminStr;
	private String onhourStr;
	private String onminStr;
	private ListView sigleList;
	private TimeEditItemAdapter adapter;
	private TimerApi timerObj;
	/**
	 * Device-type flags set in initData; isHtchp forces every weekday on save, and isQLDev adds
	 * the temperature row on period pages.
	 */
	private boolean isHtchp = false;
	private boolean isQLDev = false;
	private boolean isEplugOem = false;
	/**
	 * Copied from mCurTimer in initData and used only for the temperature row text.
	 */
	private int temperMin = 0;
	private int temperMax = 0;

	// 定时器功能
	public static final int ACTION_SET_TEMP = 4;

	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If getIntentData fails, it has already called doParamError, so this only returns.
		super.onCreate(savedInstanceState);
		if (!getIntentData()) {
			return ;
		}
		// When initData fails, it has already shown a parameter error and finished; this adds an
		// offline alert.
		if (!initData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("error param!");
			this.finish();
			return;
		} else {
			// Must run before initListItemData, because the rows copy mOnTime and mOffTime when
			// they are built.
			refreshView();
		}
		// The rows must exist before the list adapter is asked for its count.
		initListItemData();
		setContentView(R.layout.page_saudi_eplug_timer_edit);
		initTitle();
	};
	
	@Override
	protected void initSubView() {
		// Wires the save button to baseViewOnClickListerCallBack and attaches the adapter over
		// dataList.
		super.initSubView();
		this.btnSave = (Button) findViewById(R.id.btn_save_timer);
		this.setSubViewOnClickListener(this.btnSave);
		sigleList = (ListView)findViewById(R.id.listview_timer);
		adapter = new TimeEditItemAdapter();
		sigleList.setAdapter(adapter);
	}

	private void initTitle() {
		setTitleVisibility(true);
		// Timer id 0 means a new timer, so the title reads "add" instead of "edit".
		if (0 == mTimerId) {
			setTitle(getString(R.string.plug_time_add));
		}
		else{
			setTitle(getString(R.string.plug_time_edit));
		}
	}

	/**
	 * A sentinel hour (24) or minute (60) prints as the "none" text, and other values print
	 * zero-padded; for example 7 and 5 give "07:05 ". Only these string fields change; the Bundles
	 * already in dataList keep their old copies.
	 */
	private void refreshView() {
		String none_value = String.format("%s ", getString(R.string.plug_timer_none));

		offhourStr = (OFF_HOUR_DISABLE == mOffHour) ? none_value : String.format("%02d", mOffHour);
		offminStr = (OFF_MIN_DISABLE == mOffMin) ? none_value : String.format("%02d", mOffMin);
		mOffTime = String.format("%s:%s ", offhourStr, offminStr);

		onhourStr = (OFF_HOUR_DISABLE == mOnHour) ? none_value : String.format("%02d", mOnHour);
		onminStr = (OFF_MIN_DISABLE == mOnMin) ? none_value : String.format("%02d", mOnMin);
		mOnTime = String.format("%s:%s ", onhourStr, onminStr);
	}

	private void initListItemData() {
		// Row order: an optional temperature row, then the on and/or off rows, then the repeat
		// row, which is always last.
		dataList = new ArrayList<Bundle>();
		//添加开始温度、结束温度的列表项
		if(isQLDev && PERIODTIMER_PAGE_STYLE_PERIOD == mStyle){
			dataList.add(setItemData(getString(R.string.appli_aircleaner_temper_desp), 
									 String.format("%s-%s%s", 
											 MyUtils.getDisplayTemp(this, TEMPER_BEFORE_MIN+temperMin),
											 MyUtils.getDisplayTemp(this, TEMPER_BEFORE_MIN+temperMax), 
											 MyUtils.getTempUintString(this)), true,false));
		}
		if (PERIODTIMER_PAGE_STYLE_SIGLE_OPEN == mStyle) {
			dataList.add(setItemData(getString(R.string.airplug_on_time), mOnTime, true,false));
		} else if (PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE == mStyle) {
			dataList.add(setItemData(getString(R.string.airplug_off_time), mOffTime , true,false));
		} else {
			dataList.add(setItemData(getString(R.string.airplug_on_time), mOnTime, true,false));
			dataList.add(setItemData(getString(R.string.airplug_off_time), mOffTime , true,false));
		}
		dataList.add(setItemData(getString(R.string.date_repeate), "", false, true));
	}

	/**
	 * The keys written here are the ones getView reads; the week mask comes from mCurTimer, so it
	 * must already be set.
	 */
	private Bundle setItemData(String title,String desc ,boolean addIc,boolean addWeek){
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("desc", desc);
		data.putBoolean("show_right_ic", addIc);
		data.putBoolean("show_ext", addWeek);
		if(addWeek)
			data.putInt("ext_data", mCurTimer.week);
		return data;
	}
	
	
	/**
	 * Shows an error, returns RESULT_CANCELED and finishes.
	 */
	private void doParamError() {
		AlertToast.showAlert(this, getString(R.string.error_param));
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	/**
	 * Linear search that returns the first timer with a matching id, or null when there is no list
	 * or no match.
	 */
	private UdpPeriodTimer findTimerById(int id) {
		if (null == this.mPeriodTimers) {
			return null;
		}

		for (UdpPeriodTimer element : this.mPeriodTimers) {
			if(id == element.id){
				return element;
			}
		}
		return null;
	}

	private boolean initData() {
		DevInfo dev = null;
		// Phone users look the device up by handle directly; otherwise the handle names a user
		// whose master device is used.
		if (isPhoneUser) {
			dev = CLib.DevLookup(mHandle);

		} else {
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(mHandle);
			if (userInfo != null) {
				dev = userInfo.getMasterDeviceInfo();
			}
		}
		if (null == dev) {
			doParamError();
			return false;
		}

		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);

		// The else-if order means a device that is an HtchpDev never sets isQLDev.
		if (null == wuDev) {
			doParamError();
			return false;
		} else if(wuDev instanceof HtchpDev){
			isHtchp = true;
		} else if(wuDev instanceof EPlugQLDev){
			isQLDev = true;
		}

		if (null != dev.com_udp_info.device_info && dev.com_udp_info.device_info instanceof EplugOEMInfo ){
			isEplugOem = true;
		}
		
		timerObj = wuDev.getTimerApi(dev);

		if (null == timerObj) {
			doParamError();
			return false;
		}
		mPeriodTimers = (UdpPeriodTimer[]) timerObj.getPeriodTimers();
		if (0 != mTimerId) {
			mCurTimer = findTimerById(mTimerId);
			if (null == mCurTimer) {
				doParamError();
				return false;
			}
			Log.Activity.d("xxxddd onoff = " + mCurTimer.onoff);
			// A stored duration of TIME_INVALID means a single event: onoff true gives an on time
			// with the off side set to none, and false the reverse.
			if (mCurTimer.duration == TIME_INVALID) {
				if (mCurTimer.onoff) {
					mOnHour = mCurTimer.hour;
					mOnMin = mCurTimer.minute;
					mOffHour = OFF_HOUR_DISABLE;
					mOffMin = OFF_MIN_DISABLE;
				} else {
					mOnHour = OFF_HOUR_DISABLE;
					mOnMin = OFF_MIN_DISABLE;
					mOffHour = mCurTimer.hour;
					mOffMin = mCurTimer.minute;
				}
			} else {
				mOnHour = mCurTimer.hour;
				mOnMin = mCurTimer.minute;

				// The off time is the on time plus the duration, wrapped at midnight; for example
				// 23:50 with a duration of 30 gives hour (23 + 80/60) % 24 = 0 and minute 80 % 60
				// = 20, so 00:20.
				mOffHour = (mCurTimer.hour + (mCurTimer.minute + mCurTimer.duration) / 60) % 24 /*h*/;
				mOffMin = (mCurTimer.minute + mCurTimer.duration) % 60/*m*/;

			}
		} else {
			// A new timer starts enabled and switching on at the current time, with its off time
			// 30 minutes later; for example 10:45 gives 11:15.
			mCurTimer = (UdpPeriodTimer) timerObj.generatePeriodTimer();
			Calendar calendar = Calendar.getInstance();
			mCurTimer.hour = calendar.get(Calendar.HOUR_OF_DAY);
			mCurTimer.minute = calendar.get(Calendar.MINUTE);
			mCurTimer.enable = true;
			mCurTimer.onoff = true;
			mOnHour = mCurTimer.hour;
			mOnMin = mCurTimer.minute;			
			mOffHour = (mCurTimer.hour + (mCurTimer.minute + DEF_OFF_INTERVAL) / 60)% 24 /*h*/;
			mOffMin = (mCurTimer.minute + DEF_OFF_INTERVAL)% 60/*m*/;
		}
		// The single styles blank the other side and mark the duration invalid, whatever the
		// stored timer held.
		if (PERIODTIMER_PAGE_STYLE_SIGLE_OPEN == mStyle) {
			mOffHour = OFF_HOUR_DISABLE;
			mOffMin = OFF_MIN_DISABLE;
			mCurTimer.duration = TIME_INVALID;
		} else if (PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE == mStyle){
			mOnHour = OFF_HOUR_DISABLE;
			mOnMin = OFF_MIN_DISABLE;
			mCurTimer.duration = TIME_INVALID;
		}
		// 空气净化器用
		this.temperMin = mCurTimer.min_temp;
		this.temperMax = mCurTimer.max_temp;
		return true;
	}

	private boolean getIntentData() {
		Bundle bundle = this.getIntent().getExtras();
		if (null == bundle) {
			doParamError();
			return false;
		}
		mHandle = bundle.getInt("handle", 0);
		mTimerId = bundle.getInt("id", 0);
		// Unlike the other extras this one has no explicit default, so a missing style reads as 0
		// (NA) and both time rows are shown.
		mStyle = bundle.getInt("style");

		return true;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();

		if (id == R.id.btn_save_timer) {
			onClickSaveBtn(v);
		}
	}

	private void onClickSaveBtn(View v) {
		// 当开\关时间均为OFF_HOUR_DISABLE与OFF_MIN_DISABLE的时候不能保存退出，提示修改
		// 当开/关时间输入错误时不能保存退出
		// 情况1: 两时间都设置成无效值的时候不能保存退出
		// 情况2：开始（结束）时间设置成小时位为有效值、分钟位为无效值，结束（开始）时间设置为无效值
		if (!DevInfo.checkLoginType(mHandle, this, getBaseContext())) {
			return;
		}
		if(checkTimeWheelIsInvalide()){
			// The warning fills its X and Y placeholders with mCurTimer's stored on/off
			// descriptions, not with the values on the wheels.
			String open = mCurTimer.getOnDesc(this).trim();
			String close = mCurTimer.getOffDesc(this).trim();
			String warnning = getString(R.string.select_on_or_off_time);
			warnning = warnning.replace("X", open);
			warnning = warnning.replace("Y", close);
			AlertToast.showAlert(this, warnning);
		}else {
			int duration = 0;

			// The off side is tested first; both sides being none was already rejected above, so
			// exactly one branch fits each valid state.
			if (OFF_HOUR_DISABLE == mOffHour || OFF_MIN_DISABLE == mOffMin) {
				// 关时间无效，按单开处理
				mCurTimer.onoff = true;
				mCurTimer.hour = mOnHour;
				mCurTimer.minute = mOnMin;
				duration = TIME_INVALID;
			} else if (OFF_HOUR_DISABLE == mOnHour || OFF_MIN_DISABLE == mOnMin){
				// 开时间无效，按单关处理
				mCurTimer.onoff = false;
				mCurTimer.hour = mOffHour;
				mCurTimer.minute = mOffMin;
				duration = TIME_INVALID;
			} else {
				int time_on_min_absolute = mOnHour * 60 + mOnMin;
				int time_off_min_absolut = mOffHour * 60 + mOffMin;
				// The duration is the number of minutes from the on time to the off time, wrapped
				// across midnight; for example on 22:00 and off 06:00 give 360 - 1320 = -960, then
				// +1440 = 480. Equal times give 0.
				duration = time_off_min_absolut - time_on_min_absolute;

				// 开\关时间在00点组成一个周期时
				if (duration < 0) {
					duration += 60 * 24;
				}
				mCurTimer.onoff = true;
				mCurTimer.hour = mOnHour;
				mCurTimer.minute = mOnMin;
			}
			mCurTimer.duration = duration;
			//HT-CHP强制对全星期进行处理
			if(isHtchp) {
				 // 0x7f sets the low seven bits, one for each day of the week.
				 mCurTimer.week = 0x7f;
			}
			if (isEplugOem) {
				mCurTimer.ext_data_type = PT_EXT_DT_101_OEM;
			}
			mCurTimer.enable = true;

			// A return value of 0 means success; on any other value the page stays open so the
			// user can retry.
			int ret = mCurTimer.modify(mHandle);
			if (0 == ret) {
				setResult(RESULT_OK);
				this.finish();
			} else {
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}
		}
	}

	/**
	 * 功能：检查时间轮控件是否无效。
	 * 开\关时间均为OFF_HOUR_DISABLE与OFF_MIN_DISABLE的时候为无效，不能保存退出，提示修改
	 * 当开/关时间输入错误时不能保存退出
	 * 情况1: 两时间都设置成无效值的时候不能保存退出
	 * 情况2：开始（结束）时间设置成小时位为有效值、分钟位为无效值，结束（开始）时间设置为无效值
	 */
	private boolean checkTimeWheelIsInvalide(){
		// 情况1
		boolean onTimerIsInvalid = (OFF_HOUR_DISABLE == this.mOnHour) && (OFF_MIN_DISABLE == this.mOnMin);
		// 情况2
		boolean onSetIsInvalid = (OFF_HOUR_DISABLE == this.mOnHour && OFF_MIN_DISABLE != this.mOnMin) ||
								 (OFF_HOUR_DISABLE != this.mOnHour && OFF_MIN_DISABLE == this.mOnMin);

		// 情况1
		boolean offTimerIsInvalid = (OFF_HOUR_DISABLE == this.mOffHour) && (OFF_MIN_DISABLE == this.mOffMin);
		// 情况2
		boolean offSetIsInvalid = (OFF_HOUR_DISABLE == this.mOffHour && OFF_MIN_DISABLE != this.mOffMin) ||
								  (OFF_HOUR_DISABLE != this.mOffHour && OFF_MIN_DISABLE == this.mOffMin);
		// 条件符合之一，则时间轮控件接收的是无效值（不充法当做单开\单关进行处理）
		return (onTimerIsInvalid && offTimerIsInvalid) ||
			   onSetIsInvalid ||
			   offSetIsInvalid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REPEAT_ACTIVITY_REQUEST){
			// The result code itself is taken as the new week mask.
			mCurTimer.week = resultCode;
			refreshView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Action 4 opens the temperature picker, 1 and 2 open the on and off time pickers, and 0 (the
	 * repeat row) does nothing.
	 */
	private void showWheelDialog(int action, TextView desc) {
		if (ACTION_SET_TEMP == action) {
			this.showTempDialog(desc);
		}
		if (PERIODTIMER_PAGE_STYLE_SIGLE_OPEN == action) {
			//开启时间
			this.showTimeDialog(desc, true);
		} else if (PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE == action) {
			//关闭时间
			this.showTimeDialog(desc, false);
		} 
	}

	/**
	 * 负责显示开始\结束温度选择的滑动条
	 */
	private void showTempDialog(final TextView textView) {
		// Both wheels cover 0 to 40; each change listener pulls the other wheel along so that min
		// never exceeds max.
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		// min tem
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);;
		wheelDialogAttach.wheel1.setCyclic(false);;
		wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(this, TEMPER_BEFORE_MIN, TEMPER_BEFORE_MAX,31));
		wheelDialogAttach.wheel1.setCurrentItem(TEMPER_BEFORE_MIN + mCurTimer.min_temp);
		wheelDialogAttach.wheel1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(wheelDialogAttach.wheel1.getCurrentItems() > wheelDialogAttach.wheel2.getCurrentItems()){
					wheelDialogAttach.wheel2.setCurrentItem(wheelDialogAttach.wheel1.getCurrentItems());
				}
			}
		});
		
		// max tem
		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);;
		wheelDialogAttach.wheel2.setCyclic(false);;
		wheelDialogAttach.wheel2.setAdapter(new NumericWheelAdapter(this, TEMPER_BEFORE_MIN, TEMPER_BEFORE_MAX,31));
		wheelDialogAttach.wheel2.setCurrentItem(5);
		wheelDialogAttach.wheel2.setCurrentItem(TEMPER_BEFORE_MIN + mCurTimer.max_temp);
		wheelDialogAttach.wheel2.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(wheelDialogAttach.wheel1.getCurrentItems() > wheelDialogAttach.wheel2.getCurrentItems()){
					wheelDialogAttach.wheel1.setCurrentItem(wheelDialogAttach.wheel2.getCurrentItems());
				}
			}
		});
		
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wheel indexes 0 to 40 fit in a byte; only mCurTimer and the row text are updated
				// here.
				mCurTimer.min_temp = (byte)wheelDialogAttach.wheel1.getCurrentItems();
				mCurTimer.max_temp = (byte)wheelDialogAttach.wheel2.getCurrentItems();
				textView.setText(mCurTimer.getTempStr(getBaseContext()));
			}
		};
		UIHelper.showDefualtDialog(this,wheelDialogAttach, listener, getString(R.string.appli_aircleaner_temper_desp));
	}
	/**
	 * @param start true 表示开始时间 false 表示结束时间
	 */
	private void showTimeDialog(final TextView textView,final boolean start) {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);;
		wheelDialogAttach.wheel1.setCyclic(false);;
		wheelDialogAttach.wheel1.setAdapter(getHourAdapter());

		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);;
		wheelDialogAttach.wheel2.setCyclic(false);;
		wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
		
		if(start){
			// A sentinel time opens the wheel at 00 rather than at an index that is out of range.
			wheelDialogAttach.wheel1.setCurrentItem(OFF_HOUR_DISABLE == mOnHour ? 0 : mOnHour);
			wheelDialogAttach.wheel2.setCurrentItem(OFF_MIN_DISABLE == mOnMin ? 0 : mOnMin);
		}else{
			wheelDialogAttach.wheel1.setCurrentItem(OFF_HOUR_DISABLE == mOffHour ? 0 : mOffHour);
			wheelDialogAttach.wheel2.setCurrentItem(OFF_MIN_DISABLE == mOffMin ? 0 : mOffMin);
		}
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(start){
					// Index equals value on both wheels, so the adapter item at that index is the
					// zero-padded text.
					mOnHour = wheelDialogAttach.wheel1.getCurrentItems();
					mOnMin = wheelDialogAttach.wheel2.getCurrentItems();
					
					onhourStr = getHourAdapter().getItem(mOnHour);
					onminStr = getMinAdapter().getItem(mOnMin);
					textView.setText(onhourStr+":"+onminStr);
				}else{
					mOffHour = wheelDialogAttach.wheel1.getCurrentItems();
					mOffMin = wheelDialogAttach.wheel2.getCurrentItems();
					offhourStr = getHourAdapter().getItem(mOffHour);
					offminStr = getMinAdapter().getItem(mOffMin);
					textView.setText(offhourStr+":"+offminStr);
				}
			}
		};
		
		// After scrolling stops, if the picked time equals the other endpoint, the minute is
		// pushed forward one step so that on and off never match while picking.
		wheelDialogAttach.wheel1.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				int cur_index_1 = wheelDialogAttach.wheel1.getCurrentItems();
				int cur_index_2 = wheelDialogAttach.wheel2.getCurrentItems();

				if(start){
					if(cur_index_1 == mOffHour && cur_index_2 == mOffMin){
						setWheel12Diff(wheelDialogAttach, cur_index_1, cur_index_2);
					}
				}else{
					if(cur_index_1 == mOnHour && cur_index_2 == mOnMin){
						setWheel12Diff(wheelDialogAttach, cur_index_1, cur_index_2);
					}
				}
			}

		});

		// The same check as the hour wheel, so a collision reached by scrolling either wheel is
		// caught.
		wheelDialogAttach.wheel2.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				int cur_index_1 = wheelDialogAttach.wheel1.getCurrentItems();
				int cur_index_2 = wheelDialogAttach.wheel2.getCurrentItems();

				if (start) {
					if (cur_index_1 == mOffHour && cur_index_2 == mOffMin) {
						setWheel12Diff(wheelDialogAttach, cur_index_1, cur_index_2);
					}
				} else {
					if(cur_index_1 == mOnHour && cur_index_2 == mOnMin){
						setWheel12Diff(wheelDialogAttach, cur_index_1, cur_index_2);
					}
				}
			}
		});

		int titleRs = R.string.airplug_on_time;
		if(!start)
			titleRs = R.string.airplug_off_time;
		UIHelper.showDefualtDialog(this,wheelDialogAttach, listener, getString(titleRs));
	}

	/**
	 * 设置分钟轮唯一的一组限制值（小时、分钟相同）
	 * 在设置开/关时间时，若开/关时间最终设置成同一时间值时，系统认为是单开或者单关
	 * 为了避免出现这种情况，需要限制分钟轮的取值
	 * 其条件为： 若开/关时间最终设置成同一时间值的情况，则将分钟轮向正方向移一位，即留出唯一的一个不可选择时刻
	 * @param
	 * cur_index_1：小时当前可选择值
	 * cur_index_2：分钟当前可选择值
	 */
	private void setWheel12Diff(CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach, int cur_index_1, int cur_index_2){
		// Steps one minute forward and carries into the hour: 10:59 becomes 11:00, and 23:59 wraps
		// to 00:00.
		if (cur_index_2 + 1 >= 60) {
			wheelDialogAttach.wheel1.setCurrentItem((cur_index_1 + 1) % 24);
			wheelDialogAttach.wheel2.setCurrentItem(0);
		} else {
			wheelDialogAttach.wheel2.setCurrentItem(cur_index_2 + 1);
		}
	}

	/**
	 * 返回24个时间中每个时间的String的adapter
	 */
	StringWheelAdapter getHourAdapter(){
		// Items "00" to "23"; the position equals the hour.
		ArrayList<String> hours = new ArrayList<String>();
		for(int i=0;i<24;i++){
			hours.add(String.format("%02d",  i));
		}
		
		return new StringWheelAdapter(hours, 0);
	}
	
	/**
	 * 返回60个时间中每个时间的String的adapter
	 */
	StringWheelAdapter getMinAdapter(){
		// Items "00" to "59"; the position equals the minute.
		ArrayList<String> mins = new ArrayList<String>();
		for(int i=0;i<60;i++){
			mins.add(String.format("%02d", i));
		}
		
		return new StringWheelAdapter(mins, 0);
	}

	private class TimeEditItemAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in the view tag, so every field is set again
			// on each bind.
			TimeItemHodler hodler;
			if(convertView != null){
				hodler = (TimeItemHodler) convertView.getTag();
			}else{
				hodler = new TimeItemHodler(parent);
				convertView = hodler.itemRoot;
				convertView.setTag(hodler);
			}
			Bundle item_data = dataList.get(position);
			hodler.title.setText(item_data.getString("title"));
			hodler.desc.setText(item_data.getString("desc"));
			if(item_data.getBoolean("show_right_ic")){
				hodler.itemIc.setColorFilter(main_color);
			}else{
				hodler.itemIc.setImageDrawable(null);
			}
			if(item_data.getBoolean("show_ext")){
				// A new week selector is built on each bind, but addExtraContent adds it only to
				// an empty frame; its listener writes the mask straight into mCurTimer.
				WeekSelectView wsv = new WeekSelectView(parent.getContext());
				wsv.setStrokeColor(main_color);
				wsv.setWeek(item_data.getInt("ext_data"));
				wsv.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {

					@Override
					public void weekChangeLister(WeekSelectView weekSelectView, int week) {
						mCurTimer.week = week;
					}
				});
				hodler.addExtraContent(wsv);
			}

			int action = PERIODTIMER_PAGE_STYLE_NA;
			String check_title = item_data.getString("title");

			// The row's action is found by matching its title against the string resources, so the
			// titles also act as row identities.
			if (getString(R.string.appli_aircleaner_temper_desp).equals(check_title)) {
				action = ACTION_SET_TEMP;
			}

			if (getString(R.string.airplug_on_time).equals(check_title)) {
				action = PERIODTIMER_PAGE_STYLE_SIGLE_OPEN;
			} else if (getString(R.string.airplug_off_time).equals(check_title)) {
				action = PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE;
			}

			setOnItemClickListener(hodler, action);
			return convertView;
		}

		private void setOnItemClickListener(final TimeItemHodler holder, final int action){
			// Replaces any listener left on a recycled row, so each tap opens the picker for the
			// current row's action.
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWheelDialog(action, holder.desc);

				}
			});
		}
	}

	private class TimeItemHodler{
		private View itemRoot;
		private View bar;
		private TextView title;
		private TextView desc;
		private ImageView itemIc;
		private FrameLayout itemExt;
		public TimeItemHodler(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Inflated with attachToRoot false, since the ListView attaches the returned view
			// itself.
			itemRoot = inflater.inflate(R.layout.liststyle_sigle_list_item_style, parent,false);
			bar = itemRoot.findViewById(R.id.item_content);
			title = (TextView) itemRoot.findViewById(R.id.item_title);
			desc = (TextView) itemRoot.findViewById(R.id.item_desc);
			itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);
			desc.setTextColor(main_color);
		}
		public void addExtraContent(View v){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
			// When the extra frame has a fixed positive height, it is pushed down by that height
			// and resized to the content bar's height.
			if(lp.height > 0){
				lp.topMargin = lp.height;
				lp.height = bar.getLayoutParams().height;
				itemExt.setLayoutParams(lp);
			}
			if(itemExt.getChildCount() == 0)
				itemExt.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	}
