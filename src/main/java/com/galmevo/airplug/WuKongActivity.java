/*
 * Drives a control screen for an air-conditioner plug identified by an integer handle. It looks up
 * the device state (`DevInfo` and its `AirPlug`), draws it on a circular panel, a temperature
 * wheel and a six-cell button grid, and turns user input into `SaAirCtrl*` and `CLib` commands.
 * `getExtraData` must supply a non-zero handle, and `initOrRefreshDevData` must fill `dev` and
 * `aplug` before `refreshUI` runs, because most methods read `aplug` without a null check. Device
 * events arrive through `CallbackHandler`, which reloads state and redraws. A grid click first
 * goes through `gridItemClick`, which debounces it and checks that the device is online, then
 * reaches the matching `onClick*` handler; each handler edits `aplug` locally, sends the command
 * and refreshes the affected views.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.ixnezo.view.StripDialog;
import com.galmevo.common.tcm.CirclePanel;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

import java.util.ArrayList;

/**
 * Temperature-panel screen specialised for one device family. `checkWukongType` accepts only sub
 * type 16 and rejects ext types 2 and 50.
 */
public class WuKongActivity extends TempCtrlPanelActivity{

	private static final boolean SF_NOTSUPPORT_BUSINESS = true;
	private static final boolean SF_ALWAYS_SUPPORT_ADJUST_TEMP = true;

	
	
	protected boolean showTitle;
	protected int handle;
	private DevInfo dev;
	private AirPlug aplug;
	protected boolean isEventToMatchPage;
	protected SoundUtls soundUtls;
	private int stripDialogItemColor;

	/**
	 * Gradient colour pairs for the panel, one row per `COLOR_IDX_*` constant in the order off,
	 * cold, hot, dehumidify, auto, fan. This row order differs from the device mode numbers, so
	 * `getModeColorsIdx` translates between them.
	 */
	private int[][] mColors = new int[][]{
			{0xffa6ff94, 0xff38c1ff},// 关
			{0xff3243d2, 0xff53bdf1}, // 冷
			{0xffff5c23,0xffffd1d1}, // 热
			{0xffedd99c, 0xff50d5d1}, // 除湿
			{0xffa5fe7f, 0xff5fe471}, // 自动
			{0xffa6cff9, 0xff3498ff} // 风扇
	};
	/**
	 * Row indices into `mColors`, passed to `startPanelTransAnim`.
	 */
	private final int COLOR_IDX_OFF = 0;
	private final int COLOR_IDX_COLD = 1;
	private final int COLOR_IDX_HOT = 2;
	private final int COLOR_IDX_HUM = 3;
	private final int COLOR_IDX_AUTO = 4;
	private final int COLOR_IDX_WIND = 5;

	protected BaseAdapter mMyGridViewAdapter;


	protected int mWheelUnabledColor = 0xff808080;
	protected int mGridItemUnabledColor = 0xffe5e5e5;

	/**
	 * Slots in `mDispPanelModes` filled by `getModeChild` and updated by `refreshExtraMode`;
	 * `PANEL_MODE_LENGTH` is the array size.
	 */
	protected final int PANEL_MODE_LENGTH = 3;
	protected final int PANEL_MODE_CHILD_LOCAK = 0;
	protected final int PANEL_MODE_FAN = 1;
	protected final int PANEL_MODE_SPEED = 2;

	/**
	 * Icon levels used by `getModeSpeedLevel`; device wind values 1 and 3 map to levels 3 and 1
	 * respectively.
	 */
	protected final int LEVEL_SPEED_AUTO = 0;
	protected final int LEVEL_SPEED_LOW = 1;
	protected final int LEVEL_SPEED_MIDD = 2;
	protected final int LEVEL_SPEED_HIGHT = 3;

	protected final int LEVEL_CHILD_LOCAK_ALL = 0;
	protected final int LEVEL_CHILD_LOCAK_EXC_POWER = 1;

	/**
	 * Cell order of the control grid. `buildGridAdapter` creates one `MyGridViewData` per position
	 * from 0 up to `GRID_POSITION_MAX` - 1, and `gridItemClick` dispatches on the same numbers.
	 */
	protected final int GRID_POSITION_TIMER_ONOFF = 0;
	protected final int GRID_POSITION_POWER = 1;
	protected final int GRID_POSITION_FAN = 2;
	protected final int GRID_POSITION_TIMER = 3;
	protected final int GRID_POSITION_MODE = 4;
	protected final int GRID_POSITION_SPEED = 5;
	protected final int GRID_POSITION_MAX = 6;

	/**
	 * One entry per grid cell, indexed by grid position; the adapter's count and views come from
	 * this list.
	 */
	protected ArrayList<GridItemData> mGridItemList = new ArrayList<GridItemData>();
	
	@Override
	protected boolean getExtraData() {
		// A handle of 0 makes this return false, which the base class treats as missing launch
		// data.
		boolean ret = true;
		Bundle extras = getIntent().getExtras();
		showTitle = extras.getBoolean("ShowTitle", true);
		handle = extras.getInt("handle");

		stripDialogItemColor = getResources().getColor(R.color.strip_text);
		SystemInfo info = SystemInfo.getInstance();
		// When the title is hidden the tab bar height is subtracted, so the panel fits the
		// remaining container.
		if(showTitle){
			mActivityHeight = info.containerHeight;
		}else{
			mActivityHeight = info.containerHeight - info.tabBarHeight;
		}
		
		if(handle == 0){
			ret = false;
		}
		
		return ret;
	}
	@Override
	protected void redefineUIParam() {
		
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		setGridViewScrollEnable(true);
		setTitleVisibility(showTitle);
		setStatusErrFullScreenEnabled(true);
		setPanelAnimColors(mColors);

		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if(isNeedShowHumidity()){
			setDispOnlyOneTopLayout(true);
		}
		// The sound pool is created here and released in `onDestroy`; `gridItemClick` relies on it
		// existing.
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Re-checks device status each time the screen becomes visible, passing event id 0.
		checkStatus(0,handle,dev);
		// Resetting this flag lets the 1261 callback open the edit page once more during this
		// visible period.
		isEventToMatchPage = false;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(soundUtls != null)
		{
			soundUtls.release();
		}
	}

	protected boolean isNeedShowHumidity() {
		// True when the plug reports no humidity, which is 0 or less; `onViewCreated` then uses
		// the single top layout.
		return aplug != null && (aplug.temp_humidity <= 0);
	}

	@Override
	protected boolean initOrRefreshDevData(){
		// On a failed lookup the previous `dev` and `aplug` are kept, so the return value reflects
		// the last known plug rather than this lookup alone.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(devInfo != null){
			dev = devInfo;
			aplug = dev.airPlug;
		}
		return aplug != null;
	}
	
	private boolean checkWukongType(){
		boolean result = false;
		if(dev != null){
			// On a matching type the error message is cleared with an empty string; on a mismatch
			// a not-supported message is shown. A null `dev` leaves the message unchanged.
			if(dev.sub_type == 16 && dev.ext_type != 2 && dev.ext_type != 50)
			{
				showErrTopMessage("");
				result = true;
			}else {
				showErrTopMessage(getString(R.string.common_not_support_dev_type));
			}
		}
		return result;
	}

	@Override
	protected void initWheelParam(HorizontalWheelView mWheelView) {
		// The wheel shows 15 entries for 16 to 30 degrees. Index i stands for i+16, so 25 degrees
		// sits at index 9.
		String[] dispItems = new String[15];
		String unit =  MyUtils.getTempUintString(this);
		for(int i = 0; i < dispItems.length; i++){
			dispItems[i] =  MyUtils.getDisplayTemp(this, (i+16))+unit;
		}

		mWheelView.setMaxValue(dispItems.length - 1);
		// `getTmcTemp` clamps to 16–30, so the index stays within 0..14.
		mWheelView.setValue(getTmcTemp()-16);
		mWheelView.setWrapSelectorWheel(false);
		mWheelView.setDisplayedValues(dispItems);
		mWheelView.setUnableTextColor(mWheelUnabledColor);
		mWheelView.setNormalTextColor(mDispPanelBackgroudColor);

		mWheelView.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
			@Override
			public void onValueChange(HorizontalWheelView picker, int newVal) {
				// Fires once a scroll settles; passing true marks the value as final, and the base
				// class may send it.
				onTempValueChanged(newVal+16, true);
			}
		});
		mWheelView.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {

			@Override
			public void onValueChange(HorizontalWheelView picker, int oldVal,
					int newVal) {
				// Fires on each intermediate step while scrolling, with the final flag false.
				onTempValueChanged(newVal+16, false);
			}
		});

	}

	@Override
	protected boolean isNeedShowWheel() {
		return true;
	}
	@Override
	protected BaseAdapter buildGridAdapter() {
		mMyGridViewAdapter = new MyGridViewAdapter();

		// Items are appended, not replaced, so the list ends up with `GRID_POSITION_MAX` entries
		// only if it was empty beforehand.
		for(int i = 0; i < GRID_POSITION_MAX; i++){
			GridItemData mgvd = buildGridData(i);
			mGridItemList.add(mgvd);
		}
		return mMyGridViewAdapter;
	}
	@Override
	protected void sendShortCutPowerCommd(boolean enable, boolean onOff, int localTime) {
		CLib.ClCommUdpShortcutPower(handle, enable, onOff, localTime);
	}

	protected GridItemData buildGridData(int i) {
		return new MyGridViewData(i);
	}

	@Override
	protected DispPanelMode[] getModeChild() {
		// Builds three panel icons whose array slots must match the `PANEL_MODE_*` constants that
		// `refreshExtraMode` indexes.
		mDispPanelModes = new DispPanelMode[PANEL_MODE_LENGTH];
		
		ImageViewMode childLockIvm = buildImageViewMode();// 童锁
		childLockIvm.setImageResource(R.drawable.level_list_wukong_mode_childclock);
		childLockIvm.setImageLevel(0);
		mDispPanelModes[PANEL_MODE_CHILD_LOCAK] = childLockIvm;
		
		ImageViewMode fanIvm = buildImageViewMode();// 风向
		fanIvm.setImageResource(R.drawable.tcm_mode_fan_ic);
		mDispPanelModes[PANEL_MODE_FAN] = fanIvm;
		
		ImageViewMode speedIvm = buildImageViewMode();// 风速
		speedIvm.setImageResource(R.drawable.level_list_wukong_mode_speed);
		speedIvm.setImageLevel(0);
		mDispPanelModes[PANEL_MODE_SPEED] = speedIvm ;
		return mDispPanelModes;
	}

	private void onClickPower() {
		// The local flag is flipped before the command is sent, so `refreshUI` immediately shows
		// the requested state.
		aplug.onoff = !aplug.onoff;
		aplug.SaAirCtrlPower(getBaseContext(), aplug.onoff);
		// A power change clears any pending countdown for the shortcut on/off timer.
		if(aplug.is_support_public_shortcuts_onoff){
			clearCutDownTime(aplug.shortcuts_onoff);
		}
		refreshUI();
		userClickSendCmdEvent();
	}
	private void onClickTimerOnOff() {
		// The shortcut timer is offered only when the device supports it and has timer data. The
		// inverted on/off state is passed as the action the timer would perform.
		if(aplug.is_support_public_shortcuts_onoff && aplug.shortcuts_onoff != null){
			clickTime(!aplug.onoff, aplug.shortcuts_onoff);
		}else{
			AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
		}
	}
	
	private void onClickTimer() {
		Intent intentToTimer = new Intent(this, SmartSocketTimerListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intentToTimer.putExtras(bundle);
		startActivity(intentToTimer);
	}
	private void onClickWindTo() {
		// Toggles the wind direction: 0 becomes 1, and any other value becomes 0.
		int winto = aplug.wind_direct== 0 ? 1 : 0;
		aplug.wind_direct=winto;
		aplug.SaAirCtrlWindDirect(getBaseContext(), (byte)winto);
		
		refreshExtraMode();
		userClickSendCmdEvent();
	}
	private void onClickMode() {
		int mode_index = aplug.mode;
		// Steps through modes 0 to 4 and wraps, so 3 becomes 4 and 4 becomes 0.
		mode_index = mode_index == 4 ? 0 : mode_index + 1;
		aplug.mode = mode_index;
		aplug.SaAirCtrlMode(getBaseContext(), (byte)mode_index);
		refreshCurMode(aplug.onoff, (byte)aplug.mode);
		userClickSendCmdEvent();
	}
	
	private void onClickSpeed() {
		// Steps wind down with wrap-around: 3→2→1→0, then 0 gives -1, which is reset to 3.
		// Out-of-range stored values also land on 3.
		int wind_index = aplug.wind - 1;
		if(wind_index < 0 || wind_index > 3){
			wind_index = 3;
		}
		aplug.wind = (byte)wind_index;
		aplug.SaAirCtrlWind(getBaseContext(), aplug.wind);

		refreshExtraMode();
		userClickSendCmdEvent();
	}
	
	protected void onTempValueChanged(int value, boolean isChangeFinish) {
		onWheelValueChange(value, isChangeFinish);
	}
	
	@Override
	protected boolean sendWheelChangeValue(int value) {
		// The value comes from the wheel as 16–30, so the byte cast keeps it intact.
		aplug.temp = value;
		aplug.SaAirCtrlTemp(getBaseContext(), (byte)value);
		userClickSendCmdEvent();
		// The centre text is updated only while powered on; when off it keeps the power-down label
		// set by `refreshCurTemp`.
		if(aplug.onoff) setDispContentTxt(""+ MyUtils.getDisplayTemp(this,getTmcTemp()), CirclePanel.SF_CONTENT_POSTION_TEMP);
		return true;
	}
	
	@Override
	protected void refreshUI() {
		checkWukongType();
		// Room temperature is cast to byte before `refreshAttr` range-checks it.
		refreshAttr(aplug.temp_humidity, (byte)aplug.room_temp);
		refreshCurTemp(aplug.onoff); //中心温度显示
		refreshCurMode(aplug.onoff, (byte)aplug.mode);
		refreshTimer(aplug.onoff,aplug.shortcuts_onoff);
		refreshExtraMode();
		mMyGridViewAdapter.notifyDataSetChanged();
	}
	
	protected void refreshAttr(byte hum, byte temp) {
		if(hum > 0){
			setDispOnlyOneTopLayout(false);
			byte validHumValue = hum;
			// Humidity above 100 is shown as 100%; for example, 120 displays as "100%".
			if(validHumValue > 100){
				validHumValue = 100;
			}
			String humidity = String.valueOf(validHumValue) + "%";
			setDispContentTxt(humidity,CirclePanel.SF_CONTENT_POSTION_TOP_LEFT);
		}

		byte validTmpValue = temp;
		// A room temperature outside 0–100 is shown as 20 instead.
		if(validTmpValue < 0 || validTmpValue > 100){
			validTmpValue = 20;
		}
		String temperature = MyUtils.getDisplayTemp(this, validTmpValue) + MyUtils.getTempUintString(this);
		setDispContentTxt(temperature,CirclePanel.SF_CONTENT_POSTION_TOP_RIGHT);
	}

	protected void refreshCurTemp(boolean isOpen) {
		if(isOpen){
			setDispContentTxt(""+ MyUtils.getDisplayTemp(this,getTmcTemp()),CirclePanel.SF_CONTENT_POSTION_TEMP);
		}else{
			setDispContentTxt(getString(R.string.v3_board_power_down),CirclePanel.SF_CONTENT_POSTION_TEMP);
		}
		setDispContentTxt(MyUtils.getTempUintString(this), CirclePanel.SF_CONTENT_POSTION_TEMP_UNIT);
		setDispCenterTxtOnly(isOpen);
		// Keeps the wheel position in step with the clamped target temperature, and disables the
		// wheel while the device is off.
		mWheelView.scrollChangeValue(getTmcTemp()-16);
		mWheelView.setEnabled(isOpen);
	}
	
	protected void refreshTimer(boolean onoff,ShortcutPower sda) {
		refreshShortCutTimer(onoff,sda);
	}

	protected void refreshCurMode(boolean isOpen,byte modeIndex) {
		if(isOpen) {
			setDispContentTxt(getModeString(modeIndex),CirclePanel.SF_CONTENT_POSTION_MODE);
			// Picks the gradient for the active mode; for example, mode 4 maps to `COLOR_IDX_HOT`,
			// row 2 of `mColors`.
			startPanelTransAnim(getModeColorsIdx(modeIndex));// 颜色转化
			mWheelView.setEnabled(enableAdjustTempMode(modeIndex));
		}else{
			startPanelTransAnim(COLOR_IDX_OFF);
		}
		startPanelRotateAnim(isOpen);// 旋转动画
		setAnimShown(isOpen);// 控制动画的显示
	}
	protected boolean enableAdjustTempMode(byte mode) {
		// The constant is true, so temperature adjustment is allowed in every mode.
		return SF_ALWAYS_SUPPORT_ADJUST_TEMP == true;
	}


	private void refreshExtraMode() {
		//童锁
		if(aplug.child_lock_value==0||aplug.child_lock_value==1) {
			mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setImageLevel(0);
		}
		else {
			mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setImageLevel(1);
		}
		//风速
		mDispPanelModes[PANEL_MODE_SPEED].setImageLevel(getModeSpeedLevel(aplug.wind));
		// The child-lock icon is active only when the lock value is non-zero and the device is on.
		// The fan icon is active only when wind direction is 0 and the device is on.
		mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setPanelModeEnable(aplug.child_lock_value != 0 && aplug.onoff);
		mDispPanelModes[PANEL_MODE_FAN].setPanelModeEnable(aplug.wind_direct == 0 && aplug.onoff);
		mDispPanelModes[PANEL_MODE_SPEED].setPanelModeEnable(aplug.onoff);
	}
	
	/**
	 * Maps device wind values to speed icon levels: 0→0, 1→3, 2→2, 3→1, and any other value→0.
	 */
	protected int getModeSpeedLevel(int wind) {
		switch(wind)
		{
			case  0:
				return 0;
			case  1:
				return 3;
			case  2:
				return 2;
			case  3:
				return 1;
			default:
			return 0;
		}
	}
	
	/**
	 * Device modes 0 to 4 map to auto, cold, dehumidify, fan and hot. Unknown modes fall back to
	 * auto, matching `getModeString`.
	 */
	protected int getModeColorsIdx(int mode) {
		switch (mode) {
			case 1:
				return COLOR_IDX_COLD;
			case 2:
				return COLOR_IDX_HUM;
			case 3:
				return COLOR_IDX_WIND;
			case 4:
				return COLOR_IDX_HOT;
			case 0:
			default:
				return COLOR_IDX_AUTO;
		}
	}
	
	protected String getModeString(int mode) {
		switch (mode) {
		case 1:
			return getString(R.string.eq_air_btn_cold);
		case 2:
			return getString(R.string.eq_air_btn_hum);
		case 3:
			return getString(R.string.eq_air_btn_wind);
		case 4:
			return getString(R.string.eq_air_btn_hot);
		case 0:
		default:
			return getString(R.string.eq_air_btn_auto);
		}
	}
	/**
	 * Target temperature is limited to the 16–30 wheel range; anything outside reads as 16.
	 */
	protected int getTmcTemp() {
		if(aplug.temp >= 16 && aplug.temp <= 30)
		{
			return aplug.temp;
		}else{
			return 16;
		}
	}
	

	@Override
	protected void CallbackHandler(int id, int eventType, int err) {
		super.CallbackHandler(id, eventType, err);
		switch(id) {
			// Events 4 and 11 reload the device and redraw when refresh is enabled. The status
			// check runs either way.
			case 4:
			case 11:
				if(isRefreshEnable() && initOrRefreshDevData() == true)
				{
					refreshUI();
				}
				checkStatus(id,handle,dev);
				break;
			case 1251:
				AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
				break;
			case 1254:
				AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
				break;
			case 1261:
				// 在本界面可见期间只跳转一次编辑页面
				if(!isEventToMatchPage) {
					Intent intentToEditInfo = new Intent(this, SmartSocketEditInfoActivity.class);
					intentToEditInfo.putExtra("dev_handle", handle);
					intentToEditInfo.putExtra("isFromControlerBar", true);
					startActivity(intentToEditInfo);
					isEventToMatchPage = true;
				}
				break;
			default:
				break;
		}
	}


	protected void gridItemClick(int position) {
		// Returns early when `AppTimerManager.clickInTime(300)` reports a click too soon after the
		// last one.
		if(AppTimerManager.clickInTime(300))
		{
			return;
		}

		// Offline or unknown devices stop here before any sound or command.
		if (null == dev || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}
		// With a device but no plug data, the device's last error is shown instead.
		if(aplug == null){
			CLib.showRSErro(getBaseContext(), dev.last_err);
			return;
		}


		// The power cell plays a different sound for turning on and turning off, and every other
		// cell uses one shared sound.
		if(position == GRID_POSITION_POWER){
			if (!aplug.onoff) {
				soundUtls.playSound(3);
			} else {
				soundUtls.playSound(2);
			}
		}else{
			soundUtls.playSound(1);
		}

		switch (position) {
			case GRID_POSITION_TIMER_ONOFF:
				onClickTimerOnOff();
				break;
			case GRID_POSITION_POWER:
				onClickPower();
				break;
			case GRID_POSITION_FAN:
				onClickWindTo();
				break;
			case GRID_POSITION_TIMER:
				onClickTimer();
				break;
			case GRID_POSITION_MODE:
				onClickMode();
				break;
			case GRID_POSITION_SPEED:
				onClickSpeed();
				break;

			default:
				break;
		}

	}

	private class MyGridViewAdapter extends BaseAdapter {
		private int normalPressedColor = 0x5028aae5;
		private int lineColor = 0xffe5e7e7;
		private int strokeWidth = 1;

		public MyGridViewAdapter(){
			// Converts the 1 dp stroke width to pixels for the current screen.
			strokeWidth = ScreenUtil.dp2px(getBaseContext(), strokeWidth);
			// Keeps the theme colour's RGB and masks its alpha with 0x50; for example, 0xff28aae5
			// becomes 0x5028aae5.
			normalPressedColor = main_color & 0x50ffffff;
		}

		@Override
		public int getCount() {
			return mGridItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridItemHolder holder;
			GridItemData gData = mGridItemList.get(position);
			
			// A recycled view reuses its tagged holder, so borders and the child view are built
			// only for new views.
			if(convertView != null) {
				holder = (GridItemHolder)convertView.getTag();
			}else {
				boolean left = false;
				boolean top = false;
				boolean right = false;
				boolean bottom = true;
				int countP = position;
				// Cells in the first row get a top edge. Every cell except the last column gets a
				// right edge, and every cell gets a bottom edge, so adjacent cells share single
				// lines.
				if(countP < F_GRID_CUM_NUM) { // 顶部边框
					top = true;
				}
				if((countP + 1) % F_GRID_CUM_NUM != 0) {// 右侧边框
					right = true;
				}
				ViewGroup vg = buildGridItemContentView(normalPressedColor, lineColor, strokeWidth, left, top, right, bottom);
				
				View ct = getGridChildView(position);
				vg.addView(ct);
				holder = new GridItemHolder(vg, ct);
			}
			holder.setGridItemData(gData);
			
			// Listeners are rebound on every call so a recycled view reports its current position.
			holder.getParentView().setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onItemClick(position);
				}
			});

			holder.getParentView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return onItemLongClick(position);
				}
			});
			
			return holder.getParentView();
		}

		private void onItemClick(int position) {
			gridItemClick(position);
		}

		private boolean onItemLongClick(int position) {
			boolean ret = false;
			// Long press does something only when the plug supports parameter adjustment, and only
			// for the power, fan and speed cells. Returning false leaves the press unconsumed.
			if(aplug != null && aplug.is_support_param_ajust){
				if(position == GRID_POSITION_POWER){
					ret = onLongClickPower();

				}else if(position == GRID_POSITION_FAN){
					ret = onLongClickFan();

				}else if(position == GRID_POSITION_SPEED){
					ret = onLongClickWind();
				}
			}

			return ret;
		}

	}
	private boolean onLongClickPower() {
		boolean ret = false;
		// The match dialog is offered only when on and off share one code; otherwise false is
		// returned and nothing is shown.
		if(aplug.ajust_info.is_same_onoff_code){
			String[] str = {getString(R.string.smart_match_set_power_on),getString(R.string.smart_match_set_power_off)};
			int[] strClolor={stripDialogItemColor,stripDialogItemColor};
			StripDialog.ItemOnClickListener listener =new StripDialog.ItemOnClickListener() {
				public void onItemClick(StripDialog dialog, String name, int witch) {
					// The chosen item is identified by comparing its label with the localised
					// strings.
					if (name.equals(getString(R.string.smart_match_set_power_on))) {
						aplug.ModifyMatchOnoffStatus(true);

					} else if (name.equals(getString(R.string.smart_match_set_power_off))) {
						aplug.ModifyMatchOnoffStatus(false);
					} 
				}
			};
			showAdjustDialog(str, strClolor, listener,getString(R.string.smart_match_same_power_title));
			ret = true;
		}
		
		return ret;
	}
	private boolean onLongClickFan() {
		boolean ret = false;
		if(aplug.ajust_info.is_same_fan){
			String[] str = {getString(R.string.plug_on),getString(R.string.plug_off)}; 
			int[] strClolor={stripDialogItemColor,stripDialogItemColor};
			StripDialog.ItemOnClickListener listener =new StripDialog.ItemOnClickListener() {
				public void onItemClick(StripDialog dialog, String name, int witch) {
					// The dialog is dismissed before the fan state is sent.
					dialog.dismiss();
					if(name.equals(getString(R.string.plug_on))){
						aplug.SetFanStat(true);
						
					}else if(name.equals(getString(R.string.plug_off))){
						aplug.SetFanStat(false);
					}
				}
		};
		showAdjustDialog(str, strClolor, listener,getString(R.string.windmode_adjust));
		ret = true;
		}
		return ret;
	}
	private boolean onLongClickWind() {
		return false;
	}

	public void showAdjustDialog(String[] itemStr,int[] color,StripDialog.ItemOnClickListener listener,String title) {
		StripDialog stripDialog = new StripDialog(this);
		stripDialog.setItems(itemStr, color);
		// A null title leaves the dialog without a title.
		if(title!=null) {
			stripDialog.setStripTitle(title);
		}
		stripDialog.setOnClickListener(listener);
		stripDialog.show();
	}

	protected View getGridChildView(int index) {
		// The mode cell uses the mode-specific image builder; every other cell uses the plain
		// image item.
		return (index == GRID_POSITION_MODE) ? 
				buildGridModeImgItem(0) : 
					buildGridImgItem(0);
	}


	private class MyGridViewData implements GridItemData {
		int indx;
		public MyGridViewData(int i) {
			this.indx = i;
		}
		
		@Override
		public Object getContent() {
			// Returns a drawable resource id for known positions and a string for any other index.
			Object ret = 0;
			switch (indx) {
			case GRID_POSITION_TIMER_ONOFF:
				// While powered on, the cell shows the timer-off icon; while off, it shows the
				// timer-on icon.
				if(aplug.onoff){
					ret =R.drawable.tcm_ctrl_timer_off;
				} else {
					ret =R.drawable.tcm_ctrl_timer_on;
				}
				break;
			case GRID_POSITION_POWER:
				ret = R.drawable.tcm_ctrl_power;
				break;
			case GRID_POSITION_FAN:
				ret = R.drawable.tcm_ctrl_fan;
				break;
			case GRID_POSITION_TIMER:
				ret = R.drawable.tcm_ctrl_timer;
				break;
			case GRID_POSITION_MODE:
				ret = R.drawable.tcm_ctrl_mode;
				break;
			case GRID_POSITION_SPEED:
				ret = R.drawable.tcm_ctrl_speed;
				break;

			default:
				ret = "Unkown";
				break;
			}
			return ret;
		}
		@Override
		public int getColor() {
			if(isEnabled()){
				return mDispPanelBackgroudColor;
			}else{
				return mGridItemUnabledColor;
			}
		}
		@Override
		public boolean isEnabled() {
			boolean enab = true;
			// Timer on/off depends on device support, timer and power cells are always enabled,
			// and the remaining cells are enabled only while the device is on.
			if(indx == GRID_POSITION_TIMER_ONOFF){
				enab = aplug.is_support_public_shortcuts_onoff;
			}else if(indx == GRID_POSITION_TIMER){
				enab = true;
			}else if(indx == GRID_POSITION_POWER){
				enab = true;
			}else{
				enab = aplug.onoff;
			}
			return enab;
		}
	}
}
