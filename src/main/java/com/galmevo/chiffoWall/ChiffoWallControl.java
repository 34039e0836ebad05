/*
 * Drives a wall-mounted boiler through one device handle taken from the launching intent. onCreate
 * builds the title menu, and onStart and device events 4, 1297 and 1298 each call refreshData.
 * refreshData finds the device, caches its ChiffoWall status, repaints the pressure, fault, timer,
 * mode and power views, and messages both pager fragments. Touching a control highlights it on
 * press, and releasing it calls the click handler. That handler sends a control command, changes
 * the cached status at once and repaints. A two-page ViewPager holds the water and floor
 * fragments, and each page change slides a dot indicator and shows or hides the timer icon.
 */
package com.galmevo.chiffoWall;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ChiffoDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewPagerScroller;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.AutoScaleTextView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ChiffoWallControl extends BaseActivity {
	/**
	 * Width of the dot indicator in pixels, read again on every pre-draw and used as the distance
	 * moved per page.
	 */
	private int offset;// 动画图片偏移量
	private MyAdapter adapter;
	/**
	 * Page the dot currently rests on; moveCursorTo starts its slide from here, so it must be
	 * updated only after that call.
	 */
	private int curPos = 0;
	/**
	 * Stays 0 when the intent has no extras.
	 */
	private int handle;
	fragmentCenterWaterControl frag_water;
	fragmentCenterFloorControl frag_floor;
	private ArrayList<Fragment> list;
	private DevInfo dev;
	private Bundle Extras;
	private Resources res;
	private SoundUtls soundUtls;

	/**
	 * Stays null until the device is first found online with UDP status; a null value disables
	 * clicks and greys out most controls.
	 */
	private ChiffoWall chiffoInfo;
	/**
	 * Set by showTimerDisPlay; while true, every touch and click on the controls is ignored.
	 */
	private boolean isF1 = false;
	private AutoScaleTextView autotext_water, autotext_floor;
	private ImageButton imgbtn_power;
	private ImageView img_err, img_pressure, img_timer, curDot;
	private TextView txt_pressure, txt_err, txt_timer;
	private View rel_warning;
	private Animation alphaAnimationHide, alphaAnimationShow;
	private ViewPager pager;
	private int color_disable, color_on, color_off;
	private RelativeLayout rel_chiffo_contol;
	/**
	 * Sent as "set_type" so the settings screen knows which device kind it is configuring.
	 */
	private static final int SETTINGS_DEV_TYPE = 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		// The sound pool is prepared here, before any click can call playSound.
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(
				ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
		setContentView(R.layout.chiffo_control);
		setTitle("前锋壁挂炉");
		// initTitle calls refreshData, which writes to views bound in initSubView, so those views
		// must already exist at this point.
		initTitle();
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}

	private void refreshData() {
		getDevInfo();
		showDisplay();
		refreshFragments();
	}

	private void refreshFragments() {
		// A fragment is still null until setViewPagers has created it; each one gets an empty
		// message 0 on its Handler.
		if (frag_water != null)
			frag_water.Handler.sendEmptyMessage(0);
		if (frag_floor != null)
			frag_floor.Handler.sendEmptyMessage(0);

	}

	private void getDevInfo() {
		// Phone users look the device up directly, and remote users go through the account's
		// master device.
		if (isPhoneUser)// 手机用户..
		{
			dev = CLib.DevLookup(handle);
		} else// 远程用户.
		{
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(
					handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
		if (dev != null) {
			// The status is cast only when the device is online and has UDP info; otherwise
			// chiffoInfo keeps its earlier value.
			if (dev.is_online && dev.com_udp_info != null)
				chiffoInfo = (ChiffoWall) dev.com_udp_info.device_info;
		}

	}

	private void showDisplay() {
		showWarnningDisplay();
		showTimerDisPlay();
		showWaterDisplay();
		showPowerDisplay();
		showFloorDisPlay();
	}

	private void showWarnningDisplay() {
		if (chiffoInfo != null) {
			System.out.println("---chiffoInfo.fault_code: "
					+ (chiffoInfo.fault_code));
			// The pressure arrives in tenths of a bar, so a value of 15 shows as "1.5 bar".
			txt_pressure.setText(String.valueOf(chiffoInfo.cur_water_pressure
					/ 10.0f) + " bar");
			img_pressure.setVisibility(View.VISIBLE);
			txt_pressure.setVisibility(View.VISIBLE);
			// A non-zero fault code shows the warning panel, with the code formatted by
			// getTemperBCDShow.
			if (chiffoInfo.fault_code != 0) {
				rel_warning.setVisibility(View.VISIBLE);
				txt_err.setText("故障 "
						+ ChiffoDev.getTemperBCDShow(chiffoInfo.fault_code));
			} else {
				rel_warning.setVisibility(View.GONE);
			}

		} else {
			img_pressure.setVisibility(View.GONE);
			txt_pressure.setVisibility(View.GONE);
		}

	}

	private void showTimerDisPlay() {
		// The timer icon is enabled only while the boiler is on.
		if (chiffoInfo != null && chiffoInfo.is_on) {
			System.out.println("---chiffoInfo.next_heat_time: "
					+ (chiffoInfo.next_heat_time));
			img_timer.setColorFilter(color_on);
			img_timer.setEnabled(true);
		} else {
			img_timer.setColorFilter(color_off);
			img_timer.setEnabled(false);
		}

		// isF1 comes from the heater and water temperatures, and it blocks all input in the touch
		// and click handlers.
		if (chiffoInfo != null
				&& ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp,
						chiffoInfo.water_current_temp)) {
			img_err.setVisibility(View.VISIBLE);
			isF1 = true;
		} else {
			isF1 = false;
			img_err.setVisibility(View.GONE);
		}

	}

	private void showWaterDisplay() {
		if (chiffoInfo != null && chiffoInfo.is_on) {
			// The two mode buttons both read is_heater_mode_on: the water button is lit when it is
			// false and the floor button when it is true.
			if (!chiffoInfo.is_heater_mode_on) {
				autotext_water.setTextColor(color_on);
				autotext_water
						.setBackgroundResource(R.drawable.shape_stroke_bg);
			} else {
				autotext_water.setTextColor(color_off);
				autotext_water
						.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			}
			autotext_water.setEnabled(true);
		} else {
			autotext_water.setTextColor(color_disable);
			autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			autotext_water.setEnabled(false);
		}

	}

	private void showPowerDisplay() {
		if (chiffoInfo != null) {
			imgbtn_power.setColorFilter(color_on);
			imgbtn_power.setEnabled(true);

		} else {
			imgbtn_power.setColorFilter(color_disable);
			imgbtn_power.setEnabled(false);
		}

	}

	private void showFloorDisPlay() {
		if (chiffoInfo != null && chiffoInfo.is_on) {
			if (chiffoInfo.is_heater_mode_on) {
				autotext_floor.setTextColor(color_on);
				autotext_floor
						.setBackgroundResource(R.drawable.shape_stroke_bg);
			} else {
				autotext_floor.setTextColor(color_off);
				autotext_floor
						.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			}
			autotext_floor.setEnabled(true);
		} else {
			autotext_floor.setTextColor(color_disable);
			autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			autotext_floor.setEnabled(false);
		}

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// When status is missing or the F1 state is set, nothing happens, and no sound plays.
		if (chiffoInfo != null && !isF1) {
			soundUtls.playSound(1);
			int view_id = v.getId();
			if (view_id == R.id.img_top_right) {
				Intent intent = new Intent(this, ChiffoWeekChoose.class);
				intent.putExtra("handle", handle);
				// mode_type is put only when floor or radiator heating is running; otherwise the
				// extra is absent and ChiffoWeekChoose reads 0.
				if (chiffoInfo.is_floor_heat_working)
					intent.putExtra("mode_type", ChiffoTimerPeriod.TIMER_PERIOD_TYPE_MODE_FLOOR);
				else if (chiffoInfo.is_radiator_working)
					intent.putExtra("mode_type", ChiffoTimerPeriod.TIMER_PERIOD_TYPE_MODE_RADIATOR);
				startActivity(intent);
			} else if (view_id == R.id.txtv_hotwater) {
				// The pager moves to the matching page before the mode command is sent.
				pager.setCurrentItem(0, true);
				sendSeWaterMode();

			} else if (view_id == R.id.txtv_floorheat) {
				pager.setCurrentItem(1, true);
				sendSetHeaterMode();

			} else if (view_id == R.id.imgbtn_power) {
				sendSetPower();

			}
		}

	}

	private void sendSetPower() {
		if (chiffoInfo != null) {
			// The inverted power state is sent, then the local copy is flipped so the screen
			// changes without waiting for the device callback.
			ChiffoWall.ChiffoCtrlOnOff(handle, !chiffoInfo.is_on);
			chiffoInfo.is_on = !chiffoInfo.is_on ? true : false;
			showDisplay();
		}

	}

	private void sendSeWaterMode() {
		if (chiffoInfo != null) {
			// The third argument is false here and true in sendSetHeaterMode, which tells the two
			// mode requests apart.
			ChiffoWall.ChiffoCtrlMode(handle, true, false);
			chiffoInfo.is_water_mode_on = !chiffoInfo.is_water_mode_on ? true
					: false;
			showDisplay();
		}

	}

	private void sendSetHeaterMode() {
		if (chiffoInfo != null) {
			ChiffoWall.ChiffoCtrlMode(handle, true, true);
			showDisplay();
		}

	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		System.out.println("---------event: " + event);
		// Only these three events trigger a full refresh; every other event is ignored.
		switch (event) {
		case 4:
		case 1297:
		case 1298:
			refreshData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
		super.baseOnTouchListenerCallBack(v, event);
		if (!isF1) {
			int v_id = v.getId();
			switch (event.getAction()) {
			// On press, the touched control switches to its click colour or background as
			// feedback.
			case MotionEvent.ACTION_DOWN:

				if (v_id == R.id.txtv_hotwater) {
					autotext_water
							.setBackgroundResource(R.drawable.shape_stroke_bg_click);
				} else if (v_id == R.id.txtv_floorheat) {
					autotext_floor
							.setBackgroundResource(R.drawable.shape_stroke_bg_click);
				} else if (v_id == R.id.imgbtn_power) {
					imgbtn_power
							.setColorFilter(res.getColor(R.color.chiffo_click));
				} else if (v_id == R.id.img_top_right) {
					img_timer
							.setColorFilter(res.getColor(R.color.chiffo_click));
				}
				break;
			// These views have only touch listeners, so release is where the click gets handled;
			// the repaint inside the click handler puts back the normal colours.
			case MotionEvent.ACTION_UP:
				if (v instanceof ImageView) {

				}
				baseViewOnClickListerCallBack(v);
				break;
			}
		}
	}

	@Override
	public void onclickMoreListener() {
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// The first time the menu opens for a device with an upgrade ready, its serial is recorded
		// so the upgrade badge is not shown again.
		if (devInfo != null && devInfo.isUpgradeRead()) {
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
				restoreMoreMenu();
			}
		}
	}

	private void initTitle() {
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		// The refresh runs first so that dev is loaded before the menu entries are chosen.
		refreshData();
		boolean devOperatable = true;
		// The reboot entry is offered only while the base class's offline view is hidden.
		if (view_dev_offline.getVisibility() == View.VISIBLE) {
			devOperatable = false;
		}
		MoreMenuData MenuData = new MoreMenuData(R.drawable.air_plug_menu_settin,
				getString(R.string.system_settings));
		data.add(MenuData);
		if (devOperatable) {
			MoreMenuData MenuData1 = new MoreMenuData(R.drawable.more_menu_reboot,
					getString(R.string.dev_reroot));
			data.add(MenuData1);
		}
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.isUpgradeRead()) {
			MoreMenuData MenuData1 = new MoreMenuData(R.drawable.more_menu_upgrade,
					getString(R.string.more_menu_upgrade));
			data.add(MenuData1);
			// The title icon carries the upgrade badge until this device's serial has been
			// recorded as checked.
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}

		MoreMenuData MenuData11 = new MoreMenuData(R.drawable.air_plug_menu_about,
				getString(R.string.sys_settings_about));
		data.add(MenuData11);
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence item) {
				// Entries are matched by their label text, so every label must be different.
				if (item.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(ChiffoWallControl.this, handle);
				} else if (item.equals(getString(R.string.system_settings))) {
					Intent it = new Intent(getApplicationContext(),
							SystemSettingsActivity.class);
					it.putExtra("handle", handle);
					it.putExtra("set_type", SETTINGS_DEV_TYPE);

					startActivity(it);
				} else if (item.equals(getString(R.string.dev_reroot))) {
					// The reboot is refused, with a toast, when the cached device is missing or
					// offline.
					if (dev == null || !dev.is_online) {
						AlertToast.showAlert(getApplicationContext(),
								getString(R.string.sys_dev_offline));
						return;
					}
					showRebootDialog(dev);
				} else if (item.equals(getString(R.string.v3_list_back_title))) {
					BaseActivity.showBindTip = true;
					finish();
				} else if (item.equals(getString(R.string.more_menu_upgrade))) {
					if (dev != null && dev.isUpgradeRead()) {
						// The download is started and the screen closes.
						dev.upInfo.download();
						ChiffoWallControl.this.finish();
					}
				}
			}
		});
	}

	public void showRebootDialog(DevInfo dev) {
		CustomSlidDialog.msgDevRebootDialog(ChiffoWallControl.this, dev.handle,
				MyUtils.formatSnShow(dev.sn)).show();
	}

	private void moveCursorTo(int position) {
		// Slides from offset*curPos to offset*position; with a 20 px dot, moving from page 0 to 1
		// animates from 0 to 20 px.
		Animation animation = new TranslateAnimation(offset * curPos, offset
				* position, 0, 0);
		animation.setDuration(300);
		// setFillAfter keeps the dot at its end position once the animation finishes.
		animation.setFillAfter(true);
		curDot.startAnimation(animation);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// res must be set before initColors and before any touch handler calls getColor.
		res = getResources();
		rel_chiffo_contol = (RelativeLayout) findViewById(R.id.rel_chiffo_contol);
		img_err = (ImageView) findViewById(R.id.img_err);
		rel_warning = findViewById(R.id.rel_top_left2);
		img_pressure = (ImageView) findViewById(R.id.img_top_left);
		txt_pressure = (TextView) findViewById(R.id.txt_top_left);
		txt_err = (TextView) findViewById(R.id.txt_top_left2);
		img_timer = (ImageView) findViewById(R.id.img_top_right);
		txt_timer = (TextView) findViewById(R.id.txt_top_right);
		autotext_water = (AutoScaleTextView) findViewById(R.id.txtv_hotwater);
		autotext_floor = (AutoScaleTextView) findViewById(R.id.txtv_floorheat);
		imgbtn_power = (ImageButton) findViewById(R.id.imgbtn_power);
		curDot = (ImageView) findViewById(R.id.cur_dot);
		pager = (ViewPager) findViewById(R.id.middle_pager);
		alphaAnimationShow = AnimationUtils.loadAnimation(this,
				R.anim.push_alpha_in);
		alphaAnimationShow.setDuration(500);
		alphaAnimationHide = AnimationUtils.loadAnimation(this,
				R.anim.push_alpha_out);
		alphaAnimationHide.setDuration(500);
		setViewPagers();
		initColors();
		// These four controls get touch listeners, not click listeners, so their clicks arrive
		// through baseOnTouchListenerCallBack.
		addTouchListener(img_timer, autotext_water, autotext_floor,
				imgbtn_power);
	}

	private void initColors() {
		color_disable = res.getColor(R.color.chiffo_disbale);
		color_on = res.getColor(R.color.chiffo_on);
		color_off = res.getColor(R.color.chiffo_off);
	}

	private void addTouchListener(View... views) {
		for (View view : views) {
			view.setOnTouchListener(getBaseOnTouchListener());
		}
	}

	private void setViewPagers() {
		// Fragment Initialization
		frag_water = new fragmentCenterWaterControl();
		frag_water.setHandle(handle);
		frag_floor = new fragmentCenterFloorControl();
		frag_floor.setHandle(handle);
		// Array of fragments
		list = new ArrayList<Fragment>();
		list.add(frag_water);
		list.add(frag_floor);

		// Hidden at the start because page 0 (water) is shown first; only page 1 brings it back.
		img_timer.setVisibility(View.GONE);
		adapter = new MyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		curDot.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The width is read on every pre-draw because it is 0 before layout;
						// returning true lets the draw continue.
						offset = curDot.getWidth();
						return true;
					}
				});
		setPagerSroller();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {// 滑动动画
				moveCursorTo(arg0);
				// curPos is updated after moveCursorTo so the slide starts from the old page.
				curPos = arg0;
				if (arg0 == 0) {
					img_timer.startAnimation(alphaAnimationHide);
					img_timer.setVisibility(View.GONE);
				} else if (arg0 == 1) {
					img_timer.startAnimation(alphaAnimationShow);
					img_timer.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void setPagerSroller() {
		// Reflection swaps ViewPager's private scroller for one with an accelerating interpolator;
		// on any caught failure the stack trace is printed and the default scroller stays in
		// place.
		Field mField;// 通过反射修改动画的加速器Interpolator
		try {
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			ViewPagerScroller pagerScroller = new ViewPagerScroller(
					pager.getContext(), new AccelerateInterpolator());
			mField.set(pager, pagerScroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private String getCurModeDesp() {
		// Water mode takes precedence; the result is an empty string when there is no status or
		// neither mode is on.
		return chiffoInfo == null ? "" : (chiffoInfo.is_water_mode_on ? getString(R.string.chiffo_mode_water_desp)
				: (chiffoInfo.is_heater_mode_on ? getString(R.string.chiffo_mode_floor_desp) : ""));
	}

	/**
	 * Pages come straight from list, in order: index 0 is water and 1 is floor. Page titles are
	 * empty.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

}
