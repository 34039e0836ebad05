/*
 * Drives a thermostat control screen for one device, chosen by the integer handle passed in the
 * launching intent. Device state is read from SportDev into an SbtThermostat, drawn onto an
 * LED-style panel and a three-by-three grid of buttons, and edited in place by taps. Most taps
 * redraw at once and are sent after a 600 ms quiet period through one shared Runnable, while the
 * power button is sent straight away. Library callbacks for the same handle report the send result
 * and trigger re-reads, and allowRefresh holds those re-reads off from a send until a result event
 * arrives.
 */
package com.galmevo.oem.sport.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SbtCtrlWork;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.common.OemUIHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.SportDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class ControlActivity extends BaseActivity {

	/**
	 * Icons for the nine control buttons, matched by index to imgOperArrays, so their order must
	 * follow oper1_1 through oper3_3 as listed in initSubView.
	 */
	private static final int[] OPERS_IMGS_RES = { R.drawable.sbt_ms,
			R.drawable.sbt_kg, R.drawable.sbt_jia, R.drawable.sbt_bc,
			R.drawable.sbt_bcsz, R.drawable.sbt_jian, R.drawable.sbt_sd,
			R.drawable.sbt_sz, R.drawable.sbt_fs, };

	/**
	 * Fan icons indexed by fan_speed; showLedLine4 reads them only for speeds 0 to 3, the same
	 * range the fan button cycles through.
	 */
	private static final int[] WIND_IMGS_RES = { R.drawable.sbt_zd,
			R.drawable.sbt_dfs, R.drawable.sbt_zfs, R.drawable.sbt_gfs, };

	private TextView txt_set_temper;
	private TextView txt_room_temper;
	private TextView txt_room_temper_unit;
	private TextView txt_room_temper_dig;

	private View v1_oper1;
	private View v1_oper2;
	private View v1_oper3;
	private View v2_oper1;
	private View v2_oper2;
	private View v2_oper3;
	private View v3_oper1;
	private View v3_oper2;
	private View v3_oper3;
	private View v_show3;

	private ImageView img_show_fz;
	private ImageView img_show1_1;
	private ImageView img_show1_2;
	private ImageView img_show2_1;
	private ImageView img_show3_1;
	private ImageView img_show3_2;
	private ImageView img_show3_3;
	private ImageView img_show4_1;
	private ImageView img_show4_2;

	/**
	 * Working copy of the device state. Taps edit it in place before anything is sent, and
	 * refreshData replaces it with the library's copy, or a built default, whenever it runs.
	 */
	private SbtThermostat sbtThermo;

	private ImageView img_oper1_1;
	private ImageView img_oper1_2;
	private ImageView img_oper1_3;
	private ImageView img_oper2_1;
	private ImageView img_oper2_2;
	private ImageView img_oper2_3;
	private ImageView img_oper3_1;
	private ImageView img_oper3_2;
	private ImageView img_oper3_3;

	/**
	 * Filled in initSubView. The loops that tint, enable or hide controls walk these lists, so a
	 * view left out of them is never touched by those loops.
	 */
	private ArrayList<ImageView> imgOperArrays = new ArrayList<ImageView>();
	private ArrayList<ImageView> imgShowArrays = new ArrayList<ImageView>();
	private ArrayList<View> viewOperArrays = new ArrayList<View>();

	private Bundle Extras;
	/**
	 * Device handle from the intent, 0 when absent. Every library call uses it, and
	 * CallbackHandler ignores events for any other handle.
	 */
	private int handle;
	private SoundUtls soundUtls;

	private Resources res;
	private int clickColor;
	/**
	 * Tint colours loaded by initRes in onCreate before the layout is set, so they are ready for
	 * the first tinting.
	 */
	private int enable;
	private int disable;
	private int white;
	private int save;

	private static final int LAST_CLICK_MODE = 1;
	private static final int LAST_CLICK_POWER = 2;
	private static final int LAST_CLICK_TEMP_ADD = 3;
	private static final int LAST_CLICK_MODE_AUTO = 4;
	private static final int LAST_CLICK_AUTO_SET = 5;
	private static final int LAST_CLICK_TEMP_MINUS = 6;
	private static final int LAST_CLICK_MODE_HANDE = 7;
	private static final int LAST_CLICK_SET = 8;
	private static final int LAST_CLICK_FAN = 9;

	/**
	 * Button a tap last came from. fastRunable reads it to choose between the smart-mode call and
	 * the full control call. The power button never sets it.
	 */
	private int last_click_btn_type;
	private Runnable fastRunable;
	private Handler handler = new Handler();
	/**
	 * Cleared by each send and set again only by a result event. While false, device-changed
	 * events do not call refreshData, so a report arriving mid-command does not overwrite the
	 * edited state.
	 */
	private boolean allowRefresh = true;
	/**
	 * Set when a tap in the current burst changed something the full control call carries. It lets
	 * fastRunable send both calls when the burst ends on the auto or manual button.
	 */
	private boolean ctrlPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle, sound pool, tint colours and debounce Runnable are prepared before the
		// layout is set, so later view setup and taps can use them.
		getExtas();
		initUtls();
		initRes();
		initFast();
		setContentView(R.layout.page_sbt_control);

		setTitleVisibility(true);
		setTitle(getString(R.string.slave_oem_sport));
		initTitle();

	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the device each time the page returns to the front, so state that changed while
		// another page was shown is drawn.
		refreshData();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundUtls.release();
	}

	private void initTitle() {
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		MoreMenuData MenuData = new MoreMenuData(
				R.drawable.air_plug_menu_settin,
				getString(R.string.system_settings));
		data.add(MenuData);
		MenuData = new MoreMenuData(R.drawable.more_menu_reboot,
				getString(R.string.sys_dev_reroot));
		data.add(MenuData);
		setMoreMenu(true, data, onMoreMenuClickListener);
	}

	private CustomDialogInterface.OnClickListener onMoreMenuClickListener = new CustomDialogInterface.OnClickListener() {

		@Override
		public void onClick(CustomDialogInterface dialog, int which,
				CharSequence item) {
			// Looked up on every click so the online check sees current state; only the reboot
			// entry uses it.
			DevInfo dev = SportDev.getDevInfo(isPhoneUser, handle);
			// Entries are told apart by their label text, which must match the strings given in
			// initTitle.
			if (item.equals(getString(R.string.system_settings))) {
				UIHelper.showSystemSettingPage(ControlActivity.this, handle,
						3);
			}else if (item.equals(getString(R.string.sys_dev_reroot))) {
				// Reboot is offered only for a known, online device; otherwise an offline toast is
				// shown.
				if (dev != null && dev.is_online) {
				showRebootDialog(dev);
				} else {
					AlertToast.showAlert(ControlActivity.this,
							getString(R.string.sys_dev_offline));
				}
			}
		}

	};

	private void showRebootDialog(DevInfo dev) {

		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn))
				.show();

	}

	private void refreshData() {
		DevInfo devInfo = SportDev.getDevInfo(isPhoneUser, handle);
		if (devInfo != null) {
			setTitle(devInfo.getShowName());
		}
		// Replacing the working copy discards any tap edits whose delayed send has not run yet.
		sbtThermo = SportDev.getSoprtInfo(isPhoneUser, handle);
		// With no thermostat data, a fixed default state is built so the page still draws. It is
		// on, at 26, in mode 2, with fan 1, auto on and a room reading of 34.5. Clicks then edit
		// this object, but nothing is sent until the device reports data.
		if (sbtThermo==null) {
			sbtThermo=new SbtThermostat();
			sbtThermo.is_data_valid=true;
			sbtThermo.onoff=true;
			sbtThermo.temp=26;
			sbtThermo.mode=2;
			sbtThermo.fan_speed=1;
			sbtThermo.auto_mode=1;
			sbtThermo.room_temp=345;
			
		}
		sbtThermo.sbtinfoPrint();
		refreshDisPlay();

	}

	private void refreshDisPlay() {
		// Nothing is drawn until data is marked valid; the built default sets the flag, so it
		// always passes.
		if (sbtThermo == null || !sbtThermo.is_data_valid) {
			return;
		}
		if (sbtThermo.onoff) {
			setViewsVisiable(true, txt_room_temper_unit, txt_room_temper_dig,
					txt_set_temper, img_show4_1, imgShowArrays);
			// Every button gets the active colour and is enabled first. showOpersDisplay then
			// overrides the buttons whose state depends on the data, such as the temperature
			// limits.
			setControlColor(main_color);
			setControlEnable(true);
			showLedDisplay();
			showOpersDisplay();
		} else {
			setViewsVisiable(false, txt_room_temper_unit, txt_room_temper_dig,
					txt_set_temper, img_show4_1, imgShowArrays);
			setControlColor(disable);
			setControlEnable(false);
			// GONE, unlike the INVISIBLE set just above, also frees the unit's space.
			txt_room_temper_unit.setVisibility(View.GONE);
			txt_room_temper.setText(getString(R.string.sport_standby));
			// The power button is re-enabled after all buttons were disabled, so the device can
			// still be switched on from standby.
			setImgColorEnable(img_oper1_2, v1_oper2, true, enable);
		}

	}

	private void showLedDisplay() {

		showLedLine1();
		showLedLine2();
		showLedLine3();
		showLedLine4();
	}

	private void showOpersDisplay() {
		showOperLine1();
		showOperLine2();
		showOperLine3();

	}

	private void showLedLine1() {// 模式、定时
		img_show1_1.setColorFilter(white);
		// Mode 3 gets its own indicator colour here, and showLedLine3 lights none of its three
		// icons for it.
		if (sbtThermo.mode == 3) {
			img_show1_2.setColorFilter(save);
		} else {
			img_show1_2.setColorFilter(enable);
		}

	}

	private void showLedLine2() {// 室温、阀门
		// room_temp is held in tenths: 345 shows as 34 and .5.
		txt_room_temper.setText(sbtThermo.room_temp / 10 + "");
		txt_room_temper_dig.setText("." + sbtThermo.room_temp % 10);

		if (sbtThermo.valve_mode == 1) {
			img_show2_1.setColorFilter(white);
		} else {
			img_show2_1.setColorFilter(enable);
		}

	}

	private void showLedLine3() { // 模式内容

		// All three icons are reset first so only the current mode stays white: mode 0 lights the
		// first, mode 2 the second, mode 1 the third.
		img_show3_1.setColorFilter(enable);
		img_show3_2.setColorFilter(enable);
		img_show3_3.setColorFilter(enable);
		if (sbtThermo.mode == 0) {
			img_show3_1.setColorFilter(white);
		}
		if (sbtThermo.mode == 2) {
			img_show3_2.setColorFilter(white);
		}
		if (sbtThermo.mode == 1) {
			img_show3_3.setColorFilter(white);
		}
	}

	private void showLedLine4() {
		// 风速、设定温度
		if (sbtThermo.fan_speed >= 0 && sbtThermo.fan_speed <= 3) {
			img_show4_1.setImageResource(WIND_IMGS_RES[sbtThermo.fan_speed]);
		}
		if (sbtThermo.auto_mode == 1) {
			img_show4_2.setColorFilter(white);
		} else {
			img_show4_2.setColorFilter(enable);
		}
		// The template's placeholder text is swapped for the number, so a temp of 26 replaces
		// every occurrence of the placeholder with 26.
		txt_set_temper.setText(getString(R.string.sport_settemp_default)
				.replace(getString(R.string.sport_replce),
						String.valueOf(sbtThermo.temp)));

	}

	private void showOperLine1() {
		// Taps never clamp temp; greying out this button is the only upper bound. It stays active
		// while temp is below both 32 and max_temp, so at 31 with max_temp 35 one more tap gives
		// 32 and the button is disabled.
		if ((sbtThermo.temp < 32) && sbtThermo.temp < sbtThermo.max_temp) {
			setImgColorEnable(img_oper1_3, v1_oper3, true, main_color);
		} else {
			setImgColorEnable(img_oper1_3, v1_oper3, false, disable);
		}
	}

	private void showOperLine2() {
		// The auto and manual buttons stay enabled either way; only their colour shows whether
		// auto_mode is 1 or 0.
		if (sbtThermo.auto_mode == 1) {
			setImgColorEnable(img_oper2_1, v2_oper1, true, main_color);
		} else {
			setImgColorEnable(img_oper2_1, v2_oper1, true, enable);
		}
		// Mirror of the plus button: minus stays active while temp is above both 10 and min_temp.
		if (sbtThermo.temp > 10 && sbtThermo.temp > sbtThermo.min_temp) {
			setImgColorEnable(img_oper2_3, v2_oper3, true, main_color);
		} else {
			setImgColorEnable(img_oper2_3, v2_oper3, false, disable);
		}
	}

	private void showOperLine3() {
		if (sbtThermo.auto_mode == 0) {
			setImgColorEnable(img_oper3_1, v3_oper1, true, main_color);
		} else {
			setImgColorEnable(img_oper3_1, v3_oper1, true, enable);
		}

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Taps are ignored until refreshData has built a working copy.
		if (sbtThermo != null) {
			soundUtls.playSound(SoundUtls.NORMAL_PRESS);
			int v_id = v.getId();
			// Power is sent at once through sendCmd, with no delay and no local redraw, so the
			// screen follows only the next refreshData.
			if (v_id == R.id.oper1_2) {
				sbtThermo.onoff = !sbtThermo.onoff ? true : false;
				sendCmd();
			} else {
				if (v_id == R.id.oper1_1) {// 模式
					last_click_btn_type = LAST_CLICK_MODE;
					// Mode steps through 0, 1, 2 and 3, then wraps back to 0.
					sbtThermo.mode = (byte) ((sbtThermo.mode + 1) % 4);
				} else if (v_id == R.id.oper1_2) {// 开关
					last_click_btn_type = LAST_CLICK_POWER;
					sbtThermo.onoff = !sbtThermo.onoff ? true : false;
				} else if (v_id == R.id.oper1_3) {// 温度加
					last_click_btn_type = LAST_CLICK_TEMP_ADD;
					sbtThermo.temp++;
				} else if (v_id == R.id.oper2_1) {

					last_click_btn_type = LAST_CLICK_MODE_AUTO;
					// Auto and manual both flip auto_mode between 0 and 1. Only the recorded click
					// type differs, and both make fastRunable use the smart-mode call.
					sbtThermo.auto_mode = (byte) ((sbtThermo.auto_mode + 1) % 2);
				} else if (v_id == R.id.oper2_2) {
					OemUIHelper.showTimersPage( this , handle);
				} else if (v_id == R.id.oper2_3) {

					last_click_btn_type = LAST_CLICK_TEMP_MINUS;
					sbtThermo.temp--;
				} else if (v_id == R.id.oper3_1) {
					last_click_btn_type = LAST_CLICK_MODE_HANDE;
					sbtThermo.auto_mode = (byte) ((sbtThermo.auto_mode + 1) % 2);
				} else if (v_id == R.id.oper3_2) {
					OemUIHelper.showSettingsPage( this, handle);
				} else if (v_id == R.id.oper3_3) {

					last_click_btn_type = LAST_CLICK_FAN;
					// Fan speed cycles through 0 to 3, the range WIND_IMGS_RES covers.
					sbtThermo.fan_speed = (byte) ((sbtThermo.fan_speed + 1) % 4);
				}
				// The timer and settings buttons only open pages, so they redraw without
				// scheduling a send.
				if (v_id != R.id.oper2_2 && v_id != R.id.oper3_2) {
					refreshDisPlay();
					sendControlCmd();
				} else {
					refreshDisPlay();
				}
			}
		}
	}

	private void sendControlCmd() {
		// Each call cancels the pending run and restarts the 600 ms wait, so a burst of taps sends
		// once. For example, plus, plus, then auto within 600 ms sets ctrlPending on the first
		// tap, and the run makes the smart-mode call followed by a full call carrying temp raised
		// by 2.
		if (last_click_btn_type != LAST_CLICK_MODE_AUTO
				&& last_click_btn_type != LAST_CLICK_MODE_HANDE) {
			ctrlPending = true;
		}
		handler.removeCallbacks(fastRunable);
		handler.postDelayed(fastRunable, 600);

	}

	protected void sendCmd() {
		// Sends nothing while the library has no data for the device, which includes the built
		// default state. Only on/off, temp, mode and fan speed go out; auto_mode is left to
		// sendSamrtCmd.
		if (sbtThermo != null && SportDev.getSoprtInfo(isPhoneUser, handle) != null) {
			SbtCtrlWork ctrlState = new SbtCtrlWork();
			ctrlState.onoff = sbtThermo.onoff;
			ctrlState.temp = sbtThermo.temp;
			ctrlState.mode = sbtThermo.mode;
			ctrlState.fan_speed = sbtThermo.fan_speed;
			// Blocks device-changed refreshes until a result event sets the flag again.
			allowRefresh = false;
			int ret = CLib.ClSbtCtrlStat(handle, ctrlState);
			System.out.println("--- ctrl ret: " + ret + "---onoff: "
					+ sbtThermo.onoff + ",temp:" + sbtThermo.temp + ",mode:"
					+ sbtThermo.mode + ",fan_speed:" + sbtThermo.fan_speed);
		}

	}

	protected void sendSamrtCmd() {
		// Same guard as sendCmd; auto_mode 1 maps to true and any other value to false.
		if (sbtThermo != null && SportDev.getSoprtInfo(isPhoneUser, handle) != null) {
			allowRefresh = false;
			int ret = CLib.ClSbtSetSmartMode(handle,
					sbtThermo.auto_mode == 1 ? true : false);
			System.out.println("--- sendSamrtCmd ret: " + ret);
		}

	}

	@Override
	protected void initSubView() {
		// Binds the views and keeps each button container with its inner image. After sizing, the
		// three lists are filled, icons and default colours applied and click listeners attached,
		// leaving every button disabled until refreshDisPlay runs.
		img_show_fz = (ImageView) findViewById(R.id.img_fz);
		v_show3 = findViewById(R.id.lin_up3);
		img_show1_1 = (ImageView) findViewById(R.id.img_1_1);
		img_show1_2 = (ImageView) findViewById(R.id.img_1_3);

		img_show2_1 = (ImageView) findViewById(R.id.img_2_1);

		img_show3_1 = (ImageView) findViewById(R.id.img_3_1);
		img_show3_2 = (ImageView) findViewById(R.id.img_3_2);
		img_show3_3 = (ImageView) findViewById(R.id.img_3_3);

		img_show4_1 = (ImageView) findViewById(R.id.img_wind);
		img_show4_2 = (ImageView) findViewById(R.id.img_4_1);

		txt_room_temper = (TextView) findViewById(R.id.txt_room_temper);
		txt_room_temper_unit = (TextView) findViewById(R.id.txt_room_temperunit);
		txt_set_temper = (TextView) findViewById(R.id.txt_set_temper);
		txt_room_temper_dig = (TextView) findViewById(R.id.txt_room_temper_dig);

		v1_oper1 = findViewById(R.id.oper1_1);
		// Each button layout holds an ImageView with the id image, looked up inside its own
		// container.
		img_oper1_1 = (ImageView) v1_oper1.findViewById(R.id.image);
		v1_oper2 = findViewById(R.id.oper1_2);
		img_oper1_2 = (ImageView) v1_oper2.findViewById(R.id.image);
		v1_oper3 = findViewById(R.id.oper1_3);
		img_oper1_3 = (ImageView) v1_oper3.findViewById(R.id.image);

		v2_oper1 = findViewById(R.id.oper2_1);
		img_oper2_1 = (ImageView) v2_oper1.findViewById(R.id.image);
		v2_oper2 = findViewById(R.id.oper2_2);
		img_oper2_2 = (ImageView) v2_oper2.findViewById(R.id.image);
		v2_oper3 = findViewById(R.id.oper2_3);
		img_oper2_3 = (ImageView) v2_oper3.findViewById(R.id.image);

		v3_oper1 = findViewById(R.id.oper3_1);
		img_oper3_1 = (ImageView) v3_oper1.findViewById(R.id.image);
		v3_oper2 = findViewById(R.id.oper3_2);
		img_oper3_2 = (ImageView) v3_oper2.findViewById(R.id.image);
		v3_oper3 = findViewById(R.id.oper3_3);
		img_oper3_3 = (ImageView) v3_oper3.findViewById(R.id.image);
		setViewSizeByScreen();
		// img_show4_1 stays out of the show list because fan speed changes its picture rather than
		// its tint; setViewsVisiable shows and hides it separately.
		addShowImgViewList(img_show1_1, img_show1_2, img_show2_1, img_show3_1,
				img_show3_2, img_show3_3, img_show4_2);
		addOperImgViewList(img_oper1_1, img_oper1_2, img_oper1_3, img_oper2_1,
				img_oper2_2, img_oper2_3, img_oper3_1, img_oper3_2, img_oper3_3);
		addOperViewList(v1_oper1, v1_oper2, v1_oper3, v2_oper1, v2_oper2,
				v2_oper3, v3_oper1, v3_oper2, v3_oper3);

		colorDefualtShowImg();
		setDefualtOperImg();

		setOnClickListner(v1_oper1, v1_oper2, v1_oper3, v2_oper1, v2_oper2,
				v2_oper3, v3_oper1, v3_oper2, v3_oper3);

	}

	private void setViewSizeByScreen() {
		// All sizes are fractions of the screen width. At 1080 px: small icons 86, large 97,
		// buttons 216, fan 194 by 291, panel 810 by 594, and the line-three strip 648 by 51,
		// because 86 times 0.6 truncates to 51.
		int screenW = MyUtils.getGuideScreenWidth();

		int imgShowSamll = (int) (screenW * 0.08);
		int imgShowLarge = (int) (screenW * 0.09);
		int imgW = (int) (screenW * 0.2);
		int windW = (int) (screenW * 0.18);
		int windH = (int) (screenW * 0.27);
		int fzW = (int) (screenW * 0.75);
		int fzH = (int) (screenW * 0.55);
		int show3W = (int) (screenW * 0.6);
		int maxFont = MyUtils.px2dip(this, screenW * 0.12f);
		int setTemperFont = MyUtils.px2dip(this, screenW * 0.04f);

		setImgsSize(fzW, fzH, img_show_fz);
		setImgsSize(show3W, (int) (imgShowSamll * 0.6), v_show3);
		setImgsSize(imgShowSamll, imgShowSamll, img_show1_1, img_show3_1,
				img_show3_2, img_show3_3, img_show4_2);
		setImgsSize(imgShowLarge, imgShowLarge, img_show1_2, img_show2_1);
		setImgsSize(windW, windH, img_show4_1);
		setImgsSize(imgW, imgW, img_oper1_1, img_oper1_2, img_oper1_3,
				img_oper2_1, img_oper2_2, img_oper2_3, img_oper3_1,
				img_oper3_2, img_oper3_3);

		showTextFont(maxFont, txt_room_temper);
		showTextFont(setTemperFont, txt_set_temper);

	}

	private void showTextFont(int font, TextView txt) {
		txt.setTextSize(font);
	}

	private void setImgsSize(int imgW, int imgH, View... Views) {

		for (View v : Views) {
			// Edits the params each layout view already has, then sets them back so a new layout
			// pass is requested.
			ViewGroup.LayoutParams lp_img = v.getLayoutParams();
			lp_img.height = imgH;
			lp_img.width = imgW;
			v.setLayoutParams(lp_img);
		}
	}

	/**
	 * 设置显示图标的默认颜色
	 */
	private void colorDefualtShowImg() {

		ImageView imageView = null;
		// Every show icon starts in the plain enabled colour before any data is drawn.
		for (int i = 0; i < imgShowArrays.size(); i++) {
			imageView = imgShowArrays.get(i);
			imageView.setColorFilter(enable);
		}
	}

	/**
	 * 设置默认操作按钮icon
	 * 
	 */
	private void setDefualtOperImg() {
		// Loops over all nine icons, so imgOperArrays must already hold at least nine entries. The
		// controls also end up tinted as disabled and switched off.
		for (int i = 0; i < OPERS_IMGS_RES.length; i++) {
			if (imgOperArrays.get(i) instanceof ImageView) {
				ImageView img = imgOperArrays.get(i);
				img.setImageResource(OPERS_IMGS_RES[i]);
				setDefaultShow();
			}
		}

	}

	private void addShowImgViewList(ImageView... views) {
		// Cleared first, so a repeated call replaces the list rather than appending to it.
		if (imgShowArrays != null) {
			imgShowArrays.clear();
		}
		for (ImageView v : views) {
			imgShowArrays.add(v);
		}
	}

	private void addOperImgViewList(ImageView... views) {
		if (imgOperArrays != null) {
			imgOperArrays.clear();
		}
		for (ImageView v : views) {
			imgOperArrays.add(v);
		}
	}

	private void addOperViewList(View... views) {
		if (viewOperArrays != null) {
			viewOperArrays.clear();
		}
		for (View v : views) {
			viewOperArrays.add(v);
		}
	}

	private void setViewsVisiable(boolean b, TextView room_unit,
			TextView room_dig, TextView setTemper, ImageView imgAind,
			ArrayList<ImageView> imgShowArrays) {
		// INVISIBLE keeps each view's space, so the panel does not shift between on and standby.
		if (b) {
			room_unit.setVisibility(View.VISIBLE);
			setTemper.setVisibility(View.VISIBLE);
			imgAind.setVisibility(View.VISIBLE);
			room_dig.setVisibility(View.VISIBLE);
		} else {
			room_unit.setVisibility(View.INVISIBLE);
			setTemper.setVisibility(View.INVISIBLE);
			imgAind.setVisibility(View.INVISIBLE);
			room_dig.setVisibility(View.INVISIBLE);
		}
		for (View v : imgShowArrays) {
			if (b) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void setDefaultShow() {
		setControlColor(disable);
		setControlEnable(false);
	}

	private void setControlColor(int color) {

		for (ImageView img : imgOperArrays) {
			img.setColorFilter(color);
		}
	}

	private void setControlEnable(boolean enable) {
		for (View v : viewOperArrays) {
			v.setEnabled(enable);
		}
	}

	/**
	 * Sets one button's enabled state and tint; used after the bulk setters to override a single
	 * button.
	 */
	private void setImgColorEnable(ImageView img, View oper, boolean enable,
			int color) {
		oper.setEnabled(enable);
		img.setColorFilter(color);
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Events for other devices are ignored.
		if (handle == obj_handle) {
			System.out.println("---event: " + event);
			switch (event) {
			case 1297:// 成功
				// Both result events re-open refreshes and show a toast. Neither redraws, so the
				// screen catches up on the next device-changed event.
				allowRefresh = true;
				AlertToast.showAlert(this, getString(R.string.common_success));
				break;
			case 1298:// 失败
				allowRefresh = true;
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			case 4:// dev changed
				// Skipped while a send is still waiting for its result.
				if (allowRefresh) {
					refreshData();
				}

				break;

			default:
				break;
			}
		}
	}

	private void getExtas() {
		Extras = getIntent().getExtras();
		// Without extras, or without the key, handle stays 0.
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}

	}

	private void initUtls() {
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		// The sound and vibration flags are read once here, when the page is created.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());

	}

	private void initRes() {
		res = getResources();
		clickColor = res.getColor(R.color.oper_sbt_click);
		enable = res.getColor(R.color.oper_sbt_enable);
		disable = res.getColor(R.color.oper_sbt_disable);
		white = res.getColor(R.color.foreground);
		save = res.getColor(R.color.show_sbt_save);

	}

	private void initFast() {
		// A single Runnable is reused so that removeCallbacks in sendControlCmd can cancel the
		// pending run.
		fastRunable = new Runnable() {

			@Override
			public void run() {
				System.out.println("--last_click_btn_type: "
						+ last_click_btn_type);
				// The type of the last tap before the delay runs decides which call is made; a
				// control change from an earlier tap in the same burst is sent as well.
				// The auto and manual buttons go through the smart-mode call, because SbtCtrlWork
				// carries no auto_mode. Every other button sends the full state.
				if (last_click_btn_type == LAST_CLICK_MODE_AUTO
						|| last_click_btn_type == LAST_CLICK_MODE_HANDE) {
					sendSamrtCmd();
					if (ctrlPending) {
						sendCmd();
					}
				} else {
					sendCmd();
				}
				// Cleared after every run so the next burst starts with no pending control change.
				ctrlPending = false;
			}
		};

	}

}
