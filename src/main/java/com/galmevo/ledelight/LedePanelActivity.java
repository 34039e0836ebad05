/*
 * Shows a control panel for one lamp, selected by the "handle" extra, and turns panel gestures
 * into edits on the device's LedeLampInfo that are sent with LEDECtrState. Intermediate slider and
 * colour edits are limited by sendSpace, but finished gestures always go through. Each send that
 * returns 0 increments controlCounter and sets isLocalRefreshEvent, which stops incoming status
 * from overwriting the user's edits. Callbacks 1297 and 1298 decrement the counter; once it
 * reaches zero, a delayed runnable re-enables sync. Callback 4 redraws the panel from lampInfo
 * through refreshUI.
 */
package com.galmevo.ledelight;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * LED面板界面
 * 
 */
public class LedePanelActivity extends BaseActivity {
	// 全局灯亮度，以便和其他面板界面达到同步
	public static int globleLightValues = 255;
	/**
	 * Number of unacknowledged sends at which controlClick shows the progress dialog.
	 */
	private static final int MAX_HANDLING_MSG = 50;
	/**
	 * Send spacing used when initDevInfo sees is_lan_connect == 1; the 1000 value below is the
	 * default otherwise.
	 */
	public static final int SEND_CTRL_SIGN_SPACE_LANDEV = 100;
	public static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 1000;
	private static final int CLICK_CTRL_SPACE = 300;

	/**
	 * Passed to AppTimerManager.appearInTime to limit unfinished slider and colour sends;
	 * initDevInfo can only lower it to the LAN value.
	 */
	private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;

	/** 灯界面刷新时间 */
	private int refreshDelaySpace = 2000;

	/**
	 * Defaults to 0 when the extra is absent; compared with obj_handle in CallbackHandler.
	 */
	private int handle;
	private DevInfo devInfo = null;
	private LedeLampInfo lampInfo = null;
	/**
	 * Copy of lampInfo.onoff taken at creation and in refreshUI; onClickSwitch sends its negation.
	 */
	private boolean isOffline = false;
	private CustomProgressBarDialog cpBarDialog;

	/**
	 * Set while a power toggle is in flight; brightness, colour and mode input is ignored until
	 * switchLineState clears it.
	 */
	private boolean isSwitchCliked = false;
	/**
	 * Set by controlClick and cleared only by refreshRunable; while set, refreshUI skips the
	 * style, colour and brightness resync.
	 */
	private boolean isLocalRefreshEvent = false;
	/**
	 * 控制计数器<br>
	 * 达到上限时显示进度对话框
	 */
	private int controlCounter = 0;

	private SoundUtls soundUtls;

	private LightPanelView lightPanelView;

	/**
	 * Created on the UI thread; onDestroy removes every pending runnable so none fires after the
	 * activity is gone.
	 */
	private Handler delayRefreshHandler;

	/** 刷新UI的Runnable，避免重复产生 */
	private Runnable refreshRunable;

	/** 关闭对话框的run */
	private Runnable dismissRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is static and shared with other panels, so each new panel starts from 255.
		globleLightValues = 255;

		lightPanelView = new LightPanelView(this);
		setTabImmerseStyle(true);
		setContentView(lightPanelView);
		setStatusErrFullScreenEnabled(true);

		soundUtls = new SoundUtls();
		soundUtls.initLedeSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle", 0);
		setTitleVisibility(bundle.getBoolean("ShowTitle", true));
		delayRefreshHandler = new Handler();
		initViewClickListener();

		// Posted by onclickEvent once no sends are outstanding; it fires refreshDelaySpace (2000
		// ms) later and lets status callbacks redraw the panel again.
		this.refreshRunable = new Runnable() {

			@Override
			public void run() {
				isLocalRefreshEvent = false;
				globleLightValues = 255;
			}
		};

		this.dismissRunnable = new Runnable() {

			@Override
			public void run() {
				dismissProcessBarDialog();
			}

		};

		// 初始化设备相关的显示样式
		if (initDevInfo()) {
			// Must be copied before initPanelViewType, which passes it to setPowerStatus.
			isOffline = lampInfo.onoff;
			initPanelViewType();
			setErrStausClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("lampInfo is null, handle=" + handle);
			finish();
		}
	}

	/**
	 * 初始化{@link LightPanelView}
	 */
	private void initPanelViewType() {
		// TODO 目前依旧用的是RF_light的icon
		Drawable lmodw = getResources().getDrawable(R.drawable.rf_light_value);
		lightPanelView.setLeftModeDrawable(lmodw);
		lightPanelView.isLeftNotAlwaysEnable = true;
		lightPanelView.supportExtraMode = 3;
		lightPanelView.setQuickCtrlDesc("20%", "50%", "100%");
		if (lampInfo != null) {
			lightPanelView.setPowerStatus(isOffline);
			lightPanelView.setLightValue(lampInfo.l);
			lightPanelView.setRgbValue(lampInfo.rgb());

			// Same mapping refreshUI uses, where any non-zero action shows style 3.
			if (lampInfo.action == 1) {
				lightPanelView.setModeStatus(3);
			}
		}
		// 调用原子刷新
		lightPanelView.postRefreshView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (soundUtls != null)
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Device info is fetched again because it can change while paused; the full refresh still
		// yields to a pending local refresh.
		if (initDevInfo()) {
			refreshUI(true);
			checkStatus(0, handle, devInfo);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (delayRefreshHandler != null) {
			delayRefreshHandler.removeCallbacksAndMessages(null);
		}
		dismissProcessBarDialog();
		globleLightValues = 255;
		if (soundUtls != null) {
			soundUtls.release();
		}
	}

	/**
	 * 电源开关点击
	 */
	private void onClickSwitch() {
		if (lampInfo != null) {
			// The toggle is based on the last synced state, not the live field, and is sent
			// directly. It therefore leaves controlCounter unchanged and shows no error on
			// failure.
			lampInfo.onoff = !isOffline;
			isSwitchCliked = true;
			lampInfo.LEDECtrState(handle);
		}
		soundUtls.playSound(1);
	}

	/**
	 * 事件点击/值改变监听器
	 */
	private void initViewClickListener() {
		lightPanelView.setPanelClickListener(new LightPanelView.LightPanelClickListener() {
			@Override
			public void onLightValueChange(LightPanelView panelView, int value,
					boolean isFinished) {
				if (!isSwitchCliked) {
					globleLightValues = value;
					setLightValues(value, isFinished);
					soundUtls.playSound(2);
				}
			}

			@Override
			public void onClickSwitchPanel(LightPanelView panelView,
					int panelStyle) {
				// 只有当开启时，才进行模式转换
				if (lampInfo != null && lampInfo.onoff && !isSwitchCliked) {
					switchPanelStyle(panelStyle);
					if (panelStyle == 1) {
						// 获取的是当前控件中的颜色值
						lampInfo.setValues(panelView.getRgbValue(),
								lampInfo.l, 0, 0, 0);
						sendCmd();
					} else if (panelStyle == 3) {
						// 重置颜色隐藏显示
						panelView.setInnerProgressVisible(true);
						lampInfo.setValues(panelView.getRgbValue(),
								lampInfo.l, 0, 0, 1);
						sendCmd();
					}
				}
			}

			@Override
			public void onClickPower(LightPanelView panelView, int onoff) {
				// 防止多次点击控制
				if (!AppTimerManager.clickInTime(CLICK_CTRL_SPACE)) {
					onClickSwitch();
				}
			}

			@Override
			public void onClickLightMode(LightPanelView panelView, int mode) {
				// 预设计件置位
				panelView.setColourTempValueSelected(mode);
				int value = panelView.getLightValueScale(mode);
				// A result of 0 leaves the brightness untouched, so only the selection changes; a
				// non-zero preset bypasses the throttle.
				if (value != 0) {
					setLightValues(value, true);
					panelView.setLightValue(value);
				}
			}

			@Override
			public void onCtrlRGBColor(LightPanelView panelView, int color,
					boolean isFinished) {
				if (!isSwitchCliked && lampInfo != null
						&& (isFinished || !AppTimerManager.appearInTime(sendSpace))) {
					setLedeValues(Color.red(color), Color.green(color),
							Color.blue(color), lampInfo.l, 0, 0);
					sendCmd();
				}
			}

			@Override
			public void onChangeCtrlColdValue(LightPanelView panelView,
					int value, boolean isFinished) {
				// Only plays a sound; the value is never sent.
				if (lampInfo != null) {
					soundUtls.playSound(1);
				}
			}

			@Override
			public void onClickPowerLeft(LightPanelView panelView) {
				// 切换颜色隐藏与显示
				panelView.setInnerProgressOpposed();
			}
		});
	}

	/**
	 * 切换控件模式 用于方法重用
	 * 
	 * @param panelStyle
	 *            需要切换的模式
	 */
	private void switchPanelStyle(int panelStyle) {
		// 切换到指定模式
		lightPanelView.setModeStatus(panelStyle);
		lightPanelView.refreshView();
	}

	private void setLightValues(int process, boolean isForceSetting) {
		// 避免发送过度，在setValue前加判断是否允许发送
		if (isForceSetting || !AppTimerManager.appearInTime(sendSpace)) {
			// 如果和原先亮度不一样，才认为是true
			if (lampInfo != null && lampInfo.l != process) {
				// Only l changes; colour, cold and action are kept. If a finished drag ends on the
				// value already sent, nothing is sent.
				setLedeValues(lampInfo.r, lampInfo.g, lampInfo.b, process,
						lampInfo.cold, lampInfo.action);
				sendCmd();
			}
		}
	}

	/**
	 * 设置LedeLampInfo信息
	 * 
	 */
	private void setLedeValues(int r, int g, int b, int l, int cold, int action) {
		lampInfo.r = r;
		lampInfo.g = g;
		lampInfo.b = b;
		lampInfo.l = l;
		lampInfo.cold = cold;
		lampInfo.action = action;
		// Every local edit clears modeId.
		lampInfo.modeId = 0;
	}

	private void sendCmd() {
		// Only a zero return is counted; failed sends leave the counter and the sync flag
		// untouched.
		int ret = lampInfo.LEDECtrState(handle);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		} else {
			controlClick();
		}
	}

	private boolean initDevInfo() {
		// lampInfo is never cleared here, so the result stays true after an earlier successful
		// lookup even if this one finds nothing.
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null) {
			if (devInfo.com_udp_info.device_info != null
					&& (devInfo.com_udp_info.device_info instanceof LedeLampInfo))
				lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
			if (devInfo.com_udp_info.is_lan_connect == 1) {
				sendSpace = SEND_CTRL_SIGN_SPACE_LANDEV;
			}
		}
		return lampInfo != null;
	}

	/**
	 * 刷新UI界面
	 * 
	 * @param isAllRefresh
	 *            true 整体刷新，状态、颜色、亮度都同步 <br/>
	 *            false 局部刷新，仅仅刷新电源开关、亮度<br />
	 *            当控制计数器大于0屏蔽同步<br/>
	 */
	private void refreshUI(boolean isAllRefresh) {
		if (lampInfo != null && !isLocalRefreshEvent) {
			if (isAllRefresh || controlCounter < 1) {
				// 注意刷新顺序，清除和计数都要在刷新model前
				cleanClickControl();
				if (lampInfo.action == 0) {
					// 切换为颜色模式
					switchPanelStyle(1);
					lightPanelView.setRgbValue(lampInfo.rgb());
				} else {
					// 切换为温度控件
					switchPanelStyle(3);
				}
			}
			// 固定刷新亮度
			lightPanelView.setLightValue(lampInfo.l);
			// The brightness and power state are refreshed even when the full refresh is skipped.
			isOffline = lampInfo.onoff;
			switchLineState(lampInfo.onoff);
		} else if (lampInfo != null && controlCounter < 1 && isSwitchCliked) {
			// 本地的事件时
			isOffline = lampInfo.onoff;
			switchLineState(lampInfo.onoff);
		}
	}

	/**
	 * 改变线上线下状态
	 * 
	 * @param isOnline
	 */
	private void switchLineState(boolean isOnline) {
		// Clearing the flag here means any path that reaches a power-state refresh unlocks input.
		isSwitchCliked = false;
		lightPanelView.setPowerStatus(isOnline);
	}

	private void showProcessBarDialog() {
		if (cpBarDialog == null) {
			cpBarDialog = new CustomProgressBarDialog(this);
			cpBarDialog.setCancelable(true);
			cpBarDialog.setCanceledOnTouchOutside(false);
		}
		if (!cpBarDialog.isShowing()) {
			cpBarDialog.show();
			// 防止消息没有返回,所以2s隐藏
			delayRefreshHandler.removeCallbacks(dismissRunnable);
			delayRefreshHandler.postDelayed(dismissRunnable, 2000);
		}
	}

	/**
	 * 解除提示Dialog
	 */
	private void dismissProcessBarDialog() {
		if (cpBarDialog != null && cpBarDialog.isShowing())
			cpBarDialog.dismiss();
	}

	private void cleanClickControl() {
		controlCounter = 0;
		dismissProcessBarDialog();
	}

	private void onclickEvent() {
		// For example, three sends raise the counter to 3. The third acknowledgement drops it to
		// 0, dismisses the dialog and schedules refreshRunable 2000 ms later. Extra
		// acknowledgements clamp the counter at 0 and reschedule the runnable.
		controlCounter--;
		if (controlCounter <= 0) {
			delayRefreshHandler.removeCallbacks(refreshRunable);
			delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
		}
		if (controlCounter <= 0) {
			dismissProcessBarDialog();
			controlCounter = 0;
		}
	}

	/**
	 * 只要点击一次，增加一次计数器，并且设置本地刷新
	 */
	private void controlClick() {
		controlCounter++;
		isLocalRefreshEvent = true;
		// The 50th unacknowledged send opens the dialog, and each later send finds it already
		// showing.
		if (controlCounter >= MAX_HANDLING_MSG) {
			showProcessBarDialog();
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {

			case 1:
			case 2:
			case 3:
			case 11: {
				initDevInfo();
				checkStatus(event, obj_handle, devInfo);
				// The counter is reset only for this panel's own device, which drops any pending
				// acknowledgements.
				if (handle == obj_handle) {
					cleanClickControl();
				}
				break;
			}
			case 4: {
				if (initDevInfo()) {
					// A partial refresh resyncs the style only when no sends are outstanding.
					refreshUI(false);
					checkStatus(event, obj_handle, devInfo);
				}
				break;
			}
			case 1297:
				onclickEvent();
				break;
			case 1298:
				onclickEvent();
				break;
			default:
				break;
		}
	}

}
