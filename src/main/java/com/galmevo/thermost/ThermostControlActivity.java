/*
 * Android screen that shows and controls one thermostat device, found by the integer handle in the
 * launching intent. refreshData reloads the DevInfo and its KxmThermost state, and refreshUI
 * redraws the panel from it: the highlighted mode icon, the fan spin speed, the set and room
 * temperatures, and which buttons are enabled. Each click handler first changes the local
 * thermostat fields and sends one CLib.ClKxmTherCtrl command (power sends 1, mode 2, temperature
 * 3, fan 4, energy saving 5). It then redraws from the local state and, through setPostHandlerRun,
 * blocks refreshes for five seconds. Library callbacks in CallbackHandler call refreshUI, which
 * does nothing during that window.
 */
package com.galmevo.thermost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class ThermostControlActivity extends BaseActivity {

	// Intent变量
	private int handle = 0;
	// 数据变量
	private DevInfo dev;
	/**
	 * Cast from dev.com_udp_info.device_info. Every refreshData sets it back to null and sets it
	 * again only when the device is logged in and online, so every handler treats null as "state
	 * unavailable". Click handlers write into it directly before sending their command.
	 */
	private KxmThermost thermostInfo;
	private Bundle Extras;
	// UI显示
	private ImageButton imgbPower; //开关
	private ImageButton imgbFan; //节能
	private ImageButton imgbTempAdd; //温度加
	private ImageButton imgbTempCut; //温度减
	private ImageButton imgbWind; //风速
	private Button btnMode; //模式
	
	
	private ImageView imgvDisWind;	//风速旋转图标
	private TextView txtvCurTemp; 	//当前设置温度
	private TextView txtvCurTempUnit; //当前设置温度单位
	private TextView txtvCurRoomTemp; //当前室内温度
	private TextView txtvCurRoomTempUnit; //当前室内温度单位
	
	
	//模式图标
	private ImageView imgvModeCold; 		//制冷
	private ImageView imgvModeWaterHot; 	//热水
	private ImageView imgvModeFanHot; 		//风暖
	private ImageView imgvModeHot; 			//取暖
	/**
	 * Mode icon that is highlighted now. It stays null until setCurrentMode first runs, and
	 * refreshUI uses that null to know the panel has not been set up yet.
	 */
	private View currentModeView; //当前模式
	private SoundUtls soundUtls; // 音效播放更新
	// 私有变量
	private boolean isShowTitle;
	/**
	 * Ring drawn behind the fan icon, used only for fan speed 4 (auto).
	 */
	private Drawable windAutoModeDrawable;

	// 可配置资源
	private int bgDrawableStrokeColor; // 控件背景边框颜色
	private int bgDrawableColor; // 控件背景色。非选中状态和选中 非按压状态
	private int mainPageColor; // 主色调 和 图标按下色
	private int mainLightColor; // 图标按下背景色

	/**
	 * Given in dp and converted to pixels once in initResData. Calling initResData a second time
	 * would scale it again.
	 */
	private int bgDrawableStrokeSize = 2; // 背景边框宽度

	private int strokeFbdColor = 0xffededed; // 背景边框禁止状态色
	private int btnFbdColor = 0xff808080; // 按键文字禁止状态颜色
	private int btnOffColor = 0xff666666; // 关机状态下按键的颜色
	private int btnSelectedColor = 0xff666666; // 已选状态按键颜色
	private int btnPressedColor = 0xff777777; // 图标按下状态色
	private int btnNormalColor = 0xffffffff; // 图标正常状态色

	/**
	 * Style keys accepted by setViewAnim. Any other string makes it return without attaching an
	 * animation.
	 */
	private static final String ANIM_ROTATE = "anim.rotate";
	private static final String ANIM_SCALE = "anim.scale";

	/**
	 * Milliseconds per animation cycle. A shorter duration spins faster, so high speed (300) turns
	 * four times as fast as low (1200).
	 */
	private static final int ANIM_DUR_NORMAL = 1500;
	private static final int ANIM_DUR_WIND_AUTO = 450;
	private static final int ANIM_DUR_WIND_HIGHT = 300;
	private static final int ANIM_DUR_WIND_MID = 600;
	private static final int ANIM_DUR_WIND_LOW = 1200;
	
	/**
	 * Removes any pending refresh before posting a new one, so rapid clicks keep pushing the
	 * window out. For example, clicks at 0 s and 3 s resume refreshing at 8 s. Clearing
	 * isCanRefreshUI stops device callbacks from overwriting the local state that was just
	 * changed.
	 */
	private void setPostHandlerRun() {
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 5000);
		isCanRefreshUI = false;
	}
	
	/**
	 * Order matters here. getExtraData must run before refreshData, because refreshData needs
	 * handle. The colors from initResData must be loaded before initSubView builds button
	 * backgrounds from them. dev must be loaded before the title can show its nickname.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		refreshData();
		initResData();
		
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
		
		setContentView(R.layout.activity_thermost_panel);

		setStatusErrFullScreenEnabled(true);

		if (isShowTitle) {
			setTitleVisibility(true);
			if (dev != null)
				setTitle(dev.getShowNickorName());
		} else
			setTitleVisibility(false);

	}
	

	private void getExtraData() {
		// With no extras, handle stays 0 and ShowTitle defaults to true.
		Extras = getIntent().getExtras();
		handle = Extras.getInt("handle",0);
		isShowTitle = (Boolean) Extras.getBoolean("ShowTitle",true);
	}

	@SuppressWarnings("deprecation")
	private void initResData() {
		bgDrawableStrokeColor = getResources().getColor(
				R.color.airplug_panel_bt_strok);
		bgDrawableColor = getResources().getColor(R.color.airplug_panel_bt);
		mainPageColor = getResources().getColor(R.color.airplug_panel_main_page);
		mainLightColor = getResources().getColor(R.color.airplug_panel_main_light);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts dp to pixels. For example, density 2.0 turns 2 into 4 px, and density 1.5 turns
		// 2 into 3.
		bgDrawableStrokeSize = Math.round(bgDrawableStrokeSize * dm.density);

		windAutoModeDrawable = ViewUtils.buildShapeStrokeCircleDrawable(0xffffffff, Color.TRANSPARENT, 2.0f);		//风速自动模式 圆圈drawable
	}

	/**
	 * Finds the controls and gives the five image buttons oval state backgrounds and press
	 * tinting. It attaches paused animations to the four mode icons and the fan icon, then
	 * registers every control through setSubViewOnClickListener.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();

		imgbFan = (ImageButton) findViewById(R.id.imgb_ap_fan);
		imgbPower = (ImageButton) findViewById(R.id.imgb_ap_power);
		imgbTempAdd = (ImageButton) findViewById(R.id.imgb_ap_temp_add);
		imgbTempCut = (ImageButton) findViewById(R.id.imgb_ap_temp_cut);
		imgbWind = (ImageButton) findViewById(R.id.imgb_ap_wind);
		btnMode = (Button) findViewById(R.id.btn_ap_mode);
		setImgBtnRes(imgbFan, imgbPower, imgbTempAdd, imgbWind, imgbTempCut);

		
		// btnMode is a text Button, so it gets a text color state list plus the same oval
		// background as the image buttons.
		btnMode.setTextColor(buildTextSelectorDrawable());
		btnMode.setBackgroundDrawable(buildBgSeletorDrawable());

		imgvModeCold = (ImageView) findViewById(R.id.simgv_mode_2);
		imgvModeWaterHot = (ImageView) findViewById(R.id.simgv_mode_3);
		imgvModeFanHot = (ImageView) findViewById(R.id.simgv_mode_4);
		imgvModeHot = (ImageView) findViewById(R.id.simgv_mode_5);

		imgvDisWind = (ImageView) findViewById(R.id.imgv_screen_wind);

		txtvCurTemp = (TextView) findViewById(R.id.txtv_disp_temp);
		txtvCurTempUnit = (TextView) findViewById(R.id.txtv_disp_temp_unit);
		txtvCurRoomTemp = (TextView) findViewById(R.id.txtv_room_temp);
		txtvCurRoomTempUnit = (TextView) findViewById(R.id.txtv_room_temp_unit);
		
		setViewAnim(imgvModeCold, ANIM_ROTATE);
		setViewAnim(imgvModeWaterHot, ANIM_SCALE);
		setViewAnim(imgvModeFanHot, ANIM_ROTATE);
		setViewAnim(imgvModeHot, ANIM_ROTATE);
		setViewAnim(imgvDisWind, ANIM_ROTATE);

		setSubViewOnClickListener(imgvModeCold);
		setSubViewOnClickListener(imgvModeWaterHot);
		setSubViewOnClickListener(imgvModeFanHot);
		setSubViewOnClickListener(imgvModeHot);
		setSubViewOnClickListener(imgbFan);
		setSubViewOnClickListener(imgbPower);
		setSubViewOnClickListener(imgbTempAdd);
		setSubViewOnClickListener(imgbTempCut);
		setSubViewOnClickListener(imgbWind);
		setSubViewOnClickListener(btnMode);

		// Tapping the error status bar just closes this screen.
		setErrStausClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * 按键按下时着色, 抬起时恢复 (电源键除外)
	 */
	private View.OnTouchListener pageViewTouchListener = new View.OnTouchListener() {

		// Skips the power button, whose tint is set only by setControlBtnEnable. On release the
		// fan button loses its filter entirely, while the other image views go back to the white
		// tint. Returning false lets the normal click handling still run.
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() != R.id.imgb_ap_power) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (v instanceof ImageView) {
						((ImageView) v).setColorFilter(btnPressedColor);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (v == imgbFan) {
						((ImageView) v).clearColorFilter();
					} else if (v instanceof ImageView) {
						((ImageView) v).setColorFilter(btnNormalColor);
					}
					break;
				default:
					break;
				}
			}
			return false;
		}
	};

	/*
	 *给 ImageButton 设置背景和按键事件
	 */
	private void setImgBtnRes(ImageButton... imgbs) {
		for (int i = 0; i < imgbs.length; i++) {
			imgbs[i].setBackgroundDrawable(buildBgSeletorDrawable());
			imgbs[i].setOnTouchListener(pageViewTouchListener);
		}
	}
	

	/**
	 * A StateListDrawable uses the first state set that matches, in the order added. Disabled
	 * therefore wins over everything, selected-but-not-pressed wins over pressed, and the empty
	 * set is the fallback. For example, the power button is selected while the panel is off, so it
	 * shows a white fill with a grey ring.
	 */
	private Drawable buildBgSeletorDrawable() {
		StateListDrawable sdDrawable = new StateListDrawable();

		// 禁用状态
		Drawable drawable = buildButtonBackground(Color.WHITE,
				strokeFbdColor);
		sdDrawable.addState(new int[] { -android.R.attr.state_enabled },
				drawable);

		//选中状态
		drawable = buildButtonBackground(Color.WHITE,
				btnSelectedColor);
		sdDrawable
				.addState(new int[] { android.R.attr.state_selected,
						-android.R.attr.state_pressed }, drawable);
		
		//点击状态
		drawable = buildButtonBackground(mainLightColor,
				bgDrawableStrokeColor);
		sdDrawable.addState(new int[] { android.R.attr.state_pressed },
				drawable);

		//默认状态
		drawable = buildButtonBackground(bgDrawableColor,
				bgDrawableStrokeColor);
		sdDrawable.addState(new int[] {}, drawable);

		return sdDrawable;
	}
	
	/**
	 * colors[i] pairs with states[i], and the first match wins, so the disabled entry comes first
	 * and the empty default comes last.
	 */
	private ColorStateList buildTextSelectorDrawable() {
		int[] colors = new int[] {
				//禁用状态
				btnFbdColor,

				//选中按键
				btnSelectedColor,
				
				//点击按键
				btnPressedColor,

				// 默认状态
				btnNormalColor

		};

		int[][] states = new int[][] {

				// 禁用状态
				new int[] { -android.R.attr.state_enabled },

				//选中按键
				new int[] { -android.R.attr.state_pressed,
							android.R.attr.state_selected },

				//点击按键
				new int[] { android.R.attr.state_pressed },

				//默认状态(颜色)
				new int[] { } };
		return new ColorStateList(states, colors);
	}

	@SuppressWarnings("deprecation")
	private Drawable buildButtonBackground(int color, int strokeColoe) {

		// Oval filled with color and outlined with a ring bgDrawableStrokeSize pixels wide.
		GradientDrawable gDrawable = new GradientDrawable();
		gDrawable.setShape(GradientDrawable.OVAL);

		gDrawable.setStroke(bgDrawableStrokeSize, strokeColoe);
		gDrawable.setColor(color);
		return gDrawable;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();

		// With no thermostat state (offline or not logged in), any tap closes the screen.
		if (thermostInfo == null) {
			finish();
			return;
		}

		// Power plays sound 3 when switching on and sound 2 when switching off. Every other
		// control is ignored while the device is off and plays sound 1. The dispatch below
		// therefore reaches the other handlers only while the device is on.
		if (id == R.id.imgb_ap_power) {
			if (!thermostInfo.onoff) {
				soundUtls.playSound(3);
			} else {
				soundUtls.playSound(2);
			}
		} else { // 关机状态下只响应电源键
			if (thermostInfo == null || !thermostInfo.onoff)
				return;
			soundUtls.playSound(1);
		}

		if (id == R.id.simgv_mode_2) {
			onClickLEDCold();
		} else if (id == R.id.simgv_mode_3) {
			onClickLEDWaterHot();
		} else if (id == R.id.simgv_mode_4) {
			onClickLEDFanHot();
		} else if (id == R.id.simgv_mode_5) { 
			onClickLEDHot();
		} else if (id == R.id.imgb_ap_fan) {
			onClickSavePower();
		} else if (id == R.id.imgb_ap_power) {
			onClickPower();
		} else if (id == R.id.imgb_ap_temp_add) {
			onClickTemper(1);
		} else if (id == R.id.imgb_ap_temp_cut) {
			onClickTemper(-1);
		} else if (id == R.id.imgb_ap_wind) {
			onClickWind();
		} else if (id == R.id.btn_ap_mode) {
			onClickMode();
		}
	}

	@Override
	protected void onStart() {
		// Runs on every start, so a unit change or a new firmware upgrade is picked up after
		// returning from another screen.
		super.onStart();
		setTempUnit();
		initMenu();
	}

	@Override
	protected void onRestart() {
		// Reads the sound and vibration preferences again, since a settings screen may have
		// changed them while this one was stopped.
		super.onRestart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
		// Passes event 0 for the status check made on resume, as opposed to the event codes passed
		// from CallbackHandler.
		checkStatus(0, handle, dev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending refresh so it cannot redraw views after destroy. The sound pool is
		// released and nulled exactly once.
		postHandler.removeCallbacks(refreshRunnable);
		if (soundUtls != null) {
			soundUtls.release();
			soundUtls = null;
		}
	}

	private void setTempUnit() {
		String tempUnit = MyUtils.getTempUintString(this);
		txtvCurRoomTempUnit.setText(tempUnit);
		txtvCurTempUnit.setText(tempUnit);
	}

	/**
	 * False during the five seconds after a sent command. While false, refreshUI returns without
	 * reloading or drawing.
	 */
	private boolean isCanRefreshUI = true;
	private Handler postHandler = new Handler();
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			isCanRefreshUI = true;
			refreshUI();
		}
	};

	/**
	 * Reloads data first, then either draws the live panel or disables it when the device is
	 * offline or its state is missing. On the first live draw the mode is set up before
	 * refreshController.
	 */
	private void refreshUI() {
		if (isCanRefreshUI) {
			refreshData();

			if (dev != null && dev.is_online && thermostInfo != null) {
				
				if (currentModeView == null)	//panel还没初始化过
					setCurrentMode(thermostInfo.mode);
				
				refreshController();

			} else {
				setPanelEnable(false);
			}
		}
	}

	/*
	 * 刷新控制面板
	 */
	private void refreshController() {
		// Needs thermostInfo to be non-null. The order matters. setPanelEnable(true) enables the
		// fan button, and setCurrentMode must come after it so mode 3 can disable that button
		// again. setCurrentMode attaches a fresh 1500 ms fan animation, which setDisPlayWind then
		// retimes for the fan speed.
		setAttribute();
		if (thermostInfo.onoff) {
			setPanelEnable(true); // 按键和渐变背景进行打开图案的设置
			setCurrentMode(thermostInfo.mode); // 设置当前的模式
			setDisPlayWind(thermostInfo.fan_speed); // 设置风速
			setRefreshTemp(); // 设置设定温度

		} else {
			setPanelEnable(false);
		}
	}
	
	/*
	 * 设置室内温度显示
	 */
	private void setAttribute() {
		
		if (thermostInfo != null) {
			// Shows the raw room_temp after passing it through MyUtils.getDisplayTemp.
			txtvCurRoomTemp.setText(String.valueOf(MyUtils
					.getDisplayTemp(this, thermostInfo.room_temp)));
		}
	}

	/*
	 * 设置当前的设定温度显示
	 */
	private void setRefreshTemp() {
		txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this,
				 thermostInfo.setting_temp)));

		// Shows the unit label again, because setDispOffLineTemp sets it to GONE when the panel is
		// off.
		txtvCurTempUnit.setVisibility(View.VISIBLE);
	}
	
	/*
	 * 设置当前模式
	 */
	private void setCurrentMode(byte mode) {
		ImageView modeView;
		// Modes 1, 2 and 4, and any unknown value, keep the fan button enabled and give the fan
		// icon a new rotating animation. Unknown values fall back to the cold icon. Mode 3
		// disables the fan button, drops its animation and hides the fan icon. This fan setup runs
		// even when the mode has not changed.
		switch (mode) {
		case 1: // 冷风
			modeView = imgvModeCold;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(View.VISIBLE);
			break;
		case 2: // 风暖
			modeView = imgvModeFanHot;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(View.VISIBLE);
			break;
		case 3: // 热水
			modeView = imgvModeWaterHot;
			setControlBtnEnable(imgbWind, false);
			imgvDisWind.clearAnimation();
			imgvDisWind.setVisibility(View.INVISIBLE);
			break;
		case 4: // 取暖
			modeView = imgvModeHot;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(View.VISIBLE);
			break;
		default:
			modeView = imgvModeCold;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(View.VISIBLE);
			break;
		}
		// If the icon is the same, it returns early and leaves the icon's animation as it is.
		// Otherwise the previous icon's tint, alpha, circle background and animation are all
		// cleared.
		if (currentModeView != null) {
			if (modeView == currentModeView)
				return; 
			((ImageView)currentModeView).clearColorFilter();
			((ImageView)currentModeView).setAlpha(255);
			currentModeView.setBackgroundDrawable(null);
			if (currentModeView.getAnimation() != null)
				currentModeView.getAnimation().cancel(); 
		}
		currentModeView = modeView;
		// The new icon's looping animation is reset and restarted, then the icon gets the
		// main-color tint and the circle background.
		Animation animation = modeView.getAnimation();
		if (animation != null) {
			animation.reset();
			animation.start();
		}
		modeView.setColorFilter(mainPageColor);
		modeView.setBackgroundResource(R.drawable.shape_airplug_panel_circle); 
	}

	/*
	 * 设置风速显示, 界面上的旋转速度 0代表关机情况下的情况
	 */
	private void setDisPlayWind(byte windMode) {
		// When mode 3 has cleared the fan icon's animation, there is nothing to retime and the
		// method does nothing. For example, speed 2 gives 600 ms per turn. Speed 4 also adds the
		// auto ring. Any other value, including the 0 passed by setPanelEnable(false), removes the
		// ring and cancels and resets the animation so the icon stops spinning.
		Animation anim = imgvDisWind.getAnimation();
		if (anim != null) {
			int i = (int) anim.getDuration();
			anim.start();
			switch (windMode) {
			case 1:
				imgvDisWind.setBackgroundDrawable(null);
				i = ANIM_DUR_WIND_LOW;
				break;
			case 2:
				imgvDisWind.setBackgroundDrawable(null);
				i = ANIM_DUR_WIND_MID;
				break;
			case 3:
				imgvDisWind.setBackgroundDrawable(null);
				i = ANIM_DUR_WIND_HIGHT;
				break;
			case 4:// 自动风速
				imgvDisWind.setBackgroundDrawable(windAutoModeDrawable);
				i = ANIM_DUR_WIND_AUTO;
				break;
			default:
				imgvDisWind.setBackgroundDrawable(null);
				anim.cancel();
				anim.reset();
				return;
			}
			anim.setDuration(i);
		}
	}

	/*
	 * 设置面板主要按键是否使能
	 */
	private void setPanelEnable(boolean enable) {
		
		// Restarts or stops the highlighted mode icon's animation to match the power state.
		if (currentModeView != null && currentModeView.getAnimation() != null) {
			if (enable) {
				currentModeView.getAnimation().reset();
				currentModeView.getAnimation().start();
			} else {
				currentModeView.getAnimation().cancel();
			}
		}	
		
		// 设置面板关闭时的显示
		if (!enable) {
			// When off, the fan icon stops spinning and the power-off text replaces the set
			// temperature.
			setDisPlayWind((byte) 0); // 设置风速为0
			setDispOffLineTemp();
		}
		setControlBtnEnable(enable);
	}
	
	/*
	 * 面板关闭时, 温度位置显示关机提示文字
	 */
	private void setDispOffLineTemp() {
		txtvCurTemp.setText(getString(R.string.v3_board_power_down));
		txtvCurTempUnit.setVisibility(View.GONE);
	}
	
	
	/*
	 * 设置控制按颖是否能按
	 */
	private void setControlBtnEnable(View v, boolean enable) {
		// An ImageButton gets the white tint when enabled and the grey disabled tint when not. A
		// plain Button only toggles its enabled flag, since its colors come from its
		// ColorStateList.
		if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;

			ib.setEnabled(enable);
			if (enable)
				ib.setColorFilter(btnNormalColor);
			else
				ib.setColorFilter(btnFbdColor);

		} else if (v instanceof Button) {
			v.setEnabled(enable);
		}
	}
	
	/*
	 * 面板按颖设置
	 */
	private void setControlBtnEnable(boolean enable) {
		
		// With enable true it reads thermostInfo.energy_cons, so thermostInfo must not be null.
		// The disabled path does not touch it, which lets refreshUI call this while the device is
		// offline.
		int bgColor = btnOffColor;
		if (enable){
			bgColor = btnNormalColor;
		}
		
		// 节能
		if (enable)
		{
			// When on, the energy-saving button is tinted the selected grey when energy saving is
			// active and left untinted when it is not. When off, it gets the off color.
			if(thermostInfo.energy_cons == true){
				imgbFan.setColorFilter(btnSelectedColor);
			}else
			{
				imgbFan.clearColorFilter();
			}
		}
		else{
			imgbFan.setColorFilter(bgColor);
		}
		imgbFan.setEnabled(enable);
		
		// 其他按键
		imgbTempAdd.setEnabled(enable);
		imgbTempCut.setEnabled(enable);
		imgbWind.setEnabled(enable);
		btnMode.setEnabled(enable);

		// 电源
		imgbPower.setColorFilter(bgColor);
		// The power button is never disabled. Marking it selected while the panel is off switches
		// it to the selected background state.
		imgbPower.setSelected(!enable);   //利用了stateListDrawable中的selected 选中条件变化。

		// 增温
		imgbTempAdd.setColorFilter(bgColor);
		// 减温
		imgbTempCut.setColorFilter(bgColor);
		// 风速
		imgbWind.setColorFilter(bgColor);
	}

	/**
	 * 为view设置动画
	 * 
	 * @param v
	 * @param animStyle	动画类型{@link #ANIM_ROTATE}, {@link #ANIM_SCALE}
	 */
	private void setViewAnim(View v, String animStyle) {
		
		// Returns without doing anything for a null view or null style.
		if (v == null || animStyle == null)
			return;

		Animation anim;
		if (animStyle.equals(ANIM_ROTATE)) {
			anim = buildRotateAnim();
		} else if (animStyle.equals(ANIM_SCALE)) {
			anim = buildScaleAnim();
			// REVERSE with infinite repeats turns the shrink into a pulse: 1.0 to 0.8 and back to
			// 1.0, every 1500 ms each way.
			anim.setRepeatMode(Animation.REVERSE);
		} else {
			return;
		}
		
		anim.setFillEnabled(false); 
		anim.setDuration(ANIM_DUR_NORMAL);	
		anim.setInterpolator(new LinearInterpolator()); 
		anim.setRepeatCount(Animation.INFINITE); 
		
		// The animation is attached and then cancelled at once, so it stays paused until
		// setCurrentMode or setPanelEnable resets and starts it.
		v.setAnimation(anim);
		anim.cancel(); 
	}

	/*
	 * 获取动画 随时间旋转动画
	 */
	private Animation buildRotateAnim() {
		// One full turn about the view's centre. With the linear interpolator it gives a steady
		// spin.
		RotateAnimation rAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		return rAnimation;
	}

	/*
	 * 获取动画 随时间缩放动画
	 */
	private Animation buildScaleAnim() {
		// Shrinks to 80% about the view's centre.
		ScaleAnimation sAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		return sAnimation;
	}

	/*
	 * 获取动画 alpha淡出淡入动画
	 */
	@SuppressWarnings("unused")
	private Animation buildAlphaAnim() {
		// Fades from full to 20% opacity.
		AlphaAnimation aAnimation = new AlphaAnimation(1f, 0.2f);
		return aAnimation;
	}
	
	public void onClickLEDCold() {

		// The four mode-icon handlers share this shape: check online, then act only if the mode
		// differs. They set the mode locally and apply the energy-saving target (28 for mode 1, 16
		// for the others). They then send command 2 carrying just the mode and, on success, redraw
		// and start the five-second refresh hold.
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			if (thermostInfo.mode != 1) {
				thermostInfo.mode = 1;
				if (thermostInfo.energy_cons) {
					thermostInfo.setting_temp = 28;
				}
				int ret = CLib.ClKxmTherCtrl(dev.handle,
						(byte) 2, thermostInfo.mode);
				if (ret != 0) {
					CLib.showRSErro(getBaseContext(), ret);
				} else {
					refreshController();
					setPostHandlerRun();
				}
			}
		} else {
			// Without thermostat state, the device's last error is shown instead.
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	public void onClickLEDFanHot() {

		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			if (thermostInfo.mode != 2) {
				thermostInfo.mode = (byte) 2;
				if (thermostInfo.energy_cons) {
					thermostInfo.setting_temp = 16;
				}
				int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 2, thermostInfo.mode);
				if (ret != 0) {
					CLib.showRSErro(getBaseContext(), ret);
				} else {
					refreshController();
					setPostHandlerRun();
				}
			}

		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	public void onClickLEDWaterHot() {

		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			if (thermostInfo.mode != 3) {
				thermostInfo.mode = (byte) 3;
				if (thermostInfo.energy_cons) {
					thermostInfo.setting_temp = 16;
				}
				int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 2, thermostInfo.mode);
				if (ret != 0) {
					CLib.showRSErro(getBaseContext(), ret);
				} else {
					refreshController();
					setPostHandlerRun();
				}
			}

		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	public void onClickLEDHot() {

		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			if (thermostInfo.mode != 4) {
				thermostInfo.mode = (byte) 4;
				if (thermostInfo.energy_cons) {
					thermostInfo.setting_temp = 16;
				}
				int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 2, thermostInfo.mode);
				if (ret != 0) {
					CLib.showRSErro(getBaseContext(), ret);
				} else {
					refreshController();
					setPostHandlerRun();
				}
			}

		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	public void onClickSavePower() {
		
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}
		
		if (thermostInfo != null) {
			// Toggles locally first. Switching on sets the target to 28 in mode 1 and to 16
			// otherwise. Command 5 then sends only the new flag, 1 or 0.
			thermostInfo.energy_cons = !thermostInfo.energy_cons;
			 
			int ret;
			if (thermostInfo.energy_cons) { 
			// 制冷模式设定为28度, 其他模式设定为16度
				if (thermostInfo.mode == 1
						&& thermostInfo.setting_temp != 28) {
					thermostInfo.setting_temp = 28;
				} else if (thermostInfo.mode != 1
						&& thermostInfo.setting_temp != 16) {
					thermostInfo.setting_temp = 16;
				}
				
				ret = CLib.ClKxmTherCtrl(dev.handle,
						(byte) 5, (byte) 1);
			} else {
				ret = CLib.ClKxmTherCtrl(dev.handle,
						(byte) 5, (byte) 0);
			}

			if (ret != 0) {
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				refreshController();
				setPostHandlerRun();
			}

		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	public void onClickPower() {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			// Toggles locally before sending command 1 with 1 or 0. refreshController then enables
			// or disables the panel based on the new local value.
			thermostInfo.onoff = !thermostInfo.onoff;

			int ret;

			if (thermostInfo.onoff) {
				ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 1, (byte) 1);
			} else {
				ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 1, (byte) 0);
			}

			if (ret != 0) {
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				refreshController();
				setPostHandlerRun();
			}

		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	public void onClickTemper(int temp) {

		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}
		
		if (thermostInfo != null) { 
			// 设定温度范围为5-35度, 超出范围时给出提示
			thermostInfo.setting_temp = (byte) (thermostInfo.setting_temp + temp);
			if (thermostInfo.setting_temp > 35) {  //最高35度
				AlertToast.showAlertCenter(this, getString(R.string.v3_board_temp_highest));
				thermostInfo.setting_temp = 35;
			} 
			// 如果是减少温度
			else if (thermostInfo.setting_temp < 5) {//最低5度
				AlertToast.showAlertCenter(this, getString(R.string.v3_board_temp_lowest));
				thermostInfo.setting_temp = (byte) 5;
			} else {
				// A successful manual change clears energy saving locally, since that mode sets
				// its own fixed targets.
				if (thermostInfo.energy_cons) {	//如果处在节能模式,则设置节能模块为关闭
					thermostInfo.energy_cons = !thermostInfo.energy_cons;
				}

				int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 3,thermostInfo.setting_temp);
				if (ret != 0) {
					CLib.showRSErro(getBaseContext(), ret);
				} else {
					refreshController();
					setPostHandlerRun();
				}
			}
		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	public void onClickWind() {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {

			// Cycles the fan speed 1→2→3→4→1. For example, 4 wraps to 1, and an unset 0 becomes 1.
			// Command 4 sends the new speed.
			if (thermostInfo.fan_speed == 4) {
				thermostInfo.fan_speed = (byte) 1;
			} else {
				thermostInfo.fan_speed = (byte) (thermostInfo.fan_speed + 1); // 设置风速控制结构体
			}
			int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 4,thermostInfo.fan_speed);
			if (ret != 0) {
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				refreshController();
				setPostHandlerRun();
			}

		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	public void onClickMode() {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			// Cycles the mode 4→1→3→2→4. Any other value just increments, so 0 becomes 1. Unlike
			// the icon handlers, this always sends a change.
			if (thermostInfo.mode == 4){
				thermostInfo.mode = 1;
			} else if (thermostInfo.mode == 1)
				thermostInfo.mode = 3;
			else if (thermostInfo.mode == 3)
				thermostInfo.mode = 2;
			else if (thermostInfo.mode == 2)
				thermostInfo.mode = 4;
			else{
				thermostInfo.mode = (byte) (thermostInfo.mode + 1);
			} 
			
			// With energy saving on, the new mode gets its fixed target: 28 for mode 1 and 16 for
			// every other mode.
			if (thermostInfo.energy_cons && thermostInfo.mode == 1) {				
				thermostInfo.setting_temp = 28;	
			} 
			
			else if(thermostInfo.energy_cons && thermostInfo.mode != 1)
			{
				thermostInfo.setting_temp = 16;
			}

			int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 2,thermostInfo.mode);
			if (ret != 0) {
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				refreshController();
				setPostHandlerRun();
			}

		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	private boolean refreshData() {
		// Cleared first so stale state never outlives a device that has gone offline or logged
		// out. The return value tells whether usable state was found.
		thermostInfo = null;

		dev = MyUtils.getDevByHandle(handle, isPhoneUser);

		if (dev != null && dev.is_login && dev.is_online
				&& dev.com_udp_info != null
				&& dev.com_udp_info.device_info != null) {
			thermostInfo = (KxmThermost)dev.com_udp_info.device_info;
		}

		return thermostInfo != null;
	}

	private void initMenu() {
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();

		MoreMenuData menuSettings = new MoreMenuData(
				R.drawable.air_plug_menu_settin,
				getString(R.string.system_settings));
		data.add(menuSettings);

		MoreMenuData menuReboot = new MoreMenuData(
				R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot));
		data.add(menuReboot);

		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// The upgrade entry appears only when the device reports an upgrade ready. The title menu
		// icon switches to the upgrade badge unless this serial number has already been checked.
		if (devInfo != null && devInfo.isUpgradeRead()) {
			MoreMenuData menuUpgrade = new MoreMenuData(
					R.drawable.more_menu_upgrade,
					getString(R.string.more_menu_upgrade));
			data.add(menuUpgrade);
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
		}

		MoreMenuData menuAbout = new MoreMenuData(
				R.drawable.air_plug_menu_about,
				getString(R.string.sys_settings_about));
		data.add(menuAbout);
		
		CLib.UserLookup(handle);

		// Menu clicks are matched by label text, so the four labels must differ. refreshData runs
		// first so that dev is current for the reboot and upgrade checks.
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence item) {
				refreshData();
				if (item.equals(getString(R.string.sys_settings_about))) {
					Intent it = new Intent();
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					it.setClass(ThermostControlActivity.this, AppAboutActivity.class);
					startActivity(it);
				} else if (item.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(ThermostControlActivity.this, handle, 2);
				} else if (item.equals(getString(R.string.sys_dev_reroot))) {
					if (dev != null && dev.is_online) {
						showRebootDialog(dev);
					} else {
						AlertToast.showAlert(ThermostControlActivity.this,
								getString(R.string.sys_dev_offline));
					}
				} else if (item.equals(getString(R.string.more_menu_upgrade))) {
					if (dev != null && dev.isUpgradeRead()) {
						// Download progress goes to whichever list screen matches the user type.
						// This screen then closes.
						if (isPhoneUser)
							dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
						else
							dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						dev.upInfo.download();
						finish();
					}
				}
			}
		});
	}

	private void showRebootDialog(DevInfo dev) {
		// Shows the reboot confirmation dialog, with the device's serial number formatted for
		// display.
		CustomSlidDialog.msgDevRebootDialog(this,
				dev.handle, MyUtils.formatSnShow(dev.sn)).show();

	}
	@Override
	protected void CallbackHandler(int event, int obj_handle,
								   int callback_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, " + "obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Activity.e("kxm Recv Handle message, event=" + event
				+ ", obj_handle=" + obj_handle + ", callback_handle="
				+ callback_handle);
		// Events 1–4 and 11 redraw and check status, but refreshUI does nothing during the
		// five-second hold. Event 1298 shows a failure toast and ends the hold at once, so the
		// panel redraws from fresh device data right away.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshUI();
			checkStatus(event, obj_handle, dev);
			break;
		case 1298:
			AlertToast.showAlert(this,getString(R.string.common_fail));
			isCanRefreshUI = true;
			refreshUI();
			break;
		default:
			break;
		}

	}

}
