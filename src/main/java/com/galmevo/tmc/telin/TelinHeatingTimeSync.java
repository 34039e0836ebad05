/*
 * Shows the phone's clock and an estimate of the thermostat's clock side by side, both ticking
 * once a second, and offers a manual sync button and an auto-sync toggle. The device object comes
 * from MyUtils.getDevByHandle for the handle extra. refreshUI reads its auto-sync flag and derives
 * the device clock from the device's last reported time. SecondTimer fires on a background Timer
 * thread and posts an empty message to mHandler, which writes both times to the screen and
 * advances each Date by one second. Device callbacks with event 4 for this handle reload the
 * object and recompute the device clock.
 */
package com.galmevo.tmc.telin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class TelinHeatingTimeSync extends BaseActivity {
	
	private static final String TIME_FORMAT = "HH:mm:ss";
	
	private TextView txtvPhoneSyncTime;
	
	private TextView txtvAutoSyncTime;
	
	private Button btnSetHandleSync;
	
	private View viewSetAutoSync;
	
	private View viewCheck;
	
	private TeLinHeating teLinHeating;
	
	private int handle;
	
	/**
	 * Phone time shown on screen; it is set when the timer starts in onResume and then advanced
	 * locally by one second per tick.
	 */
	private Date datePhone;
	
	/**
	 * Estimated device time; it stays null until the device reports valid data, and the screen
	 * shows a placeholder text meanwhile.
	 */
	private Date dateDev;
	
	private SecondTimer secondTimer;
	
	private SimpleDateFormat timeFormat;
	
	private int btnPressedColor;
	private int btnNormalColor;
	private int btnFbdColor;
	private int btnWhite;
	
	private int cornerSize;
	
	private int strokeSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getExtraData();
		
		initResData();
		
		refreshData();
		
		setContentView(R.layout.activity_telin_heating_time_sync);
		
		refreshUI();
		
		setTitle("时钟同步");
		
		secondTimer = new SecondTimer(mHandler);
		
		timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Asks the device to report its current time; the estimate is recomputed by refreshUI when
		// CallbackHandler receives event 4 for this handle.
		refreshDevTime();
	}

	private void getExtraData() {
		
		Bundle extra = getIntent().getExtras();
		
		handle = extra.getInt("handle");
	}
	
	private void initResData() {
		Resources res = getResources();
		btnFbdColor = res.getColor(R.color.read_gray);
		btnWhite = res.getColor(R.color.smoke_white);
		btnPressedColor = res.getColor(R.color.main_color);
		btnNormalColor = res.getColor(R.color.main_color);
		
		// The corner radius is half the control_main dimension, in pixels.
		cornerSize = res.getDimensionPixelSize(R.dimen.control_main)/2;
		// One density-independent pixel converted to physical pixels: a density of 2.0 gives a 2
		// px stroke, and the cast drops any fraction.
		strokeSize = (int) (1.0f *res.getDisplayMetrics().density);
		
	}
	
	private void refreshData() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != dev && null != dev.com_udp_info) {
			teLinHeating = (TeLinHeating)dev.com_udp_info.device_info;
		} 
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		
		txtvPhoneSyncTime = (TextView)findViewById(R.id.txtv_phone_sync);
		
		txtvAutoSyncTime = (TextView)findViewById(R.id.txtv_auto_sync);
		
		btnSetHandleSync = (Button)findViewById(R.id.btn_telin_handl_sync);
		
		viewSetAutoSync = findViewById(R.id.lil_telin_check_box);
		
		viewCheck = findViewById(R.id.imgv_telin_check_box);
		
		Drawable fbdDrawable = ViewUtils.buildShapeStrokeDrawable(btnFbdColor, btnWhite, strokeSize, cornerSize);
		Drawable pressedDrawable = ViewUtils.buildShapeStrokeDrawable(btnPressedColor, btnPressedColor, strokeSize, cornerSize);
		Drawable normalDrawable = ViewUtils.buildShapeStrokeDrawable(btnNormalColor, btnWhite, strokeSize, cornerSize);
		
		btnSetHandleSync.setBackgroundDrawable(ViewUtils.buildStateListDrawable(fbdDrawable, null, pressedDrawable, normalDrawable));
		btnSetHandleSync.setTextColor(ViewUtils.buildColorStateListDrawable(btnFbdColor, btnWhite, btnWhite, btnNormalColor));
		
		setSubViewOnClickListener(btnSetHandleSync);
		
		setSubViewOnClickListener(viewSetAutoSync);
		
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		int viewId = v.getId();
		
		if(viewId == R.id.btn_telin_handl_sync) {
			
			sendHandleSyncCmd();
			
		} else if(viewId == R.id.lil_telin_check_box) {
			
			// The checkbox flips before the command is sent; sendAutoSyncCmd flips it back if the
			// device call returns an error.
			viewCheck.setSelected(!viewCheck.isSelected());
			
			sendAutoSyncCmd(viewCheck.isSelected());
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Only a stopped timer restarts, so resuming while it runs does not reset the phone clock
		// to the current time.
		if(!secondTimer.isRunning()) {
			
			datePhone = new Date(System.currentTimeMillis());
			
			secondTimer.startSecondTimer();
		}
	}
	
	private void refreshUI() {
		if(null != teLinHeating) {
			viewCheck.setSelected(teLinHeating.is_auto_sync);
			
			initDevTimer();
		}
	}
	
	private void refreshDevTime() {
		if(null != teLinHeating) {
			teLinHeating.ctrlRefreshDevTime(handle);
		}
	}
	
	private void initDevTimer() {
		if(null != teLinHeating 
				&& teLinHeating.is_data_valid) {
			
			int phoneUTC = (int) (System.currentTimeMillis()/1000);
			
			// Adds the seconds elapsed on the phone since the last report to the device's reported
			// time: dev_time 1000, local_update_time 5000 and a current phone time of 5030 give
			// 1030.
			int devUTC = teLinHeating.dev_time + phoneUTC - teLinHeating.local_update_time;
			
			// Multiplying by 1000L makes the product a long; an int product would overflow for
			// values above about 2.1 million seconds.
			dateDev = new Date(devUTC*1000L);
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels the Timer so no further ticks are scheduled once the activity is destroyed.
		secondTimer.stop();
	}

	private void sendHandleSyncCmd() {
		if(null != teLinHeating) {
			int ret = teLinHeating.ctrlSync(handle);
			if(0 != ret) {
				CLib.showRSErro(this, ret);
			} else {
				AlertToast.showAlert(this, "同步成功");
			}
		}
	}
	
	private void sendAutoSyncCmd(boolean isAutoSync) {
		if(null != teLinHeating) {
			// The new value is written into the device object before ctrlAutoSync is called. A
			// non-zero return restores both the flag and the checkbox.
			teLinHeating.is_auto_sync = isAutoSync;
			
			int ret = teLinHeating.ctrlAutoSync(handle);
			
			if(0 != ret) {
				teLinHeating.is_auto_sync = !isAutoSync;
				CLib.showRSErro(this, ret);
				viewCheck.setSelected(!viewCheck.isSelected());
			}
		}
	}
	
	@Override
	protected void CallbackHandler(int msg, int para, int datalen) {
		super.CallbackHandler(msg, para, datalen);
		// Callbacks for other devices are ignored.
		if(para == handle) {
			switch(msg) {
			case 4:
				
				refreshData();
				
				refreshUI();
				break;
			}
		}
	}

	/**
	 * Runs a one-second tick on a java.util.Timer thread and counts ticks in an AtomicInteger, so
	 * the count can be changed on that thread and read from another.
	 */
	class SecondTimer {
		private Timer mTimer;
		private TimerTask mTask;
		
		private Handler handler;
		
		private AtomicInteger atomicInteger;

		private boolean isRunning;

		public SecondTimer(Handler handler) {
			this.handler = handler;
			atomicInteger = new AtomicInteger();
			atomicInteger.set(0);
		}

		/**
		 * A cancelled Timer cannot be reused and a TimerTask can be scheduled only once, so both
		 * are rebuilt here. The schedule starts with no delay and repeats every 1000 ms.
		 */
		public void startSecondTimer() {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				mTask = null;
			}
			mTimer = new Timer();
			if (mTask == null) {
				mTask = new TimerTask() {
					@Override
					public void run() {
						atomicInteger.incrementAndGet();

						handler.sendEmptyMessage(0);
					}
				};
			}
			mTimer.schedule(mTask, 0, 1000);
			isRunning = true;
		}

		public void stop() {
			pause();
			atomicInteger.set(0);
		}

		/**
		 * Stops ticking but keeps the count; stop also zeroes the count.
		 */
		public void pause() {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				mTask = null;
			}
			isRunning = false;
		}

		public void reset() {
			atomicInteger.set(0);
		}

		public int getSecondTime() {
			return atomicInteger.get();
		}

		public boolean isRunning() {
			return isRunning;
		}
	}
	
	/**
	 * Built in a field initializer, so it binds to the looper of the thread constructing the
	 * activity; messages from the timer thread are therefore handled where the TextViews may be
	 * touched.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			if(null != datePhone) {
				
				// Displays the current value first and then advances it, so the first tick shows
				// the time captured in onResume.
				txtvPhoneSyncTime.setText(timeFormat.format(datePhone));
				
				datePhone.setTime(datePhone.getTime()+1000);
				
			}
			
			if(null != dateDev) {
				
				txtvAutoSyncTime.setText(timeFormat.format(dateDev));
				
				dateDev.setTime(dateDev.getTime()+1000);
				
			} else {
				
				txtvAutoSyncTime.setText("获取中...");
			}
			
			return true;
		}
	});
}
