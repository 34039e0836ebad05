/*
 * Lets the user pick one heating period's target temperature and start time on scroll wheels, then
 * hands the choice back to the calling activity. Temperature, hour and minute arrive as int extras
 * and are kept twice. The original fields stay fixed, while the set* fields follow the wheels
 * through the mWheelListener handler, which also redraws the two summary texts. If any incoming
 * value falls outside 5–35, 0–23 or 0–59, the screen closes at once with RESULT_CANCELED. Save,
 * the title-bar back button and the system back key all run setSenBackData, so leaving by any of
 * them reports the current selection.
 */
package com.galmevo.tmc.telin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.BetterWheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class TeLinHeatingTimePieceEdit extends BaseActivity {
	
	public static final String ACTION_TEMP = "com.galmevo.telin_edit.temp";
	
	public static final String ACTION_HOURS = "com.galmevo.telin_edit.hours";
	
	public static final String ACTION_MINUTES = "com.galmevo.telin_edit.minutes";
	
	private TextView txtvTemp;
	
	private TextView txtvStartTime;
	
	private BetterWheelView wheelSetStartH;
	
	private BetterWheelView wheelSetStartM;
	
	private BetterWheelView wheelSetTemp;
	
	private ViewGroup wheelTempSet;
	
	private ViewGroup wheelStartTimeSet;
	
	private int temp;
	
	private int hour;
	
	private int minute;
	
	private int setTemp;
	
	private int setHour;
	
	private int setMinute;
	
	private String tempUnit;
	
	private static final int ON_HOUR_WHEEL_WHAT=1;
	private static final int ON_MIN_WHEEL_WHAT=2;
	private static final int TEMP_WHEEL_WHAT=5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getExtraData();
		// A missing key reads as 0 from the Bundle, so an absent temperature (0) fails the 5–35
		// check and the activity cancels instead of showing the editor.
		if(!isDataAlready()) {
			
			setResult(RESULT_CANCELED);
			finish();

		} else {
			
			setContentView(R.layout.activity_telin_heating_time_piece_edit);
			setTitle("温控器");

		}
	}
	
	/**
	 * True only when all three values lie inside the ranges the wheels can show; for example, a
	 * temp of 36 or a minute of 60 rejects the whole set.
	 */
	private boolean isDataAlready() {
		boolean isSucc=false;
		
		if((temp <= 35 && temp >=5)
				&& (hour <= 23 && hour >= 0)
				&& (minute <= 59 && minute >= 0)) {
			isSucc = true;
		} else {
			isSucc = false;
		}
		return isSucc;
	}

	private void getExtraData() {
		
		Bundle extra = getIntent().getExtras();
		
		temp = extra.getInt(ACTION_TEMP);
		
		hour = extra.getInt(ACTION_HOURS);
		
		minute = extra.getInt(ACTION_MINUTES);
		
		// The set* copies start equal to the originals; setSenBackData compares the two sets to
		// decide whether anything changed.
		setTemp = temp;
		
		setHour = hour;
		
		setMinute = minute;
	
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		txtvTemp = (TextView)findViewById(R.id.txtv_temp_set);
		
		txtvStartTime = (TextView)findViewById(R.id.txtv_start_set);
		
		txtvTemp.setTextColor(main_color);
		
		txtvStartTime.setTextColor(main_color);
		
		wheelTempSet = (ViewGroup)findViewById(R.id.telin_time_temp_set);
		
		wheelStartTimeSet = (ViewGroup)findViewById(R.id.telin_time_start);
		
		// 温度滚轮
		wheelSetTemp = (BetterWheelView) findViewById(R.id.wheel_temp);
		wheelSetTemp.SetTimerWheel(-1);
		wheelSetTemp.setAdapter(getTempAdapter());
		wheelSetTemp.setCyclic(false);
		wheelSetTemp.regsterListener(mWheelListener, TEMP_WHEEL_WHAT);
		// The temperature wheel's first item is 5, so the item index is the value minus 5: a temp
		// of 20 selects item 15, and the handler adds the 5 back.
		wheelSetTemp.setCurrentItem((setTemp - 5));
		// 小时滚轮
		wheelSetStartH = (BetterWheelView) findViewById(R.id.wheel_timer_hour_on);
		wheelSetStartH.SetTimerWheel(0);
		wheelSetStartH.setAdapter(getHourAdapter());
		wheelSetStartH.setCyclic(true);
		wheelSetStartH.regsterListener(mWheelListener, ON_HOUR_WHEEL_WHAT);
		// The hour and minute wheels start at 0, so item index and value coincide and no offset is
		// needed.
		wheelSetStartH.setCurrentItem(setHour);
		// 分钟滚轮
		wheelSetStartM = (BetterWheelView) findViewById(R.id.wheel_timer_min_on);
		wheelSetStartM.SetTimerWheel(1);
		wheelSetStartM.setAdapter(getMinAdapter());
		wheelSetStartM.setCyclic(true);
		wheelSetStartM.regsterListener(mWheelListener, ON_MIN_WHEEL_WHAT);
		wheelSetStartM.setCurrentItem(setMinute);
		
		setSubViewOnClickListener(findViewById(R.id.btn_save));
		
		findViewById(R.id.btn_save).setBackgroundColor(main_color);
		
		setSubViewOnClickListener(findViewById(R.id.rel_temp_set));
		
		setSubViewOnClickListener(findViewById(R.id.rel_start_set));
		
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		int id=v.getId();
		
		// Save records the result before finishing; the back paths below do the same, so every
		// exit reports the selection.
		if(id == R.id.btn_save) {
			
			setSenBackData();
			
			finish();
			
		} else if(id == R.id.rel_temp_set) {
			
			// The two wheel panels are mutually exclusive: tapping one row shows its panel and
			// always hides the other.
			if(wheelTempSet.getVisibility() == View.GONE) {
				wheelTempSet.setVisibility(View.VISIBLE);
			}
			
			wheelStartTimeSet.setVisibility(View.GONE);
			
		} else if(id == R.id.rel_start_set) {
			
			if(wheelStartTimeSet.getVisibility() == View.GONE) {
				wheelStartTimeSet.setVisibility(View.VISIBLE);
			}
			
			wheelTempSet.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The unit string is read on every start, so a unit change made elsewhere shows up when
		// returning to this screen.
		tempUnit = MyUtils.getTempUintString(this);
		
		refreshTemp();
		
		refreshStart();
	}
	
	@Override
	protected void onBackBtnClick() {
		setSenBackData();
		super.onBackBtnClick();
	}



	@Override
	public void onBackPressed() {
		setSenBackData();
		super.onBackPressed();
	}

	/**
	 * Unchanged values yield RESULT_CANCELED with no data, so the caller keeps its copy as is. Any
	 * difference returns RESULT_OK with all three extras, including the ones that were not edited.
	 */
	private void setSenBackData() {
		
		if(temp == setTemp && hour == setHour && minute == setMinute) {
			setResult(RESULT_CANCELED);
		} else {

			Intent intent = new Intent();
			intent.putExtra(ACTION_TEMP, setTemp);
			intent.putExtra(ACTION_HOURS, setHour);
			intent.putExtra(ACTION_MINUTES, setMinute);
			
			setResult(RESULT_OK, intent);
		}
	}

	private void refreshTemp() {
		txtvTemp.setText((new StringBuilder(String.valueOf(setTemp)).append(tempUnit).toString()));
	}
	
	private void refreshStart() {
		txtvStartTime.setText(TimeUtils.formatTime(setHour, setMinute));
	}
	
	private NumericWheelAdapter getHourAdapter() {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(0, 23, "%02d");
		return numericWheelAdapter;
	}

	private NumericWheelAdapter getMinAdapter() {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(0, 59, "%02d");;
		return numericWheelAdapter;
	}
	
	private NumericWheelAdapter getTempAdapter() {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 5, 35, 31);
		return numericWheelAdapter;
	}

	/**
	 * Receives wheel changes. msg.what identifies the wheel by the code given to regsterListener,
	 * and msg.arg1 carries the selected item index. Returning false for an unknown code lets
	 * Handler fall back to its own handleMessage.
	 */
	private Handler mWheelListener = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ON_HOUR_WHEEL_WHAT:
				setHour = msg.arg1;
				refreshStart();
				break;
			case ON_MIN_WHEEL_WHAT:
				setMinute = msg.arg1;
				refreshStart();
				break;
			case TEMP_WHEEL_WHAT:
				// Undoes the offset applied in initSubView, so item 0 maps back to 5 and item 30
				// to 35.
				setTemp = msg.arg1+5;
				refreshTemp();
				break;
			default:
				return false;
			}
			return true;
		}
	});

}
