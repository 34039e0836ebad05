/*
 * Shows and edits one device's smart settings: the smart switch, the child lock,
 * constant-temperature control, the temperature curve and the timer entry. onCreate reads the
 * device handle from the intent. onResume and CallbackHandler both call refreshData, which looks
 * the device up by that handle, caches its udpInfo and tac objects in fields, and redraws
 * checkboxes, labels and row visibility from them. Click handlers act on those cached fields and
 * send changes through CLib with the same handle, showing the error via showRSErro when the call
 * returns non-zero. setIntell does nothing until refreshData has found udpInfo, and child lock
 * changes are sent only once dev is set.
 */
package com.galmevo.thermost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimerExtZykt;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Lint's advice to use SparseArray is suppressed for the two Byte-keyed HashMaps below.
 */
@SuppressLint("UseSparseArrays")
public class ThermostSettingActivity extends BaseActivity
{
	private View vLedSetContariner;
	private TextView tvCurrentColor;
	private ListView lvColorSet;
	
	private Bundle Extras;
	private DevInfo dev;
	/**
	 * Stays 0 when the starting intent carries no extras or no "handle" entry; every CLib call and
	 * lookup uses this value.
	 */
	private int handle = 0;
	private CommUdpInfo udpInfo;
	private AcTempCtrl acTempCtrl;
	/**
	 * Mirrors acTempCtrl.enable: refreshData copies it in, and setIntell flips it and writes it
	 * back into acTempCtrl before sending.
	 */
	private boolean intell_temp_enable;
	
	private ImageView img_close;
	private ImageView img_sleep;
	private ImageView img_tempe_curve;
	private ImageView img_tempe; //定温设定
	private ImageView img_timer;
	private ImageView img_led;
	private ImageView img_childlock;
	private TextView childlockSelectVal, ledmodeSelectVal;
	private ImageView childlockImgOff, childlockImgAll, childlockImgPower;
	private TextView childlockItemOff, childlockItemAll, childlockItemPower;
	/**
	 * Both maps are keyed by the child lock value: 0 off, 1 all, 2 power, the same bytes the
	 * Changechildlock* handlers send. They pair each option's label with its check mark image.
	 */
	private Map<Byte, TextView> childlockItemTxtMap = new HashMap<Byte, TextView>();
	private Map<Byte, ImageView> childlockItemImgMap = new HashMap<Byte, ImageView>();
	
	private View rel_childlock;
	private View view_tempecurve; // 温度曲线条目
	private View view_tempercurve_bottom; //温度曲线灰线条目
	private View view_childlock_bottom; //儿童锁底部灰线条目
	private LinearLayout childlocklayout; //儿童锁列表
	private ImageView childlockControlImg;
	private ImageView ledControlImg;
	private LinearLayout ledmodelayout; //启动指示灯列表
	private ImageView ledModeImgOn;
	private ImageView ledModeImgOff;
	private ImageView ledModeImgSmart;
	private TextView ledModeItemOn;
	private TextView ledModeItemOff;
	private TextView ledModeItemSmart;
	
	private CheckBox intell_open, intell_close, intell_sleep, intell_tempe,
	intell_tempe_curve;
	
	private TextView txtIntellOpen, txtIntellSleep, textvTimer,
	smartTempeSatus;
	private View view_smarttempe_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_intell);
		setTitleVisibility(false);
		setStatusErrFullScreenEnabled(true);
		// These keys must match the bytes passed to changeChildLockItem, because
		// changeChildLockImgStyle finds the label and check image by comparing each key with the
		// lock value.
		childlockItemTxtMap.put((byte) 0, childlockItemOff);
		childlockItemTxtMap.put((byte) 1, childlockItemAll);
		childlockItemTxtMap.put((byte) 2, childlockItemPower);
		childlockItemImgMap.put((byte) 0, childlockImgOff);
		childlockItemImgMap.put((byte) 1, childlockImgAll);
		childlockItemImgMap.put((byte) 2, childlockImgPower);
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle", 0);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		refreshData();
		// refreshData runs first so checkStatus receives the freshly looked-up dev rather than the
		// one from the previous resume.
		checkStatus(0, handle, dev);
	}
	
	public void refreshData()
	{
		// The device is looked up again on every refresh. If it is null, or has no udpInfo,
		// nothing below runs and the views keep their previous state.
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev != null)
		{
			udpInfo = dev.com_udp_info;
			if(udpInfo != null)
			{
				intell_open.setChecked(udpInfo.smart_on);
				// false only redraws the selection; it does not expand or collapse the lock list
				// during a refresh.
				changeChildLockImgStyle(udpInfo.child_lock_value,false);

				if (udpInfo != null && udpInfo.is_support_public_child_lock) {
					rel_childlock.setVisibility(View.VISIBLE);
					view_childlock_bottom.setVisibility(View.VISIBLE);
				} else {
					rel_childlock.setVisibility(View.GONE);
					view_childlock_bottom.setVisibility(View.GONE);
				}

				// 定温定湿
				if (udpInfo != null && udpInfo.is_support_public_utc_temp_ac_ctrl) {
					view_smarttempe_layout.setVisibility(View.VISIBLE);
				} else {
					view_smarttempe_layout.setVisibility(View.GONE);
				}
				// Kept in a field because setIntell changes this same object and sends it back
				// with ClCommSetTempCtrl.
				acTempCtrl = udpInfo.tac;
				if(acTempCtrl != null)
				{
					intell_tempe.setChecked(acTempCtrl.enable);
					intell_temp_enable = acTempCtrl.enable;
					if (intell_temp_enable) {
						// 定温
						String str = getString(CommTimerExtZykt
								.getStringIdByMode(acTempCtrl.mode));
						// 定温定湿
						int minTemp = MyUtils.getDisplayTemp(
								getApplicationContext(), acTempCtrl.temp_min);
						// Both limits are converted to the display unit first. A status is shown
						// only when both are above 0; otherwise it is cleared. Example: 22 and 22
						// give "22" plus the unit and the mode text, while 20 and 26 give "20-26"
						// plus the unit and the mode text. With language "en" the status is always
						// empty.
						int maxTemp = MyUtils.getDisplayTemp(
								getApplicationContext(), acTempCtrl.temp_max);
						if (minTemp > 0 && maxTemp > 0) {
							if ("en".equals(language)) {
								setSmartTempeSatus("");
							} else {
								if (minTemp == maxTemp) {

									setSmartTempeSatus(maxTemp + MyUtils.getTempUintString(getApplicationContext()) + " " + str);
								} else {
									setSmartTempeSatus(minTemp +"-"+maxTemp + MyUtils.getTempUintString(getApplicationContext()) + " " +str);
								}
							}
							
						} else {
							setSmartTempeSatus("");
						}
					} else {
						setSmartTempeSatus("");
					}
				}

				if (isSupportTemperCurve()) {
					view_tempecurve.setVisibility(View.VISIBLE);
					view_tempercurve_bottom.setVisibility(View.VISIBLE);
					// Only the first curve drives the checkbox. A null or empty array leaves the
					// checkbox as it was.
					AcTempCurve[] temperCurves = udpInfo.temp_curve;
					if (temperCurves != null && temperCurves.length >= 1) {
						intell_tempe_curve
								.setChecked(temperCurves[0].enable);
					}
				} else {
					view_tempecurve.setVisibility(View.GONE);
					view_tempercurve_bottom.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 儿童锁按钮点击状态切换
	 */
	public void changeChildLockImgStyle(byte currentLockValue,boolean isShowList) {

		// Every entry is visited. The entry whose key equals currentLockValue shows its check
		// image and copies its label into childlockSelectVal; the others are made INVISIBLE, which
		// keeps their space in the layout. A value outside 0 to 2 hides every check image and
		// leaves the selected text unchanged.
		for (Map.Entry<Byte, TextView> entry : childlockItemTxtMap.entrySet()) {
			byte key = entry.getKey();
			TextView value = entry.getValue();
			String clickText = (String) value.getText();
			// 将当前选中的儿童锁模式显示在模式窗口上
			if (key == currentLockValue) {
				childlockItemImgMap.get(key).setVisibility(View.VISIBLE);
				childlockSelectVal.setText(clickText);
			} else {
				childlockItemImgMap.get(key).setVisibility(View.INVISIBLE);
			}
		}
		// Only user clicks pass true, so choosing an option also toggles the list, which normally
		// closes it.
		if (isShowList) {
			ChangeChildLockList();
		}
	}
	
	/**
	 * 切换儿童锁列表的显隐, 展开时隐藏颜色ListView
	 */
	private void ChangeChildLockList()
	{
		// Collapsing restores the expand arrow with no left margin. Expanding shows the down arrow
		// with a 4dp margin and hides lvColorSet; collapsing does not show lvColorSet again.
		if(childlocklayout.getVisibility() == View.VISIBLE)
		{
			childlocklayout.setVisibility(View.GONE);
			childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams) childlockControlImg.getLayoutParams();
			lParam.leftMargin = 0;
			childlockControlImg.setLayoutParams(lParam);
			
		}
		else
		{
			childlocklayout.setVisibility(View.VISIBLE);
			childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			lvColorSet.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams) childlockControlImg.getLayoutParams();
			lParam.leftMargin = ScreenUtil.dp2px(this, 4.0f);
			childlockControlImg.setLayoutParams(lParam);
		}
	}
	
	/**
	 *儿童锁一箭头点击
	 * @param v
	 */
	public void childlockTitleClick(View v)
	{
		ChangeChildLockList();
	}
	public void ChangechildlockItemOff(View v)
	{
		changeChildLockItem((byte) 0);
	}
	public void ChangechildlockItemOn(View v)
	{
		changeChildLockItem((byte) 1);
	}
	public void ChangechildlockItemPower(View v)
	{
		changeChildLockItem((byte) 2);
	}
	
	/**
	 * 切换儿童锁的状态
	 * @param lock_stat byte 相应的儿童锁状态
	 */
	public void changeChildLockItem(byte lock_stat)
	{
		// The selection is redrawn before the device call. If the call fails, the error is shown
		// and the screen keeps the new choice until refreshData redraws it from
		// udpInfo.child_lock_value.
		changeChildLockImgStyle(lock_stat,true);
		if (dev != null) {
			int ret = CLib.ClCommUdpSetChildLock(handle, lock_stat);
			if (ret != 0) {
				CLib.showRSErro(getBaseContext(), ret);
			}
		}
	}
	
	/**
	 * Dispatches on the clicked checkbox id. Each branch first checks the device's support flag
	 * and shows the common_product alert when the feature is missing.
	 */
	public void setIntell(View v)
	{
		if(udpInfo != null)
		{
			int cb_id = v.getId();
			if (cb_id == R.id.checkbox_intell_open) {
				if (!udpInfo.is_support_public_smart_on) {
					AlertToast.showAlert(this, getString(R.string.common_product));
				}
				else {
					// The inverse of the cached value is sent, and the cached smart_on flips only
					// after the call returns 0, so on failure it still matches what was last read.
					int ret = CLib.ClCommUdpSetSmart(handle,!udpInfo.smart_on);
					if (ret != 0) {
						CLib.showRSErro(getBaseContext(), ret);
					}
					else {
						udpInfo.smart_on = !udpInfo.smart_on;
						// Turning smart on starts cell tracking. Turning it off stops tracking
						// only when hasSmartDev reports no other smart device for this user.
						if (udpInfo.smart_on) {
							CellIdInfoService.startCellTrackService(getBaseContext());
						}
						// 即使关闭智能功能, 但用户中仍然有启用智能的设备存在, 则继续保持定位服务
						else if (!UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
							CellIdInfoService.stopCellTrackService();
						}
					}
				}
			} else if (cb_id == R.id.checkbox_intell_tempe) {
				if (!udpInfo.is_support_public_utc_temp_ac_ctrl) {
					AlertToast.showAlert(this, getString(R.string.common_product));
				}
				else {
					if (acTempCtrl != null) {
						//如果温度上下限未设置
						if(acTempCtrl.temp_min==0){
							UIHelper.showSmartThermostat(this, VRVSmartThermostatActivity.class,handle);
						}else{
							// Both the field and the struct flip before the send, and the whole
							// struct, limits included, goes to ClCommSetTempCtrl.
							intell_temp_enable = !intell_temp_enable;
							acTempCtrl.enable = intell_temp_enable;
							int ret = CLib.ClCommSetTempCtrl(handle, acTempCtrl);
							if (ret != 0) {
								CLib.showRSErro(getBaseContext(), ret);
							}
						}
					}
				}
			} else if (cb_id == R.id.checkbox_intell_tempe_curve) {
				if (!udpInfo.is_support_utc_temp_curve) {
					AlertToast.showAlert(this, getString(R.string.common_product));
				}
				else{
					// With no curve, or a first curve without points, there is nothing to enable,
					// so the curve editor opens instead.
					if (udpInfo.temp_curve == null || udpInfo.temp_curve.length <= 0
						|| udpInfo.temp_curve[0].curves == null
						|| udpInfo.temp_curve[0].curves.length <= 0) {
						UIHelper.showTemperCurve(this, handle, VRVTempSetActivity.class);
					}
					else{
						// Only the first curve is toggled, matching the single entry refreshData
						// reads for the checkbox.
						AcTempCurve acTempCurve = udpInfo.temp_curve[0]; 
						acTempCurve.enable = !acTempCurve.enable;
						int ret = CLib.ClCommSetTempCurv(handle, acTempCurve);
						if (ret != 0) {
							CLib.showRSErro(getBaseContext(), ret);
						}
					}
				}
			}
		}
	}
	// 启动定时
	public void onClickAplugTimer(View v)
	{
		// The timer list gets this device's handle and the "com.timer.list.comm" flag set to true.
		Intent intentToTimer = new Intent(this,
				SmartSocketTimerListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putBoolean("com.timer.list.comm", true);
		intentToTimer.putExtras(bundle);
		startActivity(intentToTimer);
	}
	
	@Override
	public void CallbackHandler(int what, final int arg1, int arg2)
	{
		super.CallbackHandler(what, arg1, arg2);
		// Codes 1, 2, 3, 4 and 11 each reload the device and pass the event on to checkStatus with
		// arg1. Code 1298 only shows the control-failed toast, and other codes get only the base
		// class handling.
		switch(what) {
			case 1:
			case 2:
			case 3:
			case 11:
				refreshData();
				checkStatus(what,arg1,dev);
				break;
				
			case 4:
				refreshData();
				checkStatus(what, arg1, dev);
				break;
			case 1298:
				AlertToast.showAlert(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
				break;
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		int view_id = v.getId();
		// Each help text opens a FAQ page whose URL is the base FAQ string with a number appended,
		// for example base + 12 for this one, and base + 15 for the temperature curve text.
		if (view_id == R.id.txt_intell_open) {
			UIHelper.showWebViewPage(this,
					getString(R.string.more_menu_faq_url) + 12,
					getString(R.string.sys_settings_faq));
		} else if (view_id == R.id.txt_intell_sleep) {
			UIHelper.showWebViewPage(this,
					getString(R.string.more_menu_faq_url) + 13,
					getString(R.string.sys_settings_faq));
		} else if (view_id == R.id.linearlayout_tempecurve_title) {
			UIHelper.showTemperCurve(this, handle, VRVTempSetActivity.class);
		} else if (view_id == R.id.txt_intell_smart_temp) {
			UIHelper.showWebViewPage(this,getString(R.string.more_menu_faq_url) + 14,
				getString(R.string.sys_settings_faq));
		} else if (view_id == R.id.txt_intell_temp_curve) {
			UIHelper.showWebViewPage(this,getString(R.string.more_menu_faq_url) + 15,
				getString(R.string.sys_settings_faq));
		}
	}
	
	/**
	 * 定温的箭头点击
	 * 
	 * @param v
	 */
	public void smartTempeTitleClick(View v)
	{
		// Opens the thermostat setup for this handle whether or not the feature is currently
		// enabled.
		UIHelper.showSmartThermostat(this, VRVSmartThermostatActivity.class,handle);
	}

	/**
	 * 温度曲线的箭头点击
	 * 
	 * @param v
	 */
	public void tempeCurveTitleClick(View v)
	{
		UIHelper.showTemperCurve(this, handle, VRVTempSetActivity.class);
	}

	/**
	 * 设置定温状态
	 * 
	 * @param status
	 */
	private void setSmartTempeSatus(CharSequence status)
	{
		// The status text is cleared by passing an empty string, as refreshData does when limits
		// are missing or the language is "en".
		smartTempeSatus.setText(status);
	}

	/**
	 * 是否支持温度曲线
	 * 
	 * @return
	 */
	private boolean isSupportTemperCurve()
	{
		// True only when udpInfo has been loaded and reports curve support; before the first
		// refresh it is false.
		if (udpInfo != null && udpInfo.is_support_utc_temp_curve) {
			return true;
		}

		return false;
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		// Binds every view used by the other methods; refreshData and the click handlers read
		// these fields without null checks.
		img_close = (ImageView) findViewById(R.id.img_close);
		img_sleep = (ImageView) findViewById(R.id.img_sleep);
		img_tempe = (ImageView) findViewById(R.id.img_tempe);
		img_tempe_curve = (ImageView) findViewById(R.id.img_tempe_curve);
		img_led = (ImageView) findViewById(R.id.img_led);
		img_timer = (ImageView) findViewById(R.id.img_aplug_timer);
		img_childlock = (ImageView) findViewById(R.id.img_childlock);
		rel_childlock = findViewById(R.id.rel_childlock_title);
		view_childlock_bottom = findViewById(R.id.view_childlock_bottom);
		childlocklayout = (LinearLayout) findViewById(R.id.lin_childlock_list);
		childlockImgOff = (ImageView) findViewById(R.id.img_air_led_childlock_off);
		childlockImgAll = (ImageView) findViewById(R.id.img_air_led_childlock_all);
		childlockImgPower = (ImageView) findViewById(R.id.img_air_led_childlock_power);
		childlockItemOff = (TextView) findViewById(R.id.view_air_childlock_mode_off);
		childlockItemAll = (TextView) findViewById(R.id.view_air_led_mode_all);
		childlockItemPower = (TextView) findViewById(R.id.view_air_childlock_mode_power);
		ledmodelayout = (LinearLayout) findViewById(R.id.linearlayout_ledmode_list);
		ledModeImgOn = (ImageView) findViewById(R.id.img_air_led_mode_on);
		ledModeImgOff = (ImageView) findViewById(R.id.img_air_led_mode_off);
		ledModeImgSmart = (ImageView) findViewById(R.id.img_air_led_mode_smart);
		ledModeItemOn = (TextView) findViewById(R.id.view_air_led_mode_on);
		ledModeItemOff = (TextView) findViewById(R.id.view_air_led_mode_off);
		ledModeItemSmart = (TextView) findViewById(R.id.view_air_led_mode_smart);
		childlockSelectVal = (TextView) findViewById(R.id.view_air_childlock_mode_val);
		ledmodeSelectVal = (TextView) findViewById(R.id.view_air_led_mode_val);
		lvColorSet = (ListView) findViewById(R.id.lv_color_list);
		tvCurrentColor = (TextView) findViewById(R.id.tv_current_color);
		vLedSetContariner = findViewById(R.id.ll_set_led_color);
		intell_close = (CheckBox) findViewById(R.id.checkbox_intell_close);
		intell_sleep = (CheckBox) findViewById(R.id.checkbox_intell_sleep);
		intell_open = (CheckBox) findViewById(R.id.checkbox_intell_open);
		intell_tempe_curve = (CheckBox) findViewById(R.id.checkbox_intell_tempe_curve);
		intell_tempe = (CheckBox) findViewById(R.id.checkbox_intell_tempe);
		textvTimer = (TextView) findViewById(R.id.tv_current_time);
		txtIntellOpen = (TextView) findViewById(R.id.txt_intell_open);
		txtIntellSleep = (TextView) findViewById(R.id.txt_intell_sleep);
		
		smartTempeSatus = (TextView) findViewById(R.id.txt_smart_tempe_satus);
		ledControlImg = (ImageView) findViewById(R.id.view_air_led_mode_btn);
		childlockControlImg = (ImageView) findViewById(R.id.view_air_childlock_mode_btn);

		View view_smart_poweroff = findViewById(R.id.lil_smart_power_off);
		View view_ledmode = findViewById(R.id.linearlayout_ledmode_title); // 指示灯条目
		View view_led1 = findViewById(R.id.linearlayout_ledmode_item1);
		View view_led2 = findViewById(R.id.linearlayout_ledmode_item2);
		View view_led3 = findViewById(R.id.linearlayout_ledmode_item3);
		View view_set_timer = findViewById(R.id.rel_set_aplug_timer);
		View view_smarttempe = findViewById(R.id.linearlayout_smarttempe_title);
		view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title); 
		view_tempercurve_bottom = findViewById(R.id.view_tempercurve_bottom);
		view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
		view_smarttempe_layout = findViewById(R.id.linearlayout_smarttempe);

		// The LED mode row, the smart power-off row and the LED color container are always hidden
		// on this screen.
		view_ledmode.setVisibility(View.GONE);
		view_smart_poweroff.setVisibility(View.GONE);
		vLedSetContariner.setVisibility(View.GONE);

		// 设置选择style
		AppStyleManager.setClickWhiteSelectorStyle(this, view_led1);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_led2);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_led3);
		AppStyleManager.setClickWhiteSelectorStyle(this, vLedSetContariner);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_set_timer);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_smarttempe);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_tempecurve);
		AppStyleManager.setClickWhiteSelectorStyle(this, rel_childlock);
		
		

		// Tints the row icons with the base activity's main_color.
		img_close.setColorFilter(main_color);
		img_sleep.setColorFilter(main_color);
		img_tempe.setColorFilter(main_color);
		img_tempe_curve.setColorFilter(main_color);
		img_led.setColorFilter(main_color);
		img_timer.setColorFilter(main_color);
		ledModeImgOn.setColorFilter(main_color);
		ledModeImgOff.setColorFilter(main_color);
		ledModeImgSmart.setColorFilter(main_color);
		img_childlock.setColorFilter(main_color);
		// Tapping the error status bar closes this screen.
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// These views are the ids that baseViewOnClickListerCallBack checks for: four help texts
		// and the temperature curve title.
		setSubViewOnClickListener(txtIntellOpen);
		setSubViewOnClickListener(txtIntellSleep);
		setSubViewOnClickListener(findViewById(R.id.txt_intell_smart_temp));
		setSubViewOnClickListener(findViewById(R.id.txt_intell_temp_curve));
		setSubViewOnClickListener(view_tempecurve);

	}
	
}
