/*
 * Drives the control screen for one device, identified by the intent's "handle" extra. It looks up
 * the device and its TmcYLInfo state, paints an LED-style display board and the operation buttons
 * from that state, and sends control commands. A button press edits the fields of the shared
 * tmc_yl_info object at once and repaints through refreshController. It then schedules one delayed
 * command through sendControlCmd, and last_click_btn_type picks the kind of that command. Library
 * callbacks and onResume re-read the device and repaint, falling back to a greyed offline look
 * when the device or its state is missing or offline. An AutoWindThread, started for gear 0, posts
 * frames to messageHandler to animate the fan icon.
 */
package com.galmevo.tmc.yilin;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.upperclass.AutoWindThread;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class TmcYLControl extends BaseActivity
{
	/** 温度按钮 */
	private final static int LAST_CLICK_BTN_TYPE_TEMPER = 1;
	/** 开关按钮 */
	private final static int LAST_CLICK_BTN_TYPE_POWER = 2;
	/** 模式按钮 */
	private final static int LAST_CLICK_BTN_TYPE_MODE = 3;
	/** 风速按钮 */
	private final static int LAST_CLICK_BTN_TYPE_GEAR = 4;
	/** 场景按钮 */
	private final static int LAST_CLICK_BTN_TYPE_SCENE = 5;
	
	/**
	 * Which control was touched last. When fastRunable fires it sends only the command matching
	 * this value, so presses of different kinds inside one 600 ms window yield a single command of
	 * the last kind.
	 */
	private int last_click_btn_type;
	
	/**
	 * The msg.what value that messageHandler treats as a fan animation frame.
	 */
	private final static int MSGWHAT_DEADTIME = 0x100;

	/**
	 * Sent as the set_type extra when SystemSettingsActivity is opened from the more menu.
	 */
	private final static int SETTINGS_DEV_TYPE = 5;
	
	/**
	 * Initial title; refreshData replaces it with the device nickname once the device is found.
	 */
	private final static int DEV_NAME_RID = R.string.dev_name_replaceto_tmc_yilin;
	
	/**
	 * Device handle read from the launch intent, 0 if absent; used for every lookup, control call
	 * and child activity.
	 */
	private int handle = 0;
	private DevInfo dev;
	/**
	 * Live device state taken from dev.com_udp_info.device_info. Click handlers change its fields
	 * directly before the command is sent, so the screen shows the new value at once.
	 */
	private TmcYLInfo tmc_yl_info;
	/**
	 * Created on the UI thread, so the debounced fastRunable also runs there.
	 */
	private Handler handler = new Handler();
	private ImageButton view_oper_power;
	private ImageButton view_oper_mode;
	private ImageButton view_oper_wind ;
	private ImageButton view_oper_scene;
	private ImageButton view_oper_set  ;
	private ImageButton view_oper_temperup;
	private ImageButton view_oper_temperdown;
	private ImageView view_thermometer  ;
	/**
	 * Touch views for the temperature keys; their ids drive the temperature handlers, while the
	 * press feedback is drawn on the visible ImageButtons.
	 */
	private View view_oper_temperup_;
	private View view_oper_temperdown_;
	
	private Bundle Extras;
	private SoundUtls soundUtls;
	/**
	 * Grey tint read once from R.color.main_offline and used for every disabled or offline view.
	 */
	private int disable_color;
	
	/**
	 * 页面上所有隶属于led灯板的组件和按钮；主要用于设备断线时候，将其disable
	 */
	private ArrayList<View> pageViews;
	/** 指示当前选择了制热还是制冷还是送风 */
	private View currentModeView;
	private LinearLayout llDisplayBoard;
	
	/* LED显示板上各个组件 */
	/** 房间温度 */
	private TextView txt_room_temper; 
	
	private ImageView img_led_wind;
	private ImageView img_led_cold; 
	private ImageView img_led_heat; 

	private ImageButton img_state_wind;
	private ImageButton img_state_cold;
	private ImageButton img_state_heat;

	/** 显示设置的温度 + 单位 */
	private TextView    txt_v3_led_temper; 
	private TextView    txt_v3_led_temper_sign; 
	/** 当前使用哪个场景 */
	private TextView	txt_yl_scene;
	
	/** 显示风扇的图片 */
	private ImageView   img_v3_led_wind;
	
	/**
	 * showLedAutoWind creates a thread only when this is null, and cancelWindTimerThread stops,
	 * joins and clears it, so repeated repaints never start a second animation thread.
	 */
	private AutoWindThread windthead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		// Key-press sound and vibration follow the saved preferences; onRestart applies them
		// again.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		disable_color = getResources().getColor(R.color.main_offline);
		setContentView(R.layout.page_control_tmc);
		setTitleVisibility(true);
		setStatusErrFullScreenEnabled(true);
		// title used dynamicly
		setTitle(getString(DEV_NAME_RID));
		
		Extras = getIntent().getExtras();
		handle = Extras.getInt("handle", 0);
		
		// fastRunable must exist before any click can reach sendControlCmd.
		initFast();
		// initTitle also runs refreshData, so dev and the title are set before the first repaint
		// in onResume.
		initTitle();
		// Relies on initSubView having filled the view fields first; otherwise null entries would
		// reach setImgEnable.
		addAllView();
		setMod();
	}
	private Runnable fastRunable;
	/**
	 * Builds the debounced sender. It reads tmc_yl_info when it fires, so the command carries the
	 * latest value: three quick taps on temperature-up from 24 send one temperature command for
	 * 27.
	 */
	private void initFast()
	{
		fastRunable = new Runnable() {
			
			@Override
			public void run() {
				// With no state loaded nothing is sent; an unset last_click_btn_type of 0 matches
				// no case either.
				if (null != tmc_yl_info) {
					switch (last_click_btn_type) 
					{
						case LAST_CLICK_BTN_TYPE_TEMPER:
							sendTemperCmd();
							break;
						case LAST_CLICK_BTN_TYPE_GEAR:
							sendGearCmd();
							break;
						case LAST_CLICK_BTN_TYPE_MODE:
							sendModeCmd();
							break;
						case LAST_CLICK_BTN_TYPE_POWER:
							sendPowerCmd();
							break;
						case LAST_CLICK_BTN_TYPE_SCENE:
							sendSceneCmd();
							break;
					}
				}
			}
		};
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txt_room_temper = (TextView)findViewById(R.id.tv_display_house_temp);
		llDisplayBoard = (LinearLayout)findViewById(R.id.rl_control_container1);
		
		txt_yl_scene  = (TextView)findViewById(R.id.txt_yl_scene);
		
		img_led_wind = (ImageView) findViewById(R.id.img_led_auto_bg);
		img_led_cold = (ImageView) findViewById(R.id.img_led_cold_bg);
		img_led_heat = (ImageView) findViewById(R.id.img_led_sweet_bg);

		img_state_wind = (ImageButton)findViewById(R.id.ib_control_bar_auto);
		img_state_cold = (ImageButton)findViewById(R.id.ib_control_bar_cold);
		img_state_heat = (ImageButton)findViewById(R.id.ib_control_bar_weet);

		// These three buttons stand for work_mode 0, 1 and 2; setLEDLine1 selects and tints the
		// one matching the current mode.
		img_state_wind.setImageResource(R.drawable.air_plug_board_model_wind);
		img_state_cold.setImageResource(R.drawable.air_plug_board_model_cold);
		img_state_heat.setImageResource(R.drawable.air_plug_board_model_hot);

		txt_v3_led_temper = (TextView)findViewById(R.id.tv_disply_temp_num);
		txt_v3_led_temper_sign = (TextView)findViewById(R.id.tv_disply_temp_sign);
		
		img_v3_led_wind = (ImageView)findViewById(R.id.iv_disply_wind);
		
		view_oper_temperup = (ImageButton) findViewById(R.id.ib_temp_add);
		view_oper_temperdown = (ImageButton) findViewById(R.id.ib_temp_cut);
		view_oper_temperup_ = findViewById(R.id.ib_temp_add_);
		view_oper_temperdown_ = findViewById(R.id.ib_temp_cut_);

		view_oper_power = (ImageButton) findViewById(R.id.ib_air_plug_switch);
		view_oper_mode = (ImageButton) findViewById(R.id.ib_air_plug_model);
		view_oper_wind  = (ImageButton) findViewById(R.id.ib_air_plug_wind);
		// The button with the swing id steps the scene, and the one with the timer id opens the
		// scene parameters, as the dispatch in baseViewOnClickListerCallBack shows.
		view_oper_scene = (ImageButton) findViewById(R.id.ib_air_plug_swing);
		view_oper_set  = (ImageButton) findViewById(R.id.ib_air_plug_timer);
		view_thermometer = (ImageView) findViewById(R.id.iv_temp_thermometer);

		// language is inherited; only "en" selects the English scene artwork.
		if (language.equals("en")) {
			view_oper_scene.setImageResource(R.drawable.control_scene_en);
		} else {
			view_oper_scene.setImageResource(R.drawable.control_scene);
		}
		view_oper_set.setImageResource(R.drawable.control_set);
		
		view_oper_power.setOnTouchListener(onTouchListener);
		view_oper_mode.setOnTouchListener(onTouchListener);
		view_oper_wind.setOnTouchListener(onTouchListener);
		view_oper_scene.setOnTouchListener(onTouchListener);
		view_oper_set.setOnTouchListener(onTouchListener);
		view_oper_temperup_.setOnTouchListener(onTouchListener);
		view_oper_temperdown_.setOnTouchListener(onTouchListener);
		
		setSubViewOnClickListener(img_state_wind);
		setSubViewOnClickListener(img_state_cold);
		setSubViewOnClickListener(img_state_heat);

		setErrStausClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onclickMoreListener()
	{
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null 
				&& devInfo.isUpgradeRead()
				&& !(DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			
			restoreMoreMenu();
		}
	}

	/**
	 * Builds the more-menu entries and their click handler. Settings and about are always present,
	 * reboot only when the offline indicator is not visible, and upgrade when the device reports
	 * one ready. Clicks are matched by comparing the item text with the same string resources, so
	 * each label must differ from the others.
	 */
	private void initTitle()
	{
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		MoreMenuData MenuData;
		refreshData();
		
		boolean devOperatable = true;
		// initTitle runs only from onCreate, so the visibility at that moment decides whether
		// reboot is listed.
		if (view_dev_offline .getVisibility() == View.VISIBLE) {
			devOperatable = false;
		}
		
		MenuData = new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings));
		data.add(MenuData);

		if (devOperatable) {
			MenuData = new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.dev_reroot));
			data.add(MenuData);
		}

		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.isUpgradeRead()) {
			MenuData = new MoreMenuData(R.drawable.more_menu_upgrade,
					getString(R.string.more_menu_upgrade));
			data.add(MenuData);
			
			// The title icon switches to the upgrade badge only for serials not yet recorded by
			// onclickMoreListener.
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}
		
		MenuData = new MoreMenuData(R.drawable.air_plug_menu_about,
				getString(R.string.sys_settings_about));
		data.add(MenuData);

		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence item) {
				if (item.equals(getString(R.string.sys_settings_about)))
				{
					UIHelper.showEPlugDevAboutPage(TmcYLControl.this, handle);
				} else if (item.equals(getString(R.string.system_settings))) {
					Intent it = new Intent(getApplicationContext(),
							SystemSettingsActivity.class);
					it.putExtra("handle", handle);
					it.putExtra("set_type", SETTINGS_DEV_TYPE);
					startActivity(it);
				} else if (item.equals(getString(R.string.dev_reroot))) {
					// Checked again at click time because the device can go offline after the menu
					// was built.
					if ((dev != null) && dev.is_online) {
						showRebootDialog(dev);
					}else {
						AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
					}
				} else if (item.equals(getString(R.string.v3_list_back_title))) {
					BaseActivity.showBindTip = true;
					finish();
				} else if (item.equals(getString(R.string.more_menu_upgrade))
						&& TmcYLControl.this.dev != null
						&& TmcYLControl.this.dev.isUpgradeRead())
				{
					TmcYLControl.this.dev.upInfo.download();
					finish();
				}
			}
		});

	}

	public void showRebootDialog(DevInfo dev) {
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle,
				MyUtils.formatSnShow(dev.sn)).show();
	}
	/** update color brightness */
	public void changeLight(ImageView imageView, int brightness)
	{
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });

		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}
	
	private void invisbleLedbg() 
	{
		img_led_wind.setVisibility(View.INVISIBLE);
		img_led_cold.setVisibility(View.INVISIBLE);
		img_led_heat.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Clears all three mode tints so setLEDLine1 can re-tint only the current one.
	 */
	private void clearLedModeImgFiler() 
	{
		img_state_wind.clearColorFilter();
		img_state_cold.clearColorFilter();
		img_state_heat.clearColorFilter();
	}


	/**
	 * Picks the mode artwork for "en" or "zh"; any other language keeps the layout's image.
	 */
	public void setMod() {
		view_oper_mode.setColorFilter(main_color);
		if ("en".equals(language)) {
			view_oper_mode
					.setImageResource(R.drawable.air_plug_board_model_control_en_fbd);
		}else if ("zh".equals(language)) {
			view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_fbd);
		}
	}
	
	/** 将各个view添加到pageViews中去，方便后续操作 */
	public void addAllView() { 
		// Filled once. The list holds the board, the mode-bar buttons, the operation buttons
		// except power, the thermometer and the temperature touch views, so setImgEnable never
		// disables the power button.
		if(pageViews == null){
			pageViews = new ArrayList<View>(16);
			pageViews.add(llDisplayBoard);
			pageViews.add(img_state_cold);
			pageViews.add(img_state_wind);
			pageViews.add(img_state_heat);
			
			pageViews.add(view_oper_mode);
			pageViews.add(view_oper_temperdown);
			pageViews.add(view_oper_temperup);
			pageViews.add(view_oper_wind);
			pageViews.add(view_oper_scene);
			pageViews.add(view_thermometer);
			pageViews.add(view_oper_set);
			pageViews.add(view_oper_temperdown_);
			pageViews.add(view_oper_temperup_);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-applies the sound and vibration preferences each time the screen returns from being
		// stopped.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Repaints from the current library state on every resume, then passes event 0 to
		// checkStatus.
		refreshDev(false);
		checkStatus(0, handle, dev);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and joins the animation thread so it no longer posts frames to messageHandler.
		cancelWindTimerThread();
		if (soundUtls != null) 
		{
			soundUtls.release();
			soundUtls = null;
		}
		
		if(pageViews != null){
			pageViews.clear();
			pageViews = null;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (tmc_yl_info != null) {
			int id = v.getId();
			if (id == R.id.ib_air_plug_switch) 
			{
				// The power sound depends on the state before the toggle: sound 3 while off, sound
				// 2 while on.
				if (!tmc_yl_info.onoff) {
					soundUtls.playSound(3);
				} else {
					soundUtls.playSound(2);
				}
			} else if(tmc_yl_info.onoff 
					|| (id != R.id.ib_control_bar_auto
					&& id != R.id.ib_control_bar_cold
					&& id != R.id.ib_control_bar_weet
					&& id != R.id.ib_control_bar_hot
					&& id != R.id.ib_control_bar_wind))
			{
				soundUtls.playSound(1);
			}
			
			if (id == img_state_wind.getId()) {
				onClickLEDStateAuto(v);
			} else if (id == img_state_cold.getId()) {
				onClickLEDStateCold(v);
			} else if (id == img_state_heat.getId()) {
				onClickLEDStateWeet(v);
			}  else if (id == R.id.ib_temp_add_) {
				onClickTemperUp(v);
			} else if (id == R.id.ib_temp_cut_) {
				onClickTemperDown(v);
			} else if (id == R.id.ib_air_plug_switch)  {
				onClickPower(v);
			} else if (id == R.id.ib_air_plug_model) {
				onClickMode(v);
			} else if (id == R.id.ib_air_plug_wind) {
				onClickGear(v);
			} else if (id == R.id.ib_air_plug_swing) {
				onClickWindTo(v);
			} else if (id == R.id.ib_air_plug_timer) {
				onClickSceneParams(v);
			}
		}
	}

	//设备离线：灯板和操作按钮全部显示为灰色
	private void enterDevOfflineStat()
	{
		stopSwingAnim();
		setImgEnable(false);
		setLEDLine1(disable_color);
		setOperImgFilter(false, disable_color);
	}
	
	/**
	 * Phone users look dev up directly in CLib; others get the master device of the matching user.
	 * If no user matches, dev keeps its previous value.
	 */
	private void refreshData() {
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo user = UserManager.sharedUserManager()
					.findUserByHandle(handle);
			if (null != user) {
				dev = user.getMasterDeviceInfo();
			}
		}
		if (dev != null) {
			setTitle(dev.getShowNickorName() + "-"
					+ getString(R.string.v3_tab_control));
		}
	}

	/**
	 * Reloads dev and tmc_yl_info, then repaints: an online device with loaded state goes through
	 * refreshController, anything else through enterDevOfflineStat.
	 */
	private void refreshDev(boolean isNormalRefresh)
	{
		refreshData();
		
		if (null != dev)
		{
			if(null != dev.com_udp_info)
			{
				tmc_yl_info = (TmcYLInfo) dev.com_udp_info.device_info;
			}
		}
		
        //显示设备状态 设备在线
		if (null != dev && dev.is_online && null != tmc_yl_info) 
		{
			refreshController();
		} else {
			//显示设备状态 设备不在线显示灰色
			enterDevOfflineStat();
		}
	}
	
	/**
	 * Needs a non-null tmc_yl_info. When on, the order matters: setImgEnable(true) re-enables
	 * everything and setLEDLine1 writes standby text. setLEDLine2 then replaces it with the set
	 * temperature and unit, and setViewAccordingToMode runs last to override for mode 0 and to
	 * disable a temperature key at its limit.
	 */
	private void refreshController()
	{
		setAttribute();
		if (tmc_yl_info.onoff)
		{
			view_oper_power.setSelected(true);
			setImgEnable(true);
			setLEDLine1(main_color);
			setLEDLine2();
			setLEDLine3();
			setViewAccordingToMode();
			setOperImgFilter(true, main_color);
		} else {
			// The fan icon is set from gear first, but setLEDLine1 calls setViewsStandby, which
			// cancels any animation thread started for gear 0. The tints are then cleared and
			// re-applied grey, with power getting main_power_off.
			setWind();
			setLEDLine1(disable_color);
			view_oper_power.setSelected(false);
			setViewsStandby();
			setImgEnable(false);
			clearOperImgFilter();
			setOperImgFilter(true, disable_color);
		}
	}
	
	/**
	 * Power uses color unless the device is known to be off, in which case it gets main_power_off.
	 * The rest are grey when offline, unloaded or off. In modes 1 and 2 they use main_color, with
	 * a temperature key at its limit greyed; in mode 0 only wind and mode keep main_color. Any
	 * other mode leaves the tints as they were.
	 */
	private void setOperImgFilter(boolean is_online, int color)
	{
		if (null == tmc_yl_info || tmc_yl_info.onoff)
		{
			view_oper_power.setColorFilter(color);
		} else {
			view_oper_power.setColorFilter(getResources().getColor(R.color.main_power_off));
		}
		if (!is_online || (null == tmc_yl_info) || !tmc_yl_info.onoff)
		{
			view_oper_wind.setColorFilter(disable_color);
			view_oper_scene.setColorFilter(disable_color);
			
			view_oper_temperup.setColorFilter(disable_color);
			view_oper_temperdown.setColorFilter(disable_color);
			
			view_thermometer.setColorFilter(disable_color);
			
			view_oper_mode.setColorFilter(disable_color);

			view_oper_set.setColorFilter(disable_color);
		}else {
			if (tmc_yl_info.work_mode == 1 || tmc_yl_info.work_mode == 2) 
			{
				view_oper_wind.setColorFilter(main_color);
				view_oper_scene.setColorFilter(main_color);
				
				view_oper_temperup.setColorFilter(main_color);
				view_oper_temperdown.setColorFilter(main_color);
				
				view_thermometer.setColorFilter(main_color);
				
				view_oper_mode.setColorFilter(main_color);

				view_oper_set.setColorFilter(main_color);
				
				// Limits match the clamps in the temperature handlers. setImgEnable re-enables the
				// key on the next repaint once the value moves off the limit.
				if (tmc_yl_info.temp >= 30) {
					view_oper_temperup_.setEnabled(false);
					view_oper_temperup.setEnabled(false);
					view_oper_temperup.setColorFilter(disable_color);
				}
				
				if (tmc_yl_info.temp <= 10) {
					view_oper_temperdown_.setEnabled(false);
					view_oper_temperdown.setEnabled(false);
					view_oper_temperdown.setColorFilter(disable_color);
				}
			}else if(tmc_yl_info.work_mode == 0)
			{
				view_oper_wind.setColorFilter(main_color);
				view_oper_scene.setColorFilter(disable_color);
				
				view_oper_temperup.setColorFilter(disable_color);
				view_oper_temperdown.setColorFilter(disable_color);
				
				view_thermometer.setColorFilter(disable_color);
				
				view_oper_mode.setColorFilter(main_color);

				view_oper_set.setColorFilter(disable_color);
			}
		}
	}

	private void clearOperImgFilter() 
	{
		view_oper_temperup.clearColorFilter();
		view_oper_temperdown.clearColorFilter();
		view_oper_power.clearColorFilter();
		view_oper_mode.clearColorFilter();
		view_oper_wind.clearColorFilter();
		view_oper_scene.clearColorFilter();
		view_oper_set.clearColorFilter();
		view_thermometer.clearColorFilter();
	}

	
	/**
	 * Final per-mode pass for a device that is on. Mode 0 shows the wind label instead of a
	 * temperature and disables scene and set. Modes 1 and 2 show the set temperature, disable a
	 * key at its limit and return. Mode 0 and any other mode then hide the unit and disable both
	 * temperature keys.
	 */
	private void setViewAccordingToMode() {
		if (null == tmc_yl_info || !tmc_yl_info.onoff) {
			return ;
		} 
		switch (tmc_yl_info.work_mode) {
		case 0:
			txt_v3_led_temper.setText(getString(R.string.eq_air_btn_wind));
			view_oper_scene.setEnabled(false);
			view_oper_set.setEnabled(false);
			break;
			
		case 1:
		case 2:
			
			txt_v3_led_temper.setText(MyUtils.getDisplayTemp(this, tmc_yl_info.temp) + "");
			if (tmc_yl_info.temp >= 30) {
				view_oper_temperup_.setEnabled(false);
				view_oper_temperup.setEnabled(false);
				view_oper_temperup.setColorFilter(disable_color);
			}
			if (tmc_yl_info.temp <= 10) {
				view_oper_temperdown_.setEnabled(false);
				view_oper_temperdown.setEnabled(false);
				view_oper_temperdown.setColorFilter(disable_color);
			}
			return;
			default:
				break;
			
		}
		// 非制冷/制热模式下不显示温度单位，温度按钮不可用
		txt_v3_led_temper_sign.setVisibility(View.GONE);
		view_oper_temperup_.setEnabled(false);
		view_oper_temperdown_.setEnabled(false);
		view_oper_temperup.setEnabled(false);
		view_oper_temperdown.setEnabled(false);
	}
	
	/**
	 * Disabling matters for input, because Android calls an OnTouchListener only for enabled
	 * views. pageViews must already be built.
	 */
	private void setImgEnable(boolean status)
	{
		int loop = pageViews.size();
		for (int i = 0; i < loop; i++) {
			pageViews.get(i).setEnabled(status);
		}
		if(currentModeView != null) currentModeView.setEnabled(status);
	}

	/**
	 * Repeats setWind; harmless because showLedAutoWind never starts a second thread.
	 */
	private void setLEDLine3() {
		setWind();
	}

	private void setLEDLine2() {
		txt_v3_led_temper.setText(MyUtils.getDisplayTemp(this, tmc_yl_info.temp) + "");
		txt_v3_led_temper_sign.setText(MyUtils.getTempUintString(this));
		txt_v3_led_temper_sign.setVisibility(View.VISIBLE);
		setWind();
	}

	/**
	 * gear 0 starts the animated display, 1 to 3 stop any animation and show low, mid or high, and
	 * any other value shows the no-wind icon.
	 */
	private void setWind() {
		switch (tmc_yl_info.gear)
		{
			case 0:
				showLedAutoWind();
				break;
			case 1:
				cancelWindTimerThread();
				img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low);
				break;
			case 2:
				cancelWindTimerThread();
				img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid);
				break;
			case 3:
				cancelWindTimerThread();
				img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_hi);
				break;
			default:
				cancelWindTimerThread();
				img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
				break;
		}
	}

	/**
	 * Starts from standby text. With state loaded it releases the previous mode button, clears all
	 * mode tints and highlights, then selects, tints and highlights the button for work_mode 0, 1
	 * or 2, storing it in currentModeView. Another mode selects nothing.
	 */
	private void setLEDLine1(int color) {
		setViewsStandby();
		if (null != tmc_yl_info) 
		{
			//首先使上次的“选择工作状态”按钮状态恢复
			if (currentModeView != null) {
				currentModeView.setEnabled(true);
				currentModeView.setSelected(false);
			}
			
			//清零LED灯指示条
			clearLedModeImgFiler();
			invisbleLedbg();
			
			switch (tmc_yl_info.work_mode) {
			case 0:
				img_state_wind.setSelected(true);
				img_state_wind.setColorFilter(color);
				img_led_wind.setVisibility(View.VISIBLE);
				currentModeView = img_state_wind;
				break;
			case 1:
				img_state_cold.setSelected(true);
				img_state_cold.setColorFilter(color);
				img_led_cold.setVisibility(View.VISIBLE);
				currentModeView = img_state_cold;
				break;
			case 2:
				img_state_heat.setSelected(true);
				img_state_heat.setColorFilter(color);
				img_led_heat.setVisibility(View.VISIBLE);
				currentModeView = img_state_heat;
				break;
			default:
				if (currentModeView != null) {
					currentModeView.setSelected(false);
				}
				break;
			}
		}
	}

	/**
	 * Shows the scene name except in mode 0, plus the room temperature with its unit; callback
	 * event 30 runs only this.
	 */
	private void setAttribute()
	{
		if (null != tmc_yl_info)
		{
			if (tmc_yl_info.work_mode != 0) {
				txt_yl_scene.setText(TmcYLInfo.setSceneDesp(this, tmc_yl_info.cur_scene));
				txt_yl_scene.setVisibility(View.VISIBLE);
			} else {
				txt_yl_scene.setVisibility(View.GONE);
			}
			txt_room_temper.setText(MyUtils.getDisplayTemp(this, tmc_yl_info.room_temp) + MyUtils.getTempUintString(this));
		}
	}
	
	/**
	 * Later steps of refreshController overwrite this text when the device is on.
	 */
	public void setViewsStandby()
	{
		txt_v3_led_temper.setText(getString(R.string.v3_board_power_down));
		txt_v3_led_temper_sign.setVisibility(View.GONE);
		cancelWindTimerThread(); 
	}

	/**
	 * The three mode-bar handlers act only while the device is on, each setting a fixed work_mode.
	 */
	public void onClickLEDStateAuto(View v)
	{
		if (null != tmc_yl_info &&
				tmc_yl_info.onoff) 
		{
			setMode(0);
		}
	}

	public void onClickLEDStateCold(View v)
	{
		if (null != tmc_yl_info &&
				tmc_yl_info.onoff) 
		{
			setMode(1);
		}
	}

	public void onClickLEDStateWeet(View v)
	{
		if (null != tmc_yl_info &&
				tmc_yl_info.onoff) 
		{
			setMode(2);
		}
	}

	/**
	 * Raises the set temperature by one, capped at 30, repaints and schedules the temperature
	 * command; 30 stays 30 but still schedules a send.
	 */
	public void onClickTemperUp(View v) 
	{
		if (null != tmc_yl_info &&
				tmc_yl_info.onoff) 
		{
			tmc_yl_info.temp ++;
			if (tmc_yl_info.temp > 30) {
				tmc_yl_info.temp = 30;
			}
			
			last_click_btn_type = LAST_CLICK_BTN_TYPE_TEMPER;
			sendControlCmd();
			refreshController();
		} 
	}

	public void onClickTemperDown(View v) 
	{
		if (null != tmc_yl_info &&
				tmc_yl_info.onoff) 
		{
			tmc_yl_info.temp --;
			if (tmc_yl_info.temp < 10) {
				tmc_yl_info.temp = 10;
			}
			
			last_click_btn_type = LAST_CLICK_BTN_TYPE_TEMPER;
			sendControlCmd();
			refreshController();
		}
	}

	/**
	 * Works while the device is off, unlike the other handlers. With no state loaded it shows the
	 * device's last error instead.
	 */
	public void onClickPower(View v) 
	{
		if (null != tmc_yl_info)
		{
			tmc_yl_info.onoff = !tmc_yl_info.onoff;
			
			last_click_btn_type = LAST_CLICK_BTN_TYPE_POWER;
			sendControlCmd();
			refreshController();
		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	/**
	 * Cycles 0, 1, 2 and back to 0; any value of 2 or more becomes 0.
	 */
	public void onClickMode(View v) 
	{
		if (null != tmc_yl_info &&
				tmc_yl_info.onoff)
		{
			int work_mode = 0;
			if(tmc_yl_info.work_mode < 2)
			{
				work_mode = tmc_yl_info.work_mode + 1;
			}
			setMode(work_mode);
		}
	}
	
	private void setMode(int work_mode)
	{
		tmc_yl_info.work_mode = work_mode;
		
		last_click_btn_type = LAST_CLICK_BTN_TYPE_MODE;
		refreshController();
		sendControlCmd();
	}

	public void onClickGear(View v) 
	{
		if (null != tmc_yl_info && tmc_yl_info.onoff) 
		{
			setGear();
		}
	}

	public void onClickWindTo(View v) 
	{
		if (null != tmc_yl_info && tmc_yl_info.onoff) 
		{
			setScene();
		}
	}

	public void onClickSceneParams(View v) 
	{
		Intent intentToTimer = new Intent(this, TmcYLSetSceneParams.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intentToTimer.putExtras(bundle);
		startActivity(intentToTimer);
	}
	
	/**
	 * In modes 1 and 2 the gear cycles 0, 1, 2, 3, 0, so auto is included. In other modes 3 wraps
	 * to 1, e.g. gear 3 in mode 0 becomes 1, so 0 can be left but not re-entered.
	 */
	private void setGear()
	{
		int gear_index = tmc_yl_info.gear + 1;
		if (tmc_yl_info.work_mode == 1 || tmc_yl_info.work_mode == 2) 
		{
			if (gear_index >= 4) {
				gear_index = 0;
			}
		}else if (gear_index >= 4) {
			gear_index = 1;
		}
		
		last_click_btn_type = LAST_CLICK_BTN_TYPE_GEAR;
		tmc_yl_info.gear = gear_index;
		refreshController();
		sendControlCmd();
	}
	
	
	/**
	 * Keeps cur_scene within 2 to 5. The next value wraps to 2 when above 5 or not above 1: 5
	 * becomes 2, 0 or 1 become 2, and 3 becomes 4.
	 */
	private void setScene()
	{
		int scene_set = tmc_yl_info.cur_scene + 1;
		if (scene_set > 5 || scene_set <= 1) {
			scene_set = 2;
		}
		tmc_yl_info.cur_scene = scene_set;
		
		last_click_btn_type = LAST_CLICK_BTN_TYPE_SCENE;
		refreshController();
		sendControlCmd();
	}
	
	
	/**
	 * Any pending send is cancelled and a new one posted 600 ms later, so a burst of taps yields
	 * one command after the last tap.
	 */
	private void sendControlCmd() 
	{
		handler.removeCallbacks(fastRunable);
		
		handler.postDelayed(fastRunable, 600);
	}
	
	/**
	 * Each send method passes handle and the current fields to the matching TmcYLInfo call and
	 * shows a library error for a non-zero return; the local state is not rolled back.
	 */
	private void sendSceneCmd()
	{
		int ret = tmc_yl_info.YLCtrlScene(handle, 
				tmc_yl_info.work_mode, 
				tmc_yl_info.cur_scene);
		if (ret != 0) 
		{
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
	
	private void sendGearCmd() 
	{
		int ret = tmc_yl_info.YLCtrlGear(handle, 
				tmc_yl_info.work_mode, 
				tmc_yl_info.gear);
		if (ret != 0) 
		{
			CLib.showRSErro(getBaseContext(), ret);
		}
	}

	private void sendModeCmd() 
	{
		int ret = tmc_yl_info.YLCtrlMode(handle, tmc_yl_info.work_mode);
		if (ret != 0) 
		{
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
	
	private void sendPowerCmd() 
	{
		int ret = tmc_yl_info.YLCtrlOnoff(handle, tmc_yl_info.onoff);
		if (ret != 0) 
		{
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
	
	private void sendTemperCmd() 
	{
		int ret = tmc_yl_info.YLCtrlTemp(handle, 
				tmc_yl_info.work_mode, 
				tmc_yl_info.temp);
		if (ret != 0) 
		{
			CLib.showRSErro(getBaseContext(), ret);
		}
	}

	/** 监听器 */
	public View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		// On ACTION_DOWN the image is darkened by 50 via changeLight; on ACTION_UP it is re-tinted
		// with main_color and the click is dispatched. Returning true consumes every event, so the
		// views' own click handling never runs. Temperature touch views are mapped to their
		// ImageButtons because the cast needs an ImageView.
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			int key = v.getId();
			View view_temp = v;
			if (key == R.id.ib_temp_add_) {
				view_temp = view_oper_temperup;
			} else if (key == R.id.ib_temp_cut_) {
				view_temp = view_oper_temperdown;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				changeLight((ImageView)view_temp, -50);
				break;
			case MotionEvent.ACTION_UP:
				((ImageView)view_temp).setColorFilter(main_color);
				baseViewOnClickListerCallBack(v);
				break;
			}
			return true;
		}
	};

	/**
	 * Events 1, 2, 3 and 11 reload dev and pass the event to checkStatus without repainting the
	 * controls. Event 4 also repaints the controls, event 30 refreshes only the scene and room
	 * temperature line, and others are only logged.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Activity.d("---callback---handle：" + handle + "--event-obj_handle："+obj_handle
				+ "-->controller event: " + event);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			refreshData();
			checkStatus(event, obj_handle, dev);
			break;
		case 4:
			refreshDev(true);
			checkStatus(event, obj_handle, dev);
			break;
		case 30:
			setAttribute();
			break;
		}

	}
	
	private void stopSwingAnim() {
		cancelWindTimerThread();
		img_v3_led_wind
		.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
	}

	/**
	 * Uses the looper of the thread that creates the activity, so frames posted by the animation
	 * thread are applied there. arg1 values 0 to 5 pick a frame; any other arg1 or what leaves
	 * resid at 0. Returning false lets Handler.handleMessage run as well.
	 */
	public Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int resid = 0;
			switch (msg.what) { 
			case MSGWHAT_DEADTIME:
				switch (msg.arg1) {
				case 0:
					resid = R.drawable.v3_controller_led_wind_low;
					break;
				case 1:
					resid = R.drawable.v3_controller_led_wind_low1;
					break;
				case 2:
					resid = R.drawable.v3_controller_led_wind_mid;
					break;
				case 3:
					resid = R.drawable.v3_controller_led_wind_mid1;
					break;
				case 4:
					resid = R.drawable.v3_controller_led_wind_hi;
					break;
				case 5:
					resid = R.drawable.v3_controller_led_wind_no;
					break;
				}
				break;
			}
			img_v3_led_wind.setBackgroundResource(resid);
			return false;
		}
	});
	

	private void showLedAutoWind() {
		if (windthead == null)
		{
			windthead = new AutoWindThread(messageHandler);
			windthead.start();
		}
	}

	/**
	 * join blocks the calling thread until the animation run ends; an interrupted wait is only
	 * printed. The reference is always cleared, so the next gear 0 starts a new thread.
	 */
	private void cancelWindTimerThread() {
		if (windthead != null &&
				windthead.getStop() == false) {
			windthead.setStop(true);
			try {
				windthead.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		windthead = null;
	}

}
