/*
 * Shows and controls an RF door lock identified by the handle passed in the intent, drawing its
 * state on a panel, a protect switch and a battery icon, plus an event history grouped by day.
 * Moving the switch stores the wanted protect state and passes an event to cmdHandler, whose
 * callbacks send the lock command through CLib, update the cached lock state and redraw. Library
 * events arriving in CallbackHandler reload the device, raise vibration alerts on the panel and
 * drive the history helper shared through DoorLockTabActivity. gateLockState must be loaded by
 * initDevInfo before refreshUI or a command runs, since those read it without null checks.
 */
package com.galmevo.rf.lock;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomPopupWindow;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.galmevo.rf.magnetic.AnimSwitchView.SwitchStatusChange;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;
import com.galmevo.rf.magnetic.DoorsensorPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 门锁控制界面
 */
public class DoorLockControlActivity extends BaseActivity {
    /**
     * Shared by every instance and reconfigured through applyPattern, so getFormatTime sets the
     * pattern on every call instead of relying on the empty pattern given here.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());

    /**
     * Device handle from the launching intent, used as the UserManager lookup key and as the
     * filter that alarm callbacks compare against; it stays 0 when the intent has no extras.
     */
    private int handle;
    /**
     * Chooses the refreshUI branch: 2 reads the lock fields of gateLockState, any other value
     * reads doorState.
     */
    private int devType; 

    private DevInfo devInfo = null;
    private Obj obj;
    private RFDoorMagnetState doorState = null;
    /**
     * Loaded by initDevInfo and kept even when a later lookup finds nothing, so initDevInfo
     * returning true can mean an earlier value is still in use.
     */
    private RFDoorLockState gateLockState = null;

    private DoorsensorPanel dPanel;
    private ImageView imgvPower;
    private TextView tvPower;
    private AnimSwitchView dSwitchView;
    private CurveScroll dCurveScroll;

    private CustomPopupWindow popupWindow = null;

    /**
     * Wanted protect state, written by the switch listener before a command and overwritten by
     * refreshUI from the device, so doSendCmd sends whichever was written last.
     */
    private boolean protectState = true;// 控制门锁的状态

    /**
     * Snapshot of the helper's histories, cleared and refilled on each refreshHistory.
     */
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();

        // If no lock state can be loaded, the user sees the offline message and the activity is
        // finished.
        if (!initDevInfo()) {
            AlertToast.showAlert(DoorLockControlActivity.this, getString(R.string.sys_dev_offline));
            finish();
        }
        setContentView(R.layout.activity_gatelock_control);
        setTitleVisibility(false);
        // Timing values are set on cmdHandler here, before the switch can trigger any command.
        cmdHandler.setRefreshDelayMs(10000);
        cmdHandler.setCmdDelayMs(600);
    }

    private void getExtraData() {
        Bundle Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            devType = Extras.getInt("devType"); 
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        imgvPower = (ImageView) findViewById(R.id.imgv_door_power);
        tvPower = (TextView) findViewById(R.id.tv_door_power);

        dCurveScroll = (CurveScroll) findViewById(R.id.gatelock_his);
        dPanel = (DoorsensorPanel) findViewById(R.id.gatelock_panel);
        dSwitchView = (AnimSwitchView) findViewById(R.id.gatelock_switch);
        // Left icon is the unprotected lock and right the protected one; the listener maps
        // stopping on the right to protect = true.
        dSwitchView.setmLeftIc(getResources().getDrawable(R.drawable.lock_unprotected));
        dSwitchView.setmRightIc(getResources().getDrawable(R.drawable.lock_protected));
        dSwitchView.setmCenterDesc(getString(R.string.lock_switch_proteced), getString(R.string.lock_switch_unproteced));
        dSwitchView.setSwitchStatusChangeListener(new SwitchStatusChange() {

            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView switchView, boolean isStopRight) {
                setDSProtect(isStopRight);
            }
        });
        dCurveScroll.setCurveScrollAdapter(adapter);
    }

    /**
     * protectState is written before the event because doSendCmd, reached later through doFirst or
     * doLast, reads the field and ignores the event value.
     */
    private void setDSProtect(boolean isOpen) {
        protectState = isOpen;
        // 触发发送命令
        cmdHandler.onHappened(100, isOpen);
        Log.Activity.d("lock control result : " + isOpen);
    }

    /**
     * doFirst and doLast both send the current protectState; doRefresh redraws only when
     * initDevInfo reports lock state.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {

        @Override
        public void doLast(int what, Object valueObj) {
            doSendCmd();
        }

        @Override
        public void doFirst(int what, Object valueObj) {
            doSendCmd();
        }

        @Override
        public void doRefresh() {
            if (initDevInfo()) {
                refreshUI();
            }
        }
    };

    private void doSendCmd() {
        Log.Activity.d("start send lock control cmd:" + protectState);
        // On a successful send the cached is_look_open is set to the inverse of protectState and
        // refreshUI reads it back, so the switch stays where the user left it until the next
        // device refresh. Example with devType 2: protectState true gives is_look_open false, and
        // refreshUI computes protectState true again.
        if (sendGateLockCmd(protectState)) {
            gateLockState.is_look_open = !protectState;
            Log.Activity.d("sended lock control cmd:" + gateLockState.is_look_open);
            refreshUI();
        }
    }

	/*
     * 发送门锁控制命令
	 * 
	 * @param isGuard 是否设防
	 */
	private boolean sendGateLockCmd(boolean isGuard) {
		// Returns true only when CLib was called. Asking to protect while the door is open sends
		// nothing: the switch is snapped back with immeSwitch(false) and a reminder is shown.
		// Without lock state nothing happens and false is returned.
		boolean isSendSucc = false;
		if (gateLockState != null) {
			if (isGuard && gateLockState.is_door_open) {
				dSwitchView.immeSwitch(isGuard ? false : true);
				showRemind();
			} else {
				Log.Activity.d("real send cmd:" + isGuard);
				isSendSucc = true;
				// The last argument is the inverse of isGuard, the same inversion doSendCmd
				// applies to is_look_open; afterwards the shared history helper, when present, is
				// told through doControlCmd.
				CLib.ClRFDoorLockCtrl(handle, (byte) 0, (byte) 1, !isGuard);
				if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
					DoorLockTabActivity.sharedHistoryQueryHelper.doControlCmd();
				}
			}
		}
		return isSendSucc;
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (initDevInfo()) {
            // The history page is marked as shown again before the list is rebuilt from the
            // helper.
            if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
                DoorLockTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            }
            refreshHistory();
            cmdHandler.doRefreshNow();
            checkStatus(0, handle, devInfo);
        }
    }

    /**
     * 获取设备信息
     */
    private boolean initDevInfo() {
        // Refreshes obj and devInfo, then picks up lock state only when the object is a Slave with
        // private data, which is cast to RFDoorLockInfo. The result reports whether any lock state
        // is cached, including one from an earlier call.
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;
                if (slave != null && slave.rfdev != null) {
                    if (slave.rfdev.dev_priv_data != null) {
                        RFDoorLockInfo doorInfo = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
                        if (doorInfo != null && doorInfo.stat != null) {
                            gateLockState = doorInfo.stat;
                        }
                    }
                }
            }
        }
        return gateLockState != null;
    }

    private String getFormatTime(String formatString, long timeMillis) {
        // Negative times give an empty string instead of a formatted date.
        if (timeMillis < 0) {
            return "";
        } else {
            sDateFormat.applyPattern(formatString);
            return sDateFormat.format(new Date(timeMillis));
        }
    }

    private CurveScrollData buildTimeTitle(long timeMillis) {
        CurveScrollData csd = new CurveScrollData();
        // A negative time gives a placeholder title with the unsynchronised label; otherwise the
        // year becomes the action text and month and day the time text, both with a white point.
        if (timeMillis < 0) {
            csd.mAction = getString(R.string.lock_time);
            csd.mTime = getString(R.string.lock_unsynchronous);
        } else {
            csd.mAction = getFormatTime("yyyy", timeMillis);
            csd.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timeMillis);// 时间信息

        }
        csd.mPointColor = Color.WHITE;
        return csd;
    }

    private void refreshHistory() {
        mHistoryList.clear();
        if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(DoorLockTabActivity.sharedHistoryQueryHelper.getAllHistories());
        }
        curvList.clear();

        // 记录上一条数据的日期标题
        String preTitle = "#";

        // preTitle starts as "#", which no formatted date or empty string equals, so the first
        // item always gets a title row. Days are compared only with the previous item: items on
        // days A, A, B, A produce A-title, item, item, B-title, item, A-title, item, seven rows in
        // all.
        for (RfCommHistoryItem rfCommHistoryItem : mHistoryList) {
            // Timestamps are in seconds; multiplying by 1000L does the product in long and gives
            // milliseconds, e.g. 5 becomes 5000.
            long timeMillis = rfCommHistoryItem.timestamp * 1000L;
            String curTitle = getFormatTime("yyyy-MM-dd", timeMillis);
            if (!preTitle.equals(curTitle)) {
                curvList.add(buildTimeTitle(timeMillis));
                preTitle = curTitle;
            }
            CurveScrollData csd = new CurveScrollData();
            csd.mAction = getHistoryAction(rfCommHistoryItem);
            csd.mTime = getFormatTime("HH:mm", timeMillis);
            csd.mPointColor = getHistoryColor(rfCommHistoryItem);
            curvList.add(csd);
        }
        // The adapter reads curvList directly, so the view is notified only after the whole list
        // is rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * Types 0 and 4 split on value 1 versus any other value, types 1 and 3 have fixed colours, and
     * every other type, 2 included, gets the same yellow as type 1. The cases mirror
     * getHistoryAction and must change together.
     */
    private int getHistoryColor(RfCommHistoryItem rfCommHistoryItem) {
        int color;
        switch (rfCommHistoryItem.type) {
            case 0:
                if (rfCommHistoryItem.value == 1) {
                    color = Color.parseColor("#FF70C7");
                } else {
                    color = Color.parseColor("#28EDFF");
                }
                break;
            case 1:
                color = Color.parseColor("#FFFF00");
                break;
            case 3:
                color = Color.parseColor("#FB8797");
                break;
            case 4:
                if (rfCommHistoryItem.value == 1) {
                    color = Color.parseColor("#FE0770");
                } else {
                    color = Color.parseColor("#FFFF00");
                }
                break;
            default:
                color = Color.parseColor("#FFFF00");
                break;
        }
        return color;
    }

    /**
     * Same type and value cases as getHistoryColor; unmatched types show the guard_desp_error
     * text.
     */
    private String getHistoryAction(RfCommHistoryItem rfCommHistoryItem) {
        String act;
        switch (rfCommHistoryItem.type) {
            case 0:
                if (rfCommHistoryItem.value == 1) {
                    act = getString(R.string.his_type_door_on);
                } else {
                    act = getString(R.string.his_type_door_off);
                }
                break;
            case 1:
                act = getString(R.string.his_type_unexpected_vibrate);
                break;
            case 3:
                act = getString(R.string.his_type_low_power);
                break;
            case 4:
                if (rfCommHistoryItem.value == 1) {
                    act = getString(R.string.his_type_lock_on);
                } else {
                    act = getString(R.string.his_type_lock_off);
                }
                break;
            default:
                act = getString(R.string.guard_desp_error);
                break;
        }
        return act;
    }

    private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();

    /**
     * Live view of curvList with no copy, so positions must lie in 0..size-1 when the view asks
     * for an item.
     */
    private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {

        @Override
        public CurveScrollData getItemData(int postion) {
            return curvList.get(postion);
        }

        @Override
        public int getCount() {
            return curvList.size();
        }
    };

    /**
     * refresh gatelock state
     */
    private void refreshUI() {
        // 门锁只有在控制的时候才关注 is_look_open，其他时候关注 is_door_open 即可
        if (devType == 2) {
            // Protect is the inverse of the lock being open. A motor fault shows the centre tip
            // and a later refresh without the fault removes it.
            protectState = !gateLockState.is_look_open;
            if (gateLockState.has_moto_fault) {
                showCenterTips(getString(R.string.lock_tip_open_fail));
            } else {
                cancelCenterTips();
            }
        } else {
            // 门磁有状态就直接显示
            protectState = doorState.is_guard;
        }

        // Each refresh re-enables the switch and sets it without animation to the computed state,
        // overriding whatever position the user left it in.
        dSwitchView.setSwitchEnable(true);
        dSwitchView.immeSwitch(protectState);// 设置开关状态

        setGateState();
        // Must run after protectState has been computed above, since the panel text and inner ring
        // depend on it.
        setProtectSate();// 设置设防或者关闭状态
        // 设置电量
        setGatePower(gateLockState.battary);
    }

    /**
     * 显示提示框
     */
    private void showCenterTips(String string) {
        // Only one popup exists at a time; calls while one is shown do nothing, even with a
        // different message.
        if (popupWindow == null) {
            popupWindow = new CustomPopupWindow(DoorLockControlActivity.this, string, true);
            popupWindow.showCenter();
        }
    }

    /**
     * 移除提示框
     */
    private void cancelCenterTips() {
        // The field is cleared so the next showCenterTips creates a fresh popup.
        if (popupWindow != null) {
            popupWindow.cancel();
            popupWindow = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 界面暂停，隐藏提示框
        cancelCenterTips();
    }

    /*
     * 设置设防或者撤防状态下的文字描述
     */
    private void setProtectSate() {

        StringBuilder sBuilder = new StringBuilder();
        // Text precedence: a limit fault wins; otherwise success needs both a closed door and
        // protectState true; every other combination shows the failure text.
        if (gateLockState.has_limit_fault) {
            sBuilder.append(getString(R.string.lock_brokedown));
        } else if (!gateLockState.is_door_open && protectState) {
            sBuilder.append(getString(R.string.lock_close_succ));
        } else {
            sBuilder.append(getString(R.string.lock_close_fail));
        }

        // Outer ring follows the door and inner ring follows protectState; with the door open the
        // panel gets true for both show flags regardless of the lock.
        dPanel.setOuterClosed(!gateLockState.is_door_open);
        // 门锁打开设防状态
        if (gateLockState.is_door_open) {
            dPanel.setPanelShowStatus(true, gateLockState.is_door_open);
        } else {
            dPanel.setPanelShowStatus(gateLockState.is_look_open, gateLockState.is_door_open);
        }
        dPanel.setActionStr(sBuilder.toString());
        dPanel.setInnerClosed(protectState);// 内圆
        dPanel.refreshView();
    }

    /*
     * 提示设防命令需要等待门关闭后才会执行
     */
    private void showRemind() {
        if (obj != null) {
            // The "XX" placeholder in the reminder is replaced by the door name; nothing is shown
            // while obj is null.
            String tips = getString(R.string.rf_ds_protect_remind).replaceAll("XX", getString(R.string.rf_door));
            AlertToast.showAlertCenter(DoorLockControlActivity.this, tips);
        }
    }

    /**
     * 设置模拟门描述
     * 
     * @param state 设置门锁打开或者关闭的临时状态
     */
    private void setTempState(boolean state) {
        // Shows an opening or closing message, disables the switch and blanks the status line;
        // refreshUI later re-enables the switch and setGateState refills the status.
        if (state) {
            // 锁正在打开
            dPanel.setActionStr(getString(R.string.lock_state_opening));
        } else {
            // 锁正在关闭
            dPanel.setActionStr(getString(R.string.lock_state_closing));
        }
        dSwitchView.setSwitchEnable(false);
        dPanel.setStatusStr("");// 状态显示暂时为空
        dPanel.refreshView();
    }

    /**
     * 设置门锁的状态
     */
    private void setGateState() {
        StringBuilder sBuilder = new StringBuilder();
        // Door open gives "door open | lock state"; door closed with lock open gives only the
        // lock-open text; both closed gives "door closed | lock closed".
        if (gateLockState.is_door_open) {
            sBuilder.append(getString(R.string.door_state_open));
            sBuilder.append(" | ");
            if (gateLockState.is_look_open) {
                sBuilder.append(getString(R.string.lock_state_open));
            } else {
                sBuilder.append(getString(R.string.lock_state_close));
            }
        } else {
            if (gateLockState.is_look_open) {
                sBuilder.append(getString(R.string.lock_state_open));
            } else {
                sBuilder.append(getString(R.string.door_state_close));
                sBuilder.append(" | ");
                sBuilder.append(getString(R.string.lock_state_close));
            }
        }
        dPanel.setStatusStr(sBuilder.toString());
        dPanel.refreshView();
    }

    /**
     * 设置电量信息
     */
    private void setGatePower(int power) {
        // Values above 100 hide the icon; others are used directly as the image level, e.g. 65
        // sets level 65 and text "65%".
        if (power > 100) {
            imgvPower.setVisibility(View.INVISIBLE);
            tvPower.setVisibility(View.GONE);
        } else {
            imgvPower.setVisibility(View.VISIBLE);
            imgvPower.setImageLevel(power);
            tvPower.setVisibility(View.GONE);
            tvPower.setText(String.valueOf(power) + "%");
        }
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        // The base handler runs first. Events 1, 2, 3 and 11 reload device info and pass it to
        // checkStatus; 4 asks cmdHandler for a refresh; 1275 and 1284 go to the two alarm readers;
        // 1285 starts a history query; 1286 pulls histories and rebuilds the list; 1298 shows a
        // failure toast and refreshes.
        switch (event) {
        case 1:
        case 2:
        case 3:
        case 11:
            initDevInfo();
            checkStatus(event, obj_handle, devInfo);
            break;
        case 4:
            cmdHandler.doCmdRefresh();
            break;
        case 1275:
            // 获取从设备通告消息
            alarmInfo(obj_handle);
            break;
        case 1284:
            comAlarmInfo(obj_handle);
            break;
        case 1285:
            if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
                DoorLockTabActivity.sharedHistoryQueryHelper.startQueryHistory();
            }
            break;
        case 1286:
            if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
                DoorLockTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
                refreshHistory();
            }
            break;
        case 1298:
            AlertToast.showAlert(DoorLockControlActivity.this, getString(R.string.common_fail));
            cmdHandler.doCmdRefresh();
            break;
        default:
            break;
        }
    }

    /**
     * 通用报警信息通知
     * 
     * @param slave_handle
     */
    private void comAlarmInfo(int slave_handle) {
        obj = UserManager.getObjByHandle(slave_handle, isPhoneUser);

        // Only alarms for this activity's handle reach the panel; others are logged and dropped.
        if (slave_handle == handle && obj != null) {
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;

                if (slave != null && slave.rfdev != null) {
                    RfCommAlarmInfo commInfo = slave.rfdev.cai;
                    Log.Activity.d("RfCommAlarmInfo  info.type = " + (int) commInfo.type + ",alarm info.time = " + commInfo.record_time);
                    // 异常震动时显示报警
                    if (commInfo.type == 8) {
                        String tips = String.format(getString(R.string.lock_state_unexcp_vibrance), "");
                        dPanel.setAlertStroke(true, tips);
                        dPanel.postRefreshView();
                        Log.Activity.d("RfCommAlarmInfo info tips = " + tips);
                    }
                }
            }
        } else {
            Log.Activity.d("RfCommAlarmInfo slave_handle is not right  ");
        }
    }

    /**
     * 门磁报警设备信息
     * 
     * @param slave_handle
     */
    private void alarmInfo(int slave_handle) {
        obj = UserManager.getObjByHandle(slave_handle, isPhoneUser);

        // Same handle filter as comAlarmInfo; the alarm comes from alarm_info in the device's
        // private data.
        if (slave_handle == handle && obj != null) {
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;

                if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                    // A lock's RFDoorLockInfo is an RFDoorMagnetInfo, so its alarm is read the same way.
                    RFDoorMagnetInfo doorMagnetInfo = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;

                    if (doorMagnetInfo != null) {
                        RFDoorAlarmInfo alarm = doorMagnetInfo.alarm_info;
                        if (alarm != null) {
                            Log.Activity.d("RFDoorAlarmInfo  info.type = " + (int) alarm.info_type + ",alarm info.time = " + alarm.time_stamp);
                        }
                        // 异常震动时显示报警
                        if (alarm != null && alarm.info_type == 1) {
                            String tips = String.format(getString(R.string.lock_state_unexcp_vibrance), "");
                            Log.Activity.d("RFDoorAlarmInfo device tips = " + tips);
                            dPanel.setAlertStroke(true, tips);
                            dPanel.postRefreshView();
                        }
                    }
                }

            }
        } else {
            Log.Activity.d("RFDoorAlarmInfo slave_handle is not right  ");
        }

    }
}
