/*
 * Runs a screen for adding or editing one device timer that switches power on, off, or on and then
 * off after a duration. getIntentData reads the handle, timer id, page style and mode flags;
 * initData then loads either a PeriodTimer through the device's TimerApi or a CommTimer from an RF
 * slave or UDP device, and seeds four hour/minute fields. Hour 24 with minute 60 marks a side as
 * unused. The wheel handler and click handlers change those fields and call refreshView, which
 * redraws the pickers and labels. The save handler turns the fields into a type and a duration,
 * sends them to the device and returns the result.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.Calendar;

public class PeriodTimerEditActivity extends BaseActivity{
	
	/**
	 * Which picker section is expanded: none, the "on" section (FIRST) or the "off" section
	 * (SECOND); setExpandEffect switches layout on this value.
	 */
	private static final int WHEEL_EXPAND_NONE = 0;
	private static final int WHEEL_EXPAND_FIRST = 1;
	private static final int WHEEL_EXPAND_SECOND = 2;
	private static final int ON_HOUR_WHEEL_WHAT = 0;
	private static final int ON_MIN_WHEEL_WHAT = 1;
	private static final int OFF_HOUR_WHEEL_WHAT = 2;
	private static final int OFF_MIN_WHEEL_WHAT = 3;
	/**
	 * Sentinel duration that marks a PeriodTimer as a single on or off action with no off time;
	 * mOffHour also starts at this value.
	 */
	private static final int TIME_INVALID = 65535;
	/**
	 * Hour value that, paired with OFF_MIN_DISABLE, marks an on or off side as unused; it sits one
	 * past the last hour wheel item (0 to 23).
	 */
	private static final int OFF_HOUR_DISABLE = 24;
	private static final int OFF_MIN_DISABLE = 60;
	
	public static final int REPEAT_ACTIVITY_REQUEST = 238;	//闹铃修改活动
	public static final int DEF_OFF_INTERVAL = 30;
	
	/**
	 * Page styles taken from the "style" extra; the two SIGLE styles force one side unused in
	 * initData and change which rows initView shows.
	 */
	public static final int PERIODTIMER_PAGE_STYLE_NA = 0;
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_OPEN = 1;
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE = 2;
	public static final int PERIODTIMER_PAGE_STYLE_PERIOD = 3;
	
	private CommTimer[] commTimers = null;
	private CommTimer curCommTimer = null;
	private int mHandle = 0;
	private int mTimerId = 0;	//闹铃ID，为0时表示新增，否则表示编辑
	private int mStyle = 0;
	private PeriodTimer[] mPeriodTimers = null;
	private PeriodTimer mCurTimer = null;
	private int wheelExpandIndex = WHEEL_EXPAND_NONE;
	/**
	 * Working copy of the picked times, kept apart from the timer object until save; the on side
	 * starts at 0:00 and initData overwrites it before any view is drawn.
	 */
	private int mOffHour = TIME_INVALID, mOffMin = TIME_INVALID;
	private int mOnHour = 0, mOnMin = 0;
	private String actionRepeat = "";
	private TimerApi timerObj;
	private boolean isHtchp = false;
	/**
	 * Set once the matching wheel pair has had adjustWheelSize run, so the deferred scroll happens
	 * only on the first expand.
	 */
	private boolean isOnWheelAjusted = false;
	private boolean isOffWheelAjusted = false;
	
	private TextView mOnTitle, mOnTime, mOffTitle, mOffTime, mRepeatTime;
	private ViewGroup mOnTitleBarGroup, mOffTitleBarGroup;
	private View mOnLine, mOffLine,RepeatTopPad;
	private LinearLayout mOnPadTop, mOnPadBottom, mOnSelectorLayout,
		 mOffPadTop, mOffPadBottom, mOffSelectorLayout, mPad1;
	private Button mBtnSave;
	private ImageView mOnImage, mOffImage;	
	/**
	 * Receives selection messages from all four wheels; msg.what names the wheel and arg1 is the
	 * selected item index, which equals the hour or minute because the adapters start at zero.
	 */
	private Handler mWheelListener = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = true;
			switch(msg.what) {
			case ON_HOUR_WHEEL_WHAT:
				mOnHour = msg.arg1;
				// Setting either half of a side to its unused value also sets the other half, so
				// both halves always agree and checkTimeWheelIsInvalide treats the side as unset
				// rather than half set.
				if(mOnHour==OFF_HOUR_DISABLE)
					mOnMin = OFF_MIN_DISABLE;
				break;
			case ON_MIN_WHEEL_WHAT:
				mOnMin = msg.arg1;
				if(mOnMin==OFF_MIN_DISABLE)
					mOnHour = OFF_HOUR_DISABLE;
				break;
			case OFF_HOUR_WHEEL_WHAT:
				mOffHour = msg.arg1;
				if(mOffHour==OFF_HOUR_DISABLE)
					mOffMin = OFF_MIN_DISABLE;
				break;
			case OFF_MIN_WHEEL_WHAT:
				mOffMin = msg.arg1;
				if(mOffMin==OFF_MIN_DISABLE)
					mOffHour = OFF_HOUR_DISABLE;
				break;
			default:
				ret = false;
				break;
			}
			
			// Only known wheel codes redraw; an unknown code returns false so the message is left
			// unhandled.
			if(ret) {
				refreshView();
			}
			return ret;
		}
	});
	private WheelView mOnHourWheel, mOnMinWheel, mOffHourWheel, mOffMinWheel;
	private boolean rfSlave;
	private boolean isCommTimer;
	private CommTimerInfo timerInfo;
	private RelativeLayout weekLayout;
	/**
	 * Builds 24 zero-padded labels "00" to "23", so a wheel's item index is the hour itself, which
	 * setCurrentItem(mOnHour) in setExpandEffect depends on.
	 */
	StringWheelAdapter getHourAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		for(int i=0; i<24; ++i) {
			list.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(list, 0);
	}
	
	/**
	 * Builds 60 labels "00" to "59", so item index equals minute.
	 */
	StringWheelAdapter getMinAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		for(int i=0; i<60; ++i) {
			list.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(list, 0);
	}
	
	/**
	 * Must run after initData, because it reads mTimerId, the mode flags and, in PeriodTimer mode,
	 * mCurTimer for the row titles.
	 */
	private void initView() {
		
		// An id of 0 means a new timer, so the title reads "add" rather than "edit".
		if(mTimerId==0)
			setTitle(getString(R.string.plug_time_add));
		else 
			setTitle(getString(R.string.plug_time_edit));
		if(rfSlave){
			mOnTitle.setText(getResources().getString(R.string.eplug_on_time));
			mOffTitle.setText(getResources().getString(R.string.eplug_off_time));
		}else if(isCommTimer){
			mOnTitle.setText(getResources().getString(R.string.smart_match_set_power_on));
			mOffTitle.setText(getResources().getString(R.string.smart_match_set_power_off));
		}
		else{
			mOnTitle.setText(mCurTimer.getPeriodEditOnDesc(this));
			mOffTitle.setText(mCurTimer.getPeriodEditOffDesc(this));
		}
		
		
		mOnHourWheel.SetTimerWheel(0);
		mOnHourWheel.setAdapter(getHourAdapter());
		mOnHourWheel.setCyclic(true);
		// Each wheel registers with its own message code so the shared handler can tell which
		// field to update.
		mOnHourWheel.regsterListener(mWheelListener, ON_HOUR_WHEEL_WHAT);
		
		mOnMinWheel.SetTimerWheel(1);
		mOnMinWheel.setAdapter(getMinAdapter());
		mOnMinWheel.setCyclic(true);
		mOnMinWheel.regsterListener(mWheelListener, ON_MIN_WHEEL_WHAT);
		
		mOffHourWheel.SetTimerWheel(0);
		mOffHourWheel.setAdapter(getHourAdapter());
		mOffHourWheel.setCyclic(true);
		mOffHourWheel.regsterListener(mWheelListener, OFF_HOUR_WHEEL_WHAT);
		
		mOffMinWheel.SetTimerWheel(1);
		mOffMinWheel.setAdapter(getMinAdapter());
		mOffMinWheel.setCyclic(true);
		mOffMinWheel.regsterListener(mWheelListener, OFF_MIN_WHEEL_WHAT);
		
		// This device type gets a fixed week at save time, so the repeat row is hidden and made
		// unclickable.
		if(isHtchp){
			weekLayout.setVisibility(View.INVISIBLE);
			weekLayout.setClickable(false);
			RepeatTopPad.setVisibility(View.GONE);
		}
		
		// setExpandEffect never touches the title bar groups, so hiding a title row here persists;
		// the picker visibilities set here are reset by the refreshView call that onCreate makes
		// next.
		switch(mStyle) {
		case PERIODTIMER_PAGE_STYLE_NA:
			break;
		case PERIODTIMER_PAGE_STYLE_SIGLE_OPEN:
			mOnPadTop.setVisibility(View.VISIBLE);
			mOnPadBottom.setVisibility(View.VISIBLE);
			mOnSelectorLayout.setVisibility(View.VISIBLE);
			mOnLine.setVisibility(View.VISIBLE);
			mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			
			mOffPadTop.setVisibility(View.GONE);
			mOffPadBottom.setVisibility(View.GONE);
			mOffSelectorLayout.setVisibility(View.GONE);
			mOffLine.setVisibility(View.GONE);
			mOffTitleBarGroup.setVisibility(View.GONE);
			break;
		case PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE:
			mOnTitleBarGroup.setVisibility(View.GONE);
			mOnPadTop.setVisibility(View.GONE);
			mOnPadBottom.setVisibility(View.GONE);
			mOnSelectorLayout.setVisibility(View.GONE);
			mOnLine.setVisibility(View.GONE);
			
			mOffPadTop.setVisibility(View.VISIBLE);
			mOffPadBottom.setVisibility(View.VISIBLE);
			mOffSelectorLayout.setVisibility(View.VISIBLE);
			mOffLine.setVisibility(View.VISIBLE);
			mOffTitleBarGroup.setVisibility(View.VISIBLE);
			mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			break;
		case PERIODTIMER_PAGE_STYLE_PERIOD:
			break;
		}
	}
	
	/**
	 * Redraws the expanded picker state, the repeat text and both time labels from the fields; it
	 * runs after every wheel change, click and repeat result.
	 */
	private void refreshView(){
		setExpandEffect();
		
		// Both RF slave and comm timer modes keep their week in curCommTimer; only PeriodTimer
		// mode uses mCurTimer.
		if(rfSlave || isCommTimer){	
			actionRepeat = TimeUtils.getWeek(curCommTimer.week, getBaseContext());
		}else{
			actionRepeat = TimeUtils.getWeek(mCurTimer.week, getBaseContext());
		}
		
		mRepeatTime.setText(actionRepeat);
		// An unused half shows the "none" string in place of two digits, e.g. on 08:05 with off
		// unused gives "08:05 " and "none :none  ".
		String offStr = getString(R.string.plug_timer_none) + " ";
		String hourStr;
		if(mOffHour == OFF_HOUR_DISABLE)
			hourStr = offStr;
		else
			hourStr = String.format("%02d", mOffHour);
		String minStr;
		if(mOffMin == OFF_MIN_DISABLE)
			minStr = offStr;
		else
			minStr = String.format("%02d", mOffMin);
		mOffTime.setText(hourStr + ":" + minStr + " ");
		
		if(mOnHour == OFF_HOUR_DISABLE)
			hourStr = offStr;
		else
			hourStr = String.format("%02d", mOnHour);
		if(mOnMin == OFF_MIN_DISABLE)
			minStr = offStr;
		else
			minStr = String.format("%02d", mOnMin);
		mOnTime.setText(hourStr + ":" + minStr + " ");
	}
	
	/**
	 * Shows the picker for the expanded side, hides the other, swaps the arrow icon and gives the
	 * expanded arrow a 4dp left margin; NONE collapses both and shows mPad1 instead.
	 */
	private void setExpandEffect() {
		RelativeLayout.LayoutParams lp;
		
		switch(wheelExpandIndex) {
		case WHEEL_EXPAND_NONE:
			mOnPadTop.setVisibility(View.GONE);
			mOnPadBottom.setVisibility(View.GONE);
			mOnSelectorLayout.setVisibility(View.GONE);
			mOnLine.setVisibility(View.GONE);
			mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			lp = (RelativeLayout.LayoutParams) mOnImage.getLayoutParams();
			lp.leftMargin = 0;
			mOnImage.setLayoutParams(lp);
			
			mOffPadTop.setVisibility(View.GONE);
			mOffPadBottom.setVisibility(View.GONE);
			mOffSelectorLayout.setVisibility(View.GONE);
			mOffLine.setVisibility(View.GONE);
			mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			lp = (RelativeLayout.LayoutParams) mOffImage.getLayoutParams();
			lp.leftMargin = 0;
			mOffImage.setLayoutParams(lp);
			
			mPad1.setVisibility(View.VISIBLE);
			break;
		case WHEEL_EXPAND_FIRST:
			mOnPadTop.setVisibility(View.VISIBLE);
			mOnPadBottom.setVisibility(View.VISIBLE);
			mOnSelectorLayout.setVisibility(View.VISIBLE);
			mOnLine.setVisibility(View.VISIBLE);
			mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			lp = (RelativeLayout.LayoutParams) mOnImage.getLayoutParams();
			lp.leftMargin = ScreenUtil.dp2px(this, 4.0f);
			mOnImage.setLayoutParams(lp);
			
			// Opening a section moves its wheels to the current field values, so the picker starts
			// at what the label shows.
			mOnHourWheel.setCurrentItem(mOnHour);
			mOnMinWheel.setCurrentItem(mOnMin);
			
			mOffPadTop.setVisibility(View.GONE);
			mOffPadBottom.setVisibility(View.GONE);
			mOffSelectorLayout.setVisibility(View.GONE);
			mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			lp = (RelativeLayout.LayoutParams) mOffImage.getLayoutParams();
			lp.leftMargin = 0;
			mOffImage.setLayoutParams(lp);
			mOffLine.setVisibility(View.GONE);
			
			mPad1.setVisibility(View.GONE);
			//调整wheel高度,显示居中
			if (!isOnWheelAjusted) {
				adjustWheelSize(mOnHourWheel);
				adjustWheelSize(mOnMinWheel);
				isOnWheelAjusted = true;
			}
			break;
		case WHEEL_EXPAND_SECOND:
			mOnPadTop.setVisibility(View.GONE);
			mOnPadBottom.setVisibility(View.GONE);
			mOnSelectorLayout.setVisibility(View.GONE);
			mOnLine.setVisibility(View.GONE);
			mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			lp = (RelativeLayout.LayoutParams) mOnImage.getLayoutParams();
			lp.leftMargin = 0;
			mOnImage.setLayoutParams(lp);
			
			mOffPadTop.setVisibility(View.VISIBLE);
			mOffPadBottom.setVisibility(View.VISIBLE);
			mOffSelectorLayout.setVisibility(View.VISIBLE);
			mOffLine.setVisibility(View.VISIBLE);
			mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			lp = (RelativeLayout.LayoutParams) mOffImage.getLayoutParams();
			lp.leftMargin = ScreenUtil.dp2px(this, 4.0f);
			mOffImage.setLayoutParams(lp);
			
			mOffHourWheel.setCurrentItem(mOffHour);
			mOffMinWheel.setCurrentItem(mOffMin);
			
			mPad1.setVisibility(View.GONE);
			//调整wheel高度，显示居中
			if (!isOffWheelAjusted) {
				adjustWheelSize(mOffHourWheel);
				adjustWheelSize(mOffMinWheel);
				isOffWheelAjusted = true;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();

		mOnTitleBarGroup = (ViewGroup) findViewById(R.id.period_timer_on_layout);
		mOnTitle = (TextView) findViewById(R.id.period_timer_on_title);
		mOnTime = (TextView) findViewById(R.id.period_timer_on_content);
		mOnLine = findViewById(R.id.period_timer_on_line);
		mOnPadTop = (LinearLayout) findViewById(R.id.period_timer_on_padtop);
		mOnPadBottom = (LinearLayout) findViewById(R.id.period_timer_on_padbottom);
		mOnSelectorLayout = (LinearLayout) findViewById(R.id.period_timer_selector_on);
		mOnImage = (ImageView) findViewById(R.id.period_timer_on_img);
		mOnHourWheel = (WheelView) findViewById(R.id.period_timer_hour_on);
		mOnMinWheel = (WheelView) findViewById(R.id.period_timer_min_on);
		
		mOffTitleBarGroup = (ViewGroup) findViewById(R.id.period_timer_off_layout);
		mOffTitle = (TextView) findViewById(R.id.period_timer_off_title);
		mOffTime = (TextView) findViewById(R.id.period_timer_off_content);
		mOffLine = findViewById(R.id.period_timer_off_line);
		mOffPadTop = (LinearLayout) findViewById(R.id.period_timer_off_padtop);
		mOffPadBottom = (LinearLayout) findViewById(R.id.period_timer_off_padbottom);
		mOffSelectorLayout = (LinearLayout) findViewById(R.id.period_timer_selector_off);
		mOffImage = (ImageView) findViewById(R.id.period_timer_off_img);
		mOffHourWheel = (WheelView) findViewById(R.id.period_timer_hour_off);
		mOffMinWheel = (WheelView) findViewById(R.id.period_timer_min_off);
		
		weekLayout = (RelativeLayout)findViewById(R.id.period_repeat_layout);
		RepeatTopPad = findViewById(R.id.repeat_top_pad);
		mPad1 = (LinearLayout) findViewById(R.id.period_timer_pad1);
		mRepeatTime = (TextView) findViewById(R.id.period_timer_repeat_content);
		mBtnSave = (Button) findViewById(R.id.period_timer_btn_save);
		AppStyleManager.setTextColorStyle(this, mOnTime, mOffTime, mRepeatTime);

		setSubViewOnClickListener(mOnTitleBarGroup);
		setSubViewOnClickListener(mOffTitleBarGroup);
		setSubViewOnClickListener(findViewById(R.id.period_timer_btn_save));
		setSubViewOnClickListener(findViewById(R.id.period_repeat_layout));
		
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_FR)) {
			mRepeatTime.setHint("");
		}
	}

	/**
	 * Posts a scroll of 1000 to the wheel's own queue, so it runs on the UI thread after the
	 * current layout changes rather than during them.
	 */
	private void adjustWheelSize(final WheelView wheelView) {
	    wheelView.post(new Runnable() {
            
            @Override
            public void run() {
                wheelView.scroll(0, 1000);
            }
        });
	}
	/**
	 * Routes clicks from the views registered in initSubView by their id; other ids and a null
	 * view do nothing.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v != null) {
			int id = v.getId();
			if(id == R.id.period_timer_on_layout) {
				onClickOnLayout(v);
			} else if(id == R.id.period_timer_off_layout) {
				onClickOffLayout(v);
			} else if(id == R.id.period_timer_btn_save) {
				onClickSaveBtn(v);
			} else if(id == R.id.period_repeat_layout) {
				onClickRepeat(v);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters all four wheels and drops the handler so no wheel posts to it after the
		// screen is gone; the null check covers the case where onCreate stopped before the views
		// were found.
		if(mOnHourWheel != null) {
			mOnHourWheel.unRegsterListener();
			mOnMinWheel.unRegsterListener();
			mOffHourWheel.unRegsterListener();
			mOffMinWheel.unRegsterListener();
		}
		
		mWheelListener = null;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extras are missing, or initData fails, doParamError has already finished the
		// activity, so no view setup follows.
		if(getIntentData()) {
			setContentView(R.layout.period_timer_edit);
			AppStyleManager.setBtnClickSelectorStyle(this, mBtnSave);
			if(initData()) {
				initView();
				refreshView();
			} 
		} 
	}
	
	/**
	 * Shows a parameter error, returns RESULT_CANCELED to the caller and closes the screen.
	 */
	private void doParamError() {
		AlertToast.showAlert(this, getString(R.string.error_param));
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Linear search for the first period timer whose id matches; returns null when the list is
	 * null or nothing matches.
	 */
	private PeriodTimer findTimerById(int handId) {
		if(mPeriodTimers!=null) {
			for(PeriodTimer mc: mPeriodTimers) {
				if(handId==mc.id) {
					return mc;
				}
			}
		}
		
		return null;
	}
	
/**
 * Same lookup over the comm timer list, returning null when the list is null or the id is absent.
 */
private CommTimer findCommTimerById(int handId) {
		if(commTimers!=null) {
			for(CommTimer mc: commTimers) {
				if(handId==mc.id) {
					return mc;
				}
			}
		
		}
		return null;
	}

	/**
	 * Resolves the timer to edit or creates one, and seeds mOnHour/mOnMin/mOffHour/mOffMin from
	 * it; returns false after calling doParamError when the device, its type, its timer API or the
	 * timer id cannot be found.
	 */
	private boolean initData() {
	
		DevInfo dev = null;
		if(rfSlave==false && isCommTimer==false) {
			// Phone users look the device up by handle directly; other users go through the user's
			// master device.
			if(isPhoneUser) {
				dev = CLib.DevLookup(mHandle);
			} else {
				UserInfo user = UserManager.sharedUserManager().findUserByHandle(mHandle);
				if(user != null) {
					dev = user.getMasterDeviceInfo();
				}
			}
			if(dev==null) {
				doParamError();
				return false;
			}

			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if(wuDev==null){
				doParamError();
				return false;
			}
			// Remembered so initView hides the repeat row and the save step writes a fixed week.
			if (wuDev instanceof HtchpDev) {
				isHtchp=true;
			}
			timerObj = wuDev.getTimerApi(dev);
			if(timerObj == null){
				doParamError();
				return false;
			}

			mPeriodTimers = timerObj.getPeriodTimers();

			if(mTimerId!=0) {	//编辑情况
				mCurTimer = findTimerById(mTimerId);
				if(mCurTimer==null) {
					doParamError();
					return false;
				}
				Log.Activity.d("xxxddd onoff = "+mCurTimer.onoff);
				// A TIME_INVALID duration means a single action: onoff true fills the on side,
				// false fills the off side, and the other side is marked unused.
				if(mCurTimer.duration==TIME_INVALID) {
					if(mCurTimer.onoff) {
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
					// Off time is start plus duration, carried across the hour and wrapped at
					// midnight; e.g. 23:50 with 90 minutes gives (23 + 140/60) % 24 = 1 and 140 %
					// 60 = 20, so 01:20.
					mOffHour = (mCurTimer.hour + (mCurTimer.minute+mCurTimer.duration)/60) % 24;
					mOffMin = (mCurTimer.minute+mCurTimer.duration) % 60;
				}
			} else {
				// A new timer starts at the current time, enabled and switching on, with an off
				// time DEF_OFF_INTERVAL minutes later; e.g. 22:45 gives an off time of 23:15.
				mCurTimer = timerObj.generatePeriodTimer();
				Calendar c = Calendar.getInstance();
				mCurTimer.hour = c.get(Calendar.HOUR_OF_DAY);
				mCurTimer.minute = c.get(Calendar.MINUTE);
				mCurTimer.enable = true;
				mCurTimer.onoff = true;
				mOnHour = mCurTimer.hour;
				mOnMin = mCurTimer.minute;
				mOffHour = (mCurTimer.hour + (mCurTimer.minute+DEF_OFF_INTERVAL)/60) % 24;
				mOffMin = (mCurTimer.minute+DEF_OFF_INTERVAL) % 60;
			}

			// Single-action styles override what was loaded: the unused side is blanked and the
			// duration is set to the single-action sentinel.
			if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN) {
				mOffHour = OFF_HOUR_DISABLE;
				mOffMin = OFF_MIN_DISABLE;
				mCurTimer.duration = TIME_INVALID;
			} else if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
				mOnHour = OFF_HOUR_DISABLE;
				mOnMin = OFF_MIN_DISABLE;							
				mCurTimer.duration = TIME_INVALID;
			}
		}else{
			// RF slaves take their timer data from the Slave object; other comm devices take it
			// from the device's UDP info. Either path leaves timerInfo null when nothing is found.
			if(rfSlave){
				Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
				if(obj != null && obj.dev_info != null){
					dev = obj.dev_info;
				}
				if(obj instanceof Slave){
					Slave slave = (Slave) obj;
					timerInfo = slave.comm_timer;
				}
			}else{
				dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
				if(dev != null && dev.com_udp_info != null){
					timerInfo = dev.com_udp_info.comm_timer;
				}
			}					
			if(dev==null || timerInfo==null) {
				doParamError();
				return false;
			}
			commTimers = timerInfo.timer;
			if(mTimerId!=0) {	//编辑情况
				curCommTimer = findCommTimerById(mTimerId);
				if(curCommTimer==null) {
					doParamError();
					return false;
				}
				// Type 1 is on only, 2 is off only and 3 is on with a duration; any other type
				// leaves the fields at their initial values.
				if(curCommTimer.type == 1) {					
						mOnHour = curCommTimer.hour;
						mOnMin = curCommTimer.min;
						mOffHour = OFF_HOUR_DISABLE;
						mOffMin = OFF_MIN_DISABLE;
				} else if(curCommTimer.type == 2) {					
						mOnHour = OFF_HOUR_DISABLE;
						mOnMin = OFF_MIN_DISABLE;
						
						mOffHour = curCommTimer.hour;
						mOffMin = curCommTimer.min;
					
				} else if(curCommTimer.type == 3){
					mOnHour = curCommTimer.hour;
					mOnMin = curCommTimer.min;
					mOffHour = (curCommTimer.hour + (curCommTimer.min+curCommTimer.duration)/60) % 24;
					mOffMin = (curCommTimer.min+curCommTimer.duration) % 60;
				}
			} else {
				// A new comm timer has no repeat days and no type yet; onClickSaveBtn sets the
				// type from which sides are in use.
				curCommTimer = new CommTimer();
				Calendar c = Calendar.getInstance();
				curCommTimer.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
				curCommTimer.min = (byte) c.get(Calendar.MINUTE);
				curCommTimer.week = 0;
				curCommTimer.enable = true;
				mOnHour = curCommTimer.hour;
				mOnMin = curCommTimer.min;
				mOffHour = (curCommTimer.hour + (curCommTimer.min+DEF_OFF_INTERVAL)/60) % 24;
				mOffMin = (curCommTimer.min+DEF_OFF_INTERVAL) % 60;
			}
			if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN) {
				mOffHour = OFF_HOUR_DISABLE;
				mOffMin = OFF_MIN_DISABLE;
				// Comm timers mark a single action with a zero duration, not TIME_INVALID.
				curCommTimer.duration = 0;
			} else if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
				mOnHour = OFF_HOUR_DISABLE;
				mOnMin = OFF_MIN_DISABLE;							
				curCommTimer.duration = 0;
			}

		}

		return true;
	}
	
	/**
	 * Reads the launch extras; a missing bundle ends the screen. A handle or id that is absent
	 * defaults to 0, and id 0 means "add".
	 */
	private boolean getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle==null) {
			doParamError();
			return false;
		}
		
		mHandle = bundle.getInt("handle", 0);
		mTimerId = bundle.getInt("id", 0);
		mStyle = bundle.getInt("style");
		rfSlave = bundle.getBoolean("rfSlave", false);
		isCommTimer = bundle.getBoolean("com.timer.list.comm", false);
		return true;
	}
	
	/**
	 * Stops early when DevInfo.checkLoginType rejects the handle, or when the picked times fail
	 * checkTimeWheelIsInvalide; otherwise it writes the fields into the timer and sends it.
	 */
	private void onClickSaveBtn(View v) {
		if(!DevInfo.checkLoginType(mHandle, this, getBaseContext())) {
			return;
		}
		
		if(checkTimeWheelIsInvalide()) {
			String open = mCurTimer != null ? mCurTimer.getOnDesc(this).trim() : mOnTitle.getText().toString().trim();
			String close = mCurTimer != null ? mCurTimer.getOffDesc(this).trim() : mOffTitle.getText().toString().trim();
			// The localized warning has X and Y placeholders that are replaced with the on and off
			// labels.
			String warnning = getString(R.string.select_on_or_off_time).replace("X", open).replace("Y", close);
			AlertToast.showAlert(this, warnning);
			return;
		}		
		int duration = 0;
		// Off side unused means on only: comm timers get type 1, and period timers get onoff true
		// with the single-action duration.
		if(mOffHour == OFF_HOUR_DISABLE || mOffMin == OFF_MIN_DISABLE) {
			if(rfSlave || isCommTimer){
				curCommTimer.hour = (byte) mOnHour;
				curCommTimer.min = (byte) mOnMin;
				curCommTimer.type = 1;
			}else{
				mCurTimer.onoff = true;
				duration = TIME_INVALID;
				mCurTimer.hour = mOnHour;
				mCurTimer.minute = mOnMin;
			}
			
		} else if(mOnHour == OFF_HOUR_DISABLE || mOnMin == OFF_MIN_DISABLE) {
			if(rfSlave || isCommTimer){
				curCommTimer.hour = (byte) mOffHour;
				curCommTimer.min = (byte) mOffMin;
				curCommTimer.type = 2;
			}else{
				duration = TIME_INVALID;
				mCurTimer.onoff = false;
				mCurTimer.hour = mOffHour;
				mCurTimer.minute = mOffMin;
			}
		} else {
			// Both sides set: duration is minutes from on to off, adding a day when off is
			// earlier; e.g. on 23:00 (1380) and off 01:30 (90) gives 90 + 1440 - 1380 = 150.
			int onTime = mOnHour*60 + mOnMin;
			int offTime = mOffHour*60 + mOffMin;
			duration = offTime-onTime;
			if(duration<0) {
				duration = (offTime+24*60) - onTime;
			}
			if(rfSlave || isCommTimer){
				curCommTimer.hour = (byte) mOnHour;
				curCommTimer.min = (byte) mOnMin;
				curCommTimer.type=3;
			}else{
				mCurTimer.onoff = true;
				mCurTimer.hour = mOnHour;
				mCurTimer.minute = mOnMin;
			}
		}
		// Comm timers carry a duration only for type 3 and store 0 otherwise, while period timers
		// always take the computed value.
		if(rfSlave || isCommTimer){
			if(curCommTimer.type==3)
				curCommTimer.duration = (short) duration;
			else
				curCommTimer.duration = 0;
		}else{
			mCurTimer.duration = duration;
		}		
		
		// The week is fixed for this device type because its repeat row is hidden.
		if(isHtchp)
			mCurTimer.week = (byte)127;
		int op_ret = -1;
		Log.Activity.d("xxxddd add timer onofff = " +(mCurTimer!=null? mCurTimer.onoff : curCommTimer.type));
		if(rfSlave || isCommTimer)
			op_ret = rfSlave ? CLib.ClRfTimerSet(mHandle, curCommTimer, 0): CommUdpInfo.ClCommTimerSet(mHandle, curCommTimer);
		else
			op_ret = mCurTimer.modify(mHandle);
		// A return of 0 means success; comm modes also return the saved id, time, week and
		// duration to the caller with result code 1.
		if(op_ret==0) {
			CLib.ClRfTimerRefresh(mHandle);
			if(rfSlave || isCommTimer){
				Intent intent = new Intent();
				intent.putExtra("id", curCommTimer.id);
				intent.putExtra("hour", curCommTimer.hour);
				intent.putExtra("min", curCommTimer.min);
				intent.putExtra("week", curCommTimer.week);
				intent.putExtra("duration", curCommTimer.duration);
				setResult(1, intent);
			}else
				setResult(1);
			finish();
		} else {
			AlertToast.showAlert(PeriodTimerEditActivity.this, getString(R.string.common_fail));
		}	
	}

	/**
	 * Returns true when both sides are unused, or when either side has exactly one half at its
	 * unused value; e.g. hour 24 with minute 10 fails, while hour 24 with minute 60 is a valid
	 * unused side.
	 */
	private boolean checkTimeWheelIsInvalide() {
		boolean timerOnInvalid, timerOffInvalid, timerOnSetInvalid, timerOffSetInvalid;
		timerOnInvalid = mOnHour==OFF_HOUR_DISABLE && mOnMin==OFF_MIN_DISABLE;
		timerOnSetInvalid = (mOnHour==OFF_HOUR_DISABLE && mOnMin!=OFF_MIN_DISABLE)
						|| (mOnHour!=OFF_HOUR_DISABLE && mOnMin==OFF_MIN_DISABLE);
		timerOffInvalid = mOffHour==OFF_HOUR_DISABLE && mOffMin==OFF_MIN_DISABLE;
		timerOffSetInvalid = (mOffHour==OFF_HOUR_DISABLE && mOffMin!=OFF_MIN_DISABLE)
							|| (mOffHour!=OFF_HOUR_DISABLE && mOffMin==OFF_MIN_DISABLE);
		if((timerOnInvalid && timerOffInvalid) || timerOnSetInvalid || timerOffSetInvalid) {
			return true;
		}
		
		return false;
	}

	/**
	 * Clicking the on row toggles its picker; collapsing commits the wheels' current items to the
	 * fields before redrawing.
	 */
	private void onClickOnLayout(View v) {
		if(wheelExpandIndex==WHEEL_EXPAND_FIRST) {
			wheelExpandIndex = WHEEL_EXPAND_NONE;
			mOnHour = mOnHourWheel.getCurrentItems();
			mOnMin = mOnMinWheel.getCurrentItems();
		} else 
			wheelExpandIndex = WHEEL_EXPAND_FIRST;
		// For a new period timer whose hour is still TIME_INVALID, the start is reset to the
		// current time and the wheels are moved to it.
		if(rfSlave ==false && isCommTimer ==false){
			if(mTimerId==0 && mCurTimer.hour==TIME_INVALID) {
				Calendar c = Calendar.getInstance();
				mCurTimer.hour = c.get(Calendar.HOUR_OF_DAY);
				mCurTimer.minute = c.get(Calendar.MINUTE);
				mOnHourWheel.setCurrentItem(mCurTimer.hour);
				mOnMinWheel.setCurrentItem(mCurTimer.minute);
			}
		}else{
			if(mTimerId==0 && mOnHour==TIME_INVALID) {
				Calendar c = Calendar.getInstance();
				mCurTimer.hour = c.get(Calendar.HOUR_OF_DAY);
				mCurTimer.minute = c.get(Calendar.MINUTE);
				mOnHourWheel.setCurrentItem(mOnHour);
				mOnMinWheel.setCurrentItem(mOnMin);
			}
		}
		
		
		refreshView();	
	}

	/**
	 * Same toggle for the off row; for a new timer whose off hour is still TIME_INVALID, the off
	 * time is filled with the current time.
	 */
	private void onClickOffLayout(View v) {
		if(wheelExpandIndex==WHEEL_EXPAND_SECOND) {
			wheelExpandIndex = WHEEL_EXPAND_NONE;
			mOffHour = mOffHourWheel.getCurrentItems();
			mOffMin = mOffMinWheel.getCurrentItems();
		} else {
			wheelExpandIndex = WHEEL_EXPAND_SECOND;
		}
		if(mTimerId==0 && mOffHour==TIME_INVALID) {
			Calendar c = Calendar.getInstance();
			mOffHour = c.get(Calendar.HOUR_OF_DAY);
			mOffMin = c.get(Calendar.MINUTE);
			mOffHourWheel.setCurrentItem(mOffHour);
			mOffMinWheel.setCurrentItem(mOffMin);
		}
		
		refreshView();
	}

	/**
	 * Opens the day selector with the current week value of whichever timer object is active.
	 */
	private void onClickRepeat(View v) {
		Intent intent = new Intent(this, TimerDaySelectActivity.class);
		if(rfSlave ==false && isCommTimer ==false)
			intent.putExtra("weekRepeat", mCurTimer.week);
		else
			intent.putExtra("weekRepeat", (int)curCommTimer.week);
		startActivityForResult(intent, REPEAT_ACTIVITY_REQUEST);
	}
	
	/**
	 * The day selector's result code itself, not the data intent, carries the week value, which is
	 * stored on the active timer before the repeat text is redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REPEAT_ACTIVITY_REQUEST) {
			if(rfSlave ==false && isCommTimer ==false)
				mCurTimer.week = resultCode;
			else
				curCommTimer.week = (byte) resultCode;
			refreshView();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
