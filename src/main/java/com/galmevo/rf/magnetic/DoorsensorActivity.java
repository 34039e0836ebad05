/*
 * Screen for an RF door-magnet sensor that shows the sensor's door and guard state, its battery
 * and a day-grouped history timeline, and sends arm/disarm commands. State is read from the device
 * object found by handle in `initDevInfo`, and `refreshUI` redraws the panel, switch, battery and
 * history from it. Switch changes go through `cmdHandler`, which later calls `doSendCmd` to send
 * the command and redraw. Native callbacks in `CallbackHandler` re-read state, trigger refreshes
 * or show alarm outlines. History comes from one of two sources, chosen by `isSupportNewHistory`:
 * the helper shared through `MagneticTabActivity`, or device history merged with a locally saved
 * copy that `onPause` writes back.
 */
package com.galmevo.rf.magnetic;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.AnimSwitchView.SwitchStatusChange;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DoorsensorActivity extends BaseActivity {
	
	/**** 主界面和公用部分 ****/
	private DoorsensorPanel dPanel;	// 锁主面板
	private AnimSwitchView dSwitchView;		// 锁控按钮面板
	private CurveScroll dCurveScroll;	//锁历史面板
	private int maxDecNum = 356; // 最多回溯的天数
	private long oneDayM = 86400000L; // 一天的时间
	/*********************/
	private SimpleDateFormat simpleDateFormat;
	private SimpleDateFormat simpleDateFormatYear;
	private SimpleDateFormat simpleDateFormatDay;
	private int handle, devType;
	private Bundle Extras;// provide from caller
	private DevInfo devInfo = null;
	private Obj obj;
	private RFDoorMagnetState doorState = null;
	/**
	 * History loaded from local storage in `onResume`; it is merged with device records in
	 * `refreshHistory`.
	 */
	private List<RFDoorHistoryInfo> localHis = new ArrayList<RFDoorHistoryInfo>();
	/**
	 * Merged history that is drawn; `onPause` saves it when the device uses the older history
	 * path.
	 */
	private List<RFDoorHistoryInfo> totalHis = new ArrayList<RFDoorHistoryInfo>();
	private BatteryView imgvPower;//电量
	private TextView tvPower;
	private DoorHistoryLocalUtil doorHistory; // 历史本地保存类
	private Calendar loCalendar;
	/**
	 * Guard state requested by the switch; `refreshUI` overwrites it with the device's `is_guard`.
	 */
	private boolean protectState = true;

	/**
	 * Set by `initDevInfo` from the device state; it picks the history source and storage used in
	 * `onCreate`, `onResume`, `refreshUI`, `onPause` and the history callbacks.
	 */
	private boolean isSupportNewHistory = false;
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	/**
	 * Device timestamp in seconds of the newest known record; it is passed to the history query so
	 * older records need not be fetched again.
	 */
	private int lastTime = 0;
	/**
	 * Shared formatter whose pattern is replaced on every `getFormatTime` call, so callers must
	 * not rely on a pattern left by an earlier call.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getExtraData();
		
		simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
	    simpleDateFormatDay = new SimpleDateFormat(
				"MM" + getString(R.string.rf_ds_month) + "dd",
				Locale.getDefault());
		
		// Must run before the `DoorHistoryLocalUtil` check below, since it is what sets
		// `isSupportNewHistory` from the device state.
		if (!initDevInfo()){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		setContentView(R.layout.activity_magnetic_control);
		
		setTitleVisibility(false);
	
		if (!isSupportNewHistory) {
			doorHistory = new DoorHistoryLocalUtil(this);
		}

		// The command handler is configured here with a 10000 ms refresh delay and a 600 ms
		// command delay, so rapid switch flips are not each sent at once.
		cmdHandler.setRefreshDelayMs(10000);
		cmdHandler.setCmdDelayMs(600);
	}
	
	private void getExtraData() {
		Extras = this.getIntent().getExtras();
	    if (Extras != null) {
			handle = Extras.getInt("handle");
			devType = Extras.getInt("devType");
	    }
	}

	/**
	 * Walks obj → `Slave` → `rfdev` → `dev_priv_data` and returns the raw history array, or null
	 * when any link is missing or obj is not a `Slave`.
	 */
	private RFDoorHistoryInfo[] getHistories() {
		RFDoorMagnetInfo doorMagnet;
		
		if (obj != null && obj.dev_info != null && obj instanceof Slave) {
			Slave slave = (Slave) obj;
			if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null)
			{
				doorMagnet =  (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
				if(doorMagnet != null){
					return doorMagnet.his;
				}
			}
		}
		
		return null;
	}
	
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		
		//电池
		imgvPower = (BatteryView) findViewById(R.id.imgv_door_power);
		tvPower = (TextView)findViewById(R.id.tv_door_power);
		dCurveScroll = (CurveScroll) findViewById(R.id.gatelock_his);			
		
		dPanel = (DoorsensorPanel) findViewById(R.id.gatelock_panel);
		dSwitchView = (AnimSwitchView) findViewById(R.id.gatelock_switch);
		
		dSwitchView.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
		dSwitchView.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));
		dSwitchView.setmCenterDesc(getString(R.string.rf_ds_switch_proteced), getString(R.string.rf_ds_switch_unproteced));
		
		dSwitchView.setSwitchStatusChangeListener(new SwitchStatusChange() {

			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView switchView,
					boolean isStopRight) {

				setDSProtect(isStopRight);
			}
		});		
		// The adapter reads `curvList` directly, so each history rebuild only needs to refill that
		// list and notify.
		dCurveScroll.setCurveScrollAdapter(adapter);	
	}
	
	
	/**
	 * Records the requested state and hands event 100 to `cmdHandler`; the command itself is sent
	 * later from `doFirst`/`doLast` via `doSendCmd`.
	 */
	private void setDSProtect(boolean isOpen) {
		// 回调msg的时候,进行刷新或者发命令
		protectState = isOpen;
		cmdHandler.onHappened(100, isOpen);
	}
	
	/**
	 * do refresh view or send cmd later after delay , UI visual effect
	 */
	private void doSendCmd() {
		sendMagnetCmd(protectState);
		doorState.is_guard = protectState;
		refreshUI();
	}
	
	/**
	 * Arming while the door is reported open only shows a reminder; the command is still sent. The
	 * local state and panel are updated before the native call so the UI reflects the request at
	 * once.
	 */
	private void sendMagnetCmd(boolean guardCtrl) {

		if (doorState != null) {

			if (guardCtrl && doorState.is_door_open) {
				showRemind();
			}

			int value = guardCtrl ? 1 : 0;

			doorState.is_guard = guardCtrl;
			protectState = guardCtrl;
			setProtectSate();

			// Last argument is 1 to arm and 0 to disarm.
			CLib.ClRFDevComCtrl(handle, (byte) 0x00, (byte) 0, (byte) 0x02, (byte) value);

			// Lets the shared history helper react to a control command when the tab host has
			// created it.
			if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
				MagneticTabActivity.sharedHistoryQueryHelper.doControlCmd();
			}
		}
	}
	
	@Override
	protected void onResume()
	{

		super.onResume();	
		if(initDevInfo()){

			// New-history devices take records from the shared helper; older devices load the
			// saved list and the last timestamp, then ask the device only for records after that
			// timestamp.
			if (isSupportNewHistory && MagneticTabActivity.sharedHistoryQueryHelper != null) {
				MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
				refreshNewHistory();
			} else if (obj != null && doorHistory != null) {
				lastTime = doorHistory.getDoorLastTime(obj.sn);
				localHis = doorHistory.getHistoryJsonData(obj.sn);
				Log.Activity.d("read history data size = " + localHis.size() + " ,lastTime = " + lastTime);
				CLib.ClRFDevQueryHistory(handle, lastTime);
			}

			cmdHandler.doRefreshNow();	
			checkStatus(0, handle, devInfo);//检查设备状态
		}
		
	
	}

	/**
	 * Looks up the device object by handle, caches its `DevInfo`, and for a `Slave` whose private
	 * data holds a magnet state, stores that state and its new-history flag. `doorState` is never
	 * cleared here, so once found it stays set when a later lookup fails.
	 */
	private boolean initDevInfo()
	{

		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		RFDoorMagnetInfo doorMagnet;
		
		if(obj != null && obj.dev_info != null )
		{
			devInfo = obj.dev_info;
			
			if(obj instanceof Slave)
			{
				Slave slave = (Slave) obj;
				if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null)
				{
					doorMagnet =  (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
					if(doorMagnet != null && doorMagnet.stat != null){
								
						doorState = doorMagnet.stat;

						isSupportNewHistory = doorState.is_support_new_history;
					}
				}
			}
		}
			
		return (doorState != null);
	}
	
	/**
	 * Rebuilds the timeline from the helper's records, inserting a date title whenever the
	 * yyyy-MM-dd string changes from the previous item. The "#" start value never matches a date,
	 * so the first item always gets a title. Item timestamps are seconds and become milliseconds
	 * (1000 s → 1,000,000 ms).
	 */
	private void refreshNewHistory() {
		mHistoryList.clear();

		if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(MagneticTabActivity.sharedHistoryQueryHelper.getAllHistories());
		}

		curvList.clear();

		String preTitle = "#";
		String nowTitle = "";
		CurveScrollData csd = null;
		long timeStamp = 0;
		for(RfCommHistoryItem item: mHistoryList) {
			timeStamp = item.timestamp * 1000L;
			nowTitle = getFormatTime("yyyy-MM-dd", timeStamp);
			if(!preTitle.equals(nowTitle)) { // not equal so build new time title
				curvList.add(buildTimeTitle(timeStamp));
				preTitle = nowTitle;
			}

			csd = new CurveScrollData();
			csd.mAction = getHistoryAction(item);
			csd.mTime = getFormatTime("HH:mm", timeStamp);
			csd.mPointColor = getHistoryColor(item);

			curvList.add(csd);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Negative times give an empty string; otherwise the shared formatter is switched to the given
	 * pattern before formatting.
	 */
	private String getFormatTime(String format, long time) {
		if (time < 0)
			return "";

		sDateFormat.applyPattern(format);
		return sDateFormat.format(new Date(time));
	}

	/**
	 * Title rows carry year in `mAction`, month/day in `mTime`, and point color -1 instead of a
	 * parsed color. A negative timestamp yields the "time" and "unsynchronous" strings instead of
	 * a date.
	 */
	private CurveScrollData buildTimeTitle(long timestamp)
	{
		CurveScrollData csd = new CurveScrollData();
		if (timestamp < 0) {
			csd.mAction = getString(R.string.lock_time);
			csd.mTime = getString(R.string.lock_unsynchronous);
		} else {
			csd.mAction = getFormatTime("yyyy", timestamp);
			csd.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timestamp);
		}
		csd.mPointColor = -1;
		return csd;
	}

	/**
	 * Types 3 and 1 map to fixed texts; types 0 and 4 depend on whether value equals 1; any other
	 * type gives the error text.
	 */
	private String getHistoryAction(RfCommHistoryItem rfCommHistoryItem) {
		switch (rfCommHistoryItem.type) {
			case 3:
				return getString(R.string.his_type_low_power);
			case 1:
				return getString(R.string.his_type_unexpected_vibrate);
		}

		// normal history, and the value has four status.

		if (rfCommHistoryItem.type == 0) {
			if (rfCommHistoryItem.value == 1) {
				return getString(R.string.his_type_door_on);
			} else {
				return getString(R.string.his_type_door_off);
			}
		} else if (rfCommHistoryItem.type == 4) {
			if (rfCommHistoryItem.value == 1) {
				return getString(R.string.his_type_lock_on);
			} else {
				return getString(R.string.his_type_lock_off);
			}
		}

		return getString(R.string.guard_desp_error);
	}

	/**
	 * Uses the same type/value split as `getHistoryAction`. Type 1, type 4 with value not 1, and
	 * unknown types all share the `#FFFF00` color.
	 */
	private int getHistoryColor(RfCommHistoryItem rfCommHistoryItem) {
		switch (rfCommHistoryItem.type) {
			case 3:
				return Color.parseColor("#FB8797");
			case 1:
				return Color.parseColor("#FFFF00");
		}

		// normal history, and the value has four status.
		if (rfCommHistoryItem.type == 0) {
			if (rfCommHistoryItem.value == 1) {
				return Color.parseColor("#FF70C7");
			} else {
				return Color.parseColor("#28EDFF");
			}
		} else if (rfCommHistoryItem.type == 4) {
			if (rfCommHistoryItem.value == 1) {
				return Color.parseColor("#FE0770");
			} else {
				return Color.parseColor("#FFFF00");
			}
		}

		return Color.parseColor("#FFFF00");
	}
	
	
	/**
	 * 刷新锁历史纪录 比较复杂--!!!
	 */
	private void refreshHistory()
	{
		// Only entries flagged valid are kept. After reversal, the first entry supplies
		// `lastTime`, which `onPause` saves for the next query.
		RFDoorHistoryInfo[] historyInfos = getHistories();

		ArrayList<RFDoorHistoryInfo> infos = new ArrayList<RFDoorHistoryInfo>();

		if (historyInfos != null) {
			for (RFDoorHistoryInfo his : historyInfos) {
				if (his.is_valid) {
					infos.add(his);
				}
			}
		}
		if (infos.size() > 0) {
			Collections.reverse(infos); // list集合倒序排列
			lastTime = infos.get(0).time_stamp;
			Log.Activity.d("lastTime = " + lastTime);
		}

		totalHis.clear();
		// `infos` is passed to the merge and then copied, so `totalHis` holds whatever the merge
		// leaves in it.
		DoorHistoryLocalUtil.combineHistoryList(localHis, infos);
		totalHis.addAll(infos);
	
		// loCalendar is created only once but reset on every refresh, so the 23:59:59 upper bound
		// is always the current day.
		initCalendar();//初始化日期,得到23时59分59秒的时间(date)
		
		// `getTime` returns a new `Date`, so moving `loDate` and `lastDate` below does not change
		// `loCalendar`.
		Date loDate = loCalendar.getTime();// 迭代元素
		long loTime = loDate.getTime();
		Date lastDate = new Date(loTime - oneDayM);	//loDate减一天

		Date tDate = new Date();
	
		curvList.clear();
		
		// 从最近的历史开始查找，如果历史的时间戳在迭代元素的计算范围内，则添加节点，否则迭代元素减1天再查找.
		for(int i = 0; i < totalHis.size(); i++) {

			boolean invalidDate = false;
			
			RFDoorHistoryInfo rfDoorHistoryInfo = totalHis.get(i);
			long hisTime = rfDoorHistoryInfo.time_stamp * 1000L;
			tDate.setTime(hisTime);

			boolean timeTitle = false;

			if(i == 0) {
				timeTitle = true;
			}

			int accDay = 0;

			// A record fits the current day window when lastDate < time <= loDate. Otherwise both
			// bounds step back one day, up to `maxDecNum` times, and a title is marked. For
			// example, a record from two days before today at 10:00 makes two steps, so accDay is
			// 2 and a date title precedes it. The window only moves backward, so this relies on
			// records running newest to oldest.
			while ((tDate.compareTo(loDate) > 0 || tDate.compareTo(lastDate) <= 0) && accDay < maxDecNum) { // 不在范围内继续
				
				// Only the first record is dropped when it is later than the end of today;
				// decrementing i makes the loop look at the new first record.
				if(i == 0 && tDate.compareTo(loDate) > 0) { // 如果最近的历史记录时间晚于今天,则删除掉此项
					
					totalHis.remove(i);
					i--;
					invalidDate = true;
					break;
					
				}

				timeTitle = true;

				loDate.setTime(loDate.getTime() - oneDayM);	//日期-1天
				lastDate.setTime(lastDate.getTime() - oneDayM);
				
				accDay++;					
				
			}		
			
			// Once a record is 356 days back, it and all later records are left out of the
			// timeline.
			if (accDay == maxDecNum) {
				break;
			}

			if(!invalidDate) {
				
				if (timeTitle) {
					curvList.add(buildTimeTitle(tDate));
				}
				
				CurveScrollData csd = new CurveScrollData();
				csd.mAction = getHistoryAction(rfDoorHistoryInfo);
				csd.mTime = simpleDateFormat.format(tDate);
				csd.mPointColor = getHistoryColor(rfDoorHistoryInfo);
				curvList.add(csd);
			}
		}
		adapter.notifyDataSetChanged();
	
		
	}
	
	/**
	 * Moves the shared calendar to today at 23:59:59 local time; milliseconds keep the value of
	 * the current time.
	 */
	private void initCalendar() {
		if (loCalendar == null) {
			loCalendar = Calendar.getInstance();// 日历对象
		}
		loCalendar.setTimeInMillis(System.currentTimeMillis());
		loCalendar.set(Calendar.HOUR_OF_DAY, 23);
		loCalendar.set(Calendar.MINUTE, 59);
		loCalendar.set(Calendar.SECOND, 59);
	}
	
	/**
	 * @param date
	 * @return title;用于构造CurveScrollData年份显示
	 */
	private CurveScrollData buildTimeTitle(Date date)
	{
		CurveScrollData csd = new CurveScrollData();
		csd.mAction = simpleDateFormatYear.format(date);
		csd.mTime = simpleDateFormatDay.format(date);
		csd.mPointColor = -1;
		return csd;
	}

	/**
	 * Same mapping as the int-typed overload, but value is a boolean here, so "true" plays the
	 * role of value 1.
	 */
	private int getHistoryColor(RFDoorHistoryInfo rfDoorHistoryInfo)
	{
		int color = Color.parseColor("#FFFF00");
		switch (rfDoorHistoryInfo.info_type)
		{
			case 1:
			{
				color = Color.parseColor("#FFFF00");
				break;
			}
			case 0:
			{
				color = rfDoorHistoryInfo.value ? Color.parseColor("#FF70C7")
						: Color.parseColor("#28EDFF");
				break;
			}
			case 4:
			{
				color = rfDoorHistoryInfo.value ? Color.parseColor("#FE0770")
						: Color.parseColor("#FFFF00");
				break;
			}
			case 3:
			{
				color = Color.parseColor("#FB8797");
				break;
			}
		}
		return color;
	}

	private String getHistoryAction(RFDoorHistoryInfo rfDoorHistoryInfo)
	{		
		String action = getString(R.string.guard_desp_error);
		switch (rfDoorHistoryInfo.info_type)
		{
			case 1:
			{
				action = getString(R.string.his_type_unexpected_vibrate);
				break;
			}
			case 0:
			{
				action = rfDoorHistoryInfo.value?getString(R.string.his_type_door_on):getString(R.string.his_type_door_off);
				break;
			}
			case 4:
			{				
				action = rfDoorHistoryInfo.value?getString(R.string.his_type_lock_on):getString(R.string.his_type_lock_off);
				break;
			}
			case 3:
			{		
				action = getString(R.string.his_type_low_power);	
				break;
			}
		}
		return action;
	}
	

	/**
	 * Device state wins over any pending switch choice. `setGateState` runs before
	 * `setProtectSate` because the latter reads the outer-closed flag that the former sets.
	 */
	private void refreshUI()
	{
		protectState = doorState.is_guard;
		dSwitchView.setSwitchEnable(true);
		dSwitchView.immeSwitch(protectState);
		setGateState();
		setProtectSate();
		// Type 6 uses the two-code battery display; others show a percentage.
		if(devType == 6)
		{
			setHmBattery(doorState.battary);
		}
		else
		{
			setGatePower(doorState.battary); //门锁电量
		}
		
		if (isSupportNewHistory) {
			refreshNewHistory();
		} else {
			refreshHistory();  //刷新历史纪录
		}
	}
	
	@Override
	protected void onPause() {

		super.onPause();

		// Only the older history path saves locally. At most `DOORLOCAL_INFO_NUM` leading entries
		// of the merged list are kept, with `lastTime` saved alongside.
		if(!isSupportNewHistory && doorHistory != null && !totalHis.isEmpty() && obj != null) {
			
			if(totalHis.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
				
				doorHistory.saveNewHistoryToJSON(obj.sn, totalHis.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			}else{
				doorHistory.saveNewHistoryToJSON(obj.sn, totalHis);
			}
			doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
			Log.Activity.e("save datalist.size = " + totalHis.size() + " ,lastTime = " + lastTime);
		}
	}

	/**
	 * 103 shows an empty battery, 102 a full one, and any other code hides the icon.
	 */
	private void setHmBattery(int value)
	{
		if(value == 103) // 103无电
		{
			imgvPower.setPower(0f);
			imgvPower.setVisibility(View.VISIBLE);
		}
		else if(value == 102)
		{
			imgvPower.setPower(100f); // 102日常状态
			imgvPower.setVisibility(View.VISIBLE);
		}
		else
		{
			imgvPower.setVisibility(View.INVISIBLE); //归位为默认
		}
	}
	
	private void setProtectSate() {

		// The panel's alert styling combines guard and door state: it is set when not guarded or
		// when the door is open.
		boolean tempProtectState = protectState;
		
		StringBuilder sBuilder = new StringBuilder();
	
		
		if (tempProtectState) {
			sBuilder.append(getString(R.string.is_guard_open));
		} else {
			sBuilder.append(getString(R.string.is_guard_close));
		}

		// 设置拉杆状态
		dPanel.setPanelShowStatus(!tempProtectState || doorState.is_door_open, !dPanel.isOuterClosed());
		dPanel.setActionStr(sBuilder.toString());
		dPanel.setInnerClosed(tempProtectState);	
		// 重画
		dPanel.refreshView();
	}

	/**
	 * 门开时布防，弹出提醒
	 */
	private void showRemind()
	{
		if(obj != null)
		{			
			String name = obj.getObjName();
			// When the object's name equals its formatted serial number, a generic name chosen by
			// devType replaces it before "XX" in the reminder text is substituted.
			if(!TextUtils.isEmpty(name) && name.equals(MyUtils.FormatSn(obj.sn)))
			{
				if(devType == 2)
				{
					name = getString(R.string.rf_door);
				}
				else
				{				
					name = getString(R.string.rf_magnet_dev);
				}
			}
			
			String msg = getString(R.string.rf_ds_protect_remind).replace("XX", name);		
			AlertToast.showAlertCenter(this, msg);
		}
	}
	
	/** on doing transfer **/
	private void setTempState(boolean isOpen)
	{

		if (isOpen)
			dPanel.setActionStr(getString(R.string.lock_state_opening));
		else
			dPanel.setActionStr(getString(R.string.lock_state_closing));

		dSwitchView.setSwitchEnable(false);
		dPanel.setStatusStr("");
		dPanel.refreshView();
	}
	
	
	/**
	 * 设置门锁状态
	 */
	private void setGateState()
	{	
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append(getString(R.string.rf_magnet_dev));

		// The outer closed flag mirrors the door, and the alert style uses the inner (guard) flag
		// together with the open door.
		if (doorState.is_door_open) {
			sBuilder.append(getString(R.string.rf_ds_status_open));
		} else {
			sBuilder.append(getString(R.string.rf_ds_status_close));
		}
		// 设置面板状态
		dPanel.setOuterClosed(!doorState.is_door_open);

		//守护时，门状态内开  黄色显示 是否报警
		dPanel.setPanelShowStatus(dPanel.isInnerClosed(), doorState.is_door_open);

		dPanel.setStatusStr(sBuilder.toString());
		dPanel.refreshView();
	}
	
	/**
	 * 门锁电量
	 * @param value
	 */
	private void setGatePower(int value)
	{
		// 电量 小于100%
		if (value > 100) { //大于100为异常
			imgvPower.setVisibility(View.INVISIBLE);
			tvPower.setVisibility(View.INVISIBLE);
		} else {
			imgvPower.setPower(value);
			imgvPower.setVisibility(View.VISIBLE);
			tvPower.setVisibility(View.VISIBLE);
			tvPower.setText(new StringBuilder(String.valueOf(String.valueOf(value))).append("%").toString());
		}
		
	}
	
	
	/*** jni回调事件 ***/
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		Log.Activity.i(String
				.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
						event, obj_handle, callback_handle));
		// The base class handles the event first; the cases below add this screen's reaction.
		super.CallbackHandler(event, obj_handle, callback_handle);
		
		switch (event)
		{
			case 1:
			case 2:
			case 3:
			case 11:
			{
				// These events re-read device state and pass the event to the status check.
				initDevInfo();
				checkStatus(event, obj_handle, devInfo);
				break;
			}

			case 4:
			{
				// Asks the command handler for a refresh, which reaches `refreshUI` through
				// `doRefresh` when the state is found.
				cmdHandler.doCmdRefresh();
				break;
			}

			case 1275:
			{
				alarmInfo(obj_handle);
				break;
			}

			case 1284: {
				comAlarmInfo(obj_handle);
				break;
			}

			case 1285: {
				// History events act only on new-history devices: 1285 starts a query, 1286 pulls
				// results from the native layer and redraws.
				if (isSupportNewHistory && MagneticTabActivity.sharedHistoryQueryHelper != null) {
					MagneticTabActivity.sharedHistoryQueryHelper.startQueryHistory();
				}
				break;
			}
			case 1286: {
				if (isSupportNewHistory && MagneticTabActivity.sharedHistoryQueryHelper != null) {
					MagneticTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();

					refreshNewHistory();
				}
				break;
			}

			case 1298:
			{
				// Shows a failure toast and refreshes so the switch returns to the device's actual
				// state.
				AlertToast.showAlert(this, getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
			}
		}
	}

	/**
	 * Reads the common alarm record from the slave's `rfdev` and, for type 8, outlines the panel
	 * with the vibration tip. `postRefreshView` is used for the redraw.
	 */
	private void comAlarmInfo(int slave_handle) {

		Obj obj = UserManager.getObjByHandle(slave_handle, isPhoneUser);
		// Callbacks for other devices are ignored; the lookup goes into a local, so the shown
		// device object is kept.
		if(slave_handle != handle || obj == null){
			Log.Activity.d("RfCommAlarmInfo slave_handle is not right  ");
			return;
		}

		Slave slave;

		if(obj instanceof Slave)
		{
			slave = (Slave) obj;
			if(slave == null || slave.rfdev == null) {
				return;
			}

			RfCommAlarmInfo info = slave.rfdev.cai;

			Log.Activity.d("RfCommAlarmInfo  info.type = " + (int) info.type + ",alarm info.time = " + info.record_time);

			if(info.type == 8) { //非预期震动

				String tips = String.format(getString(R.string.lock_state_unexcp_vibrance), "");

				dPanel.setAlertStroke(true, tips);
				dPanel.postRefreshView();

				Log.Activity.d("RfCommAlarmInfo info tips = " + tips);
			}
		}
	}

	/**
	 * Same handle check as `comAlarmInfo`, but reads the magnet's own alarm record; only
	 * `info_type` 1 sets the alert outline.
	 */
	private void alarmInfo(int slave_handle) {

		Obj obj = UserManager.getObjByHandle(slave_handle, isPhoneUser);
		if(slave_handle != handle || obj == null){
			Log.Activity.d("RFDoorAlarmInfo slave_handle is not right  ");
			return;
		}
		Slave slave;
		RFDoorMagnetInfo doorMagnet;

		
		if(obj instanceof Slave)
		{
			slave = (Slave) obj;
			if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null)
			{
				doorMagnet =  (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
				if(doorMagnet != null){
												
					RFDoorAlarmInfo alarmInfo= doorMagnet.alarm_info;
					
					if (alarmInfo != null) {
						Log.Activity.d("RFDoorAlarmInfo  info.type = " + (int) alarmInfo.info_type + ",alarm info.time = " + alarmInfo.time_stamp);
					}

					if (alarmInfo != null  && alarmInfo.info_type == 1) {
						
						String tips = String.format(getString(R.string.lock_state_unexcp_vibrance), "");
						Log.Activity.d("RFDoorAlarmInfo device tips = " + tips);
						dPanel.setAlertStroke(true, tips);
						dPanel.postRefreshView();
						
					}
				}
			}
		}
	}
		
	/**
	 * Both the first and last command of a burst trigger `doSendCmd`, so each burst sends the
	 * state in `protectState` at that moment; periodic refreshes redraw only when the device state
	 * is available.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doLast(int lastCmdId, Object cmdData) {
			doSendCmd();
		}

		@Override
		public void doFirst(int firstCmdId, Object cmdData) {
			doSendCmd();
		}

		@Override
		public void doRefresh() {
			if (initDevInfo())
				refreshUI();
		}
	};
	
	
	/*** 绘制锁历史控件 ***/
	private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScrollData>();
	/**
	 * Item positions index directly into `curvList`, which holds title and history rows
	 * interleaved.
	 */
	private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {

		@Override
		public int getCount() {
			return curvList.size();
		}

		@Override
		public  CurveScrollData getItemData(int postion) {
			return  curvList.get(postion);
		}
	};
	
	
}
