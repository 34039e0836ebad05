/*
 * Static helpers that open the app's pages and small selection dialogs. Most methods pack extras,
 * usually an int "handle" plus page-specific keys, into an Intent and start a target activity, so
 * the key strings written here have to match what each target reads. Convenience overloads build a
 * Bundle from loose arguments and pass it to a Bundle overload, so both paths write the same keys.
 * Dialog helpers build a StripDialog or CustomSlidDialog whose listener dismisses it first and
 * then launches the next page or calls back. Several flows return results to the calling activity
 * through the request codes declared here, 1 and 255.
 */
package com.ixnezo.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StepNumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.AirPlugCurveActivity;
import com.galmevo.airplug.AirPlugForCarActivity;
import com.galmevo.airplug.AirPlugForCarMsgActivity;
import com.galmevo.airplug.AirPlugRankActivity;
import com.galmevo.airplug.AirPlugRcEditActivity;
import com.galmevo.airplug.AirPlugRcMatchActivity;
import com.galmevo.airplug.AirPlugShareActivity;
import com.galmevo.airplug.AirPlugSmartThermostatActivity;
import com.galmevo.airplug.AirPlugTabActivity;
import com.galmevo.airplug.AirPlugTemperSetActivity;
import com.galmevo.airplug.AirplugElecTimeSetActivity;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.DeviceWifiChangeActivity;
import com.galmevo.airplug.NewScanDevActivity;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.STBPanelActivity;
import com.galmevo.airplug.ScanAddDevAvtivity;
import com.galmevo.airplug.SmartOnOrSleepActivity;
import com.galmevo.airplug.SmartSocketConfigerTwoActivity;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.WebPageActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.WujiaListTabActivity;
import com.galmevo.common.CommSmartThermostatActivity;
import com.galmevo.common.CommTemperSetActivity;
import com.galmevo.airplug.DevInfoActivity;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.qlny.EplugQLSetDetailActivity;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.pdc.jcx.PdcJCXExceptions;
import com.galmevo.pot.qianpa.QianpaPotModeGridActivity;
import com.galmevo.pot.qianpa.QianpaPotSceneItemActivity;
import com.galmevo.rf.RFAddGroup;
import com.galmevo.rf.RFAddGroupActivity;
import com.galmevo.rf.RFGWDNewControlActivity;
import com.galmevo.rf.RFSelectActivity;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;
import com.galmevo.rf.freedompaster.FDPMatchEncodeActivity;
import com.galmevo.rf.freedompaster.FDPOnoffAdjustNextStepActivity;
import com.galmevo.rf.freedompaster.FDPOnoffAdjustStartActivity;
import com.galmevo.rf.freedompaster.FDPOrientationActivity;
import com.galmevo.rf.heating.HeatingValveTabActivity;
import com.galmevo.rf.induction.InductionTabActivity;
import com.galmevo.rf.light.RFLightControlActivity;
import com.galmevo.rf.light.RFLightTabActivity;
import com.galmevo.rf.light.RFLightTestPage;
import com.galmevo.rf.lock.DoorLockTabActivity;
import com.galmevo.rf.lock.youtai.YtLockTabActivity;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.galmevo.rf.sfswitch.SFSwitchCtrlPanelActivity;
import com.galmevo.rf.temphum.TemperHumControlActivity;
import com.galmevo.rf.watersensor.WaterSensorTab;
import com.galmevo.teapot.qianpa.TeaPotSceneEditActivity;

/**
 * Holds no instance state; apart from the two request-code constants, everything is a static
 * method that works only on its arguments and the app-wide singletons it queries.
 */
public class UIHelper
{

    /**
     * Request code used when the user picks the scan-QR entry in showAddDevDialog; the calling
     * activity's onActivityResult has to test for this value to handle the scan result.
     */
    public final static int REQEUST_CODE_SCAN_ADD_DEV      = 10086;
    /**
     * Used twice in the share-group scan flow: as the startActivityForResult request code and as
     * the "scanType" extra, so the scan page and the caller's onActivityResult both see the same
     * number.
     */
    public final static int REQEUST_CODE_SCAN_ADD_SHAREGROUP  = 10087;


    /**
     * @param activity
     * @param handle
     * @param is_from_list 未使用，始终按从设备列表进入处理
     */
    public static void showAirPlugControlPage(Activity activity, int handle, boolean is_from_list)
    {
        // The Bundle goes to the Bundle overload below, so callers of either overload deliver the
        // same "handle" and "is_from_list" keys to AirPlugTabActivity.
        Bundle b = new Bundle();
        b.putInt("handle", handle);
        b.putBoolean("is_from_list", true);
        UIHelper.showAirPlugControlPage(activity, b);
    }

    /**
     * Copies whatever keys the caller put in extra into the Intent; it adds no defaults, so a
     * caller that bypasses the int overload has to supply "handle" itself.
     */
    public static void showAirPlugControlPage(Activity activity, Bundle extra)
    {
        Intent intent = new Intent();
        intent.setClass(activity, AirPlugTabActivity.class);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    /**
     * Writes the same "handle"/"is_from_list" pair as showEPlugControlPage, but forwards the
     * caller's is_from_list value unchanged.
     */
    public static void showEPlugModInfo(Activity activity, int handle, boolean is_from_list)
    {
        Bundle b = new Bundle();
        b.putInt("handle", handle);
        b.putBoolean("is_from_list", is_from_list);
        Intent it = new Intent(activity, EplugModInfoActivity.class);
        it.putExtras(b);
        activity.startActivity(it);
    }

    public static void showEPlugControlPage(Activity activity, int handle, boolean is_from_list)
    {
        Bundle b = new Bundle();
        b.putInt("handle", handle);
        b.putBoolean("is_from_list", is_from_list);
        Intent intent = new Intent(activity, EPlugContralActivity.class);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /**
     * Uses the same "slave_*" keys as showDeviceInfoActivity, so DevInfoActivity reads one layout
     * from both; this path also marks the page as not an air plug and passes dev.is_slave as
     * "is_rf_slave", but writes no "showAllInfo".
     */
    public static void showEPlugDevInfoPage(Activity activity, DevInfo dev)
    {
        Bundle b = new Bundle();
        b.putInt("slave_handle", dev.handle);
        b.putLong("slave_sn", dev.sn);
        b.putString("slave_name", dev.getShowNickorName());
        b.putInt("slave_type", dev.sub_type);
        b.putBoolean("isAirPlug", false);
        b.putBoolean("is_rf_slave", dev.is_slave);
        Intent intent = new Intent(activity, DevInfoActivity.class);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /**
     * Converts a device Obj into a temporary DevInfo so that showEPlugDevInfoPage can be reused;
     * obj.dev_info is dereferenced, so it must be non-null as well as obj.
     */
    public static void showSlaveInfoPage(Activity activity, @NonNull Obj obj) {
        DevInfo dev = new DevInfo();
        // Marking the DevInfo as a slave makes showEPlugDevInfoPage send "is_rf_slave" true.
        dev.is_slave = true;
        dev.sn = obj.sn;
        dev.handle = obj.handle;
        // When the object has no name, the serial number is shown as text instead: sn 12345 with a
        // null or empty name gives nickname "12345".
        dev.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
        dev.sub_type = obj.dev_info.sub_type;
        UIHelper.showEPlugDevInfoPage(activity, dev);
    }

    /**
     * Puts its extras straight on the Intent rather than through a Bundle; "is_v3_list" is fixed
     * to true for every caller.
     */
    public static void showEPlugDevAboutPage(Activity activity, int handle)
    {
        Intent it = new Intent();
        it.putExtra("handle", handle);
        it.putExtra("is_v3_list", true);
        it.setClass(activity, AppAboutActivity.class);
        activity.startActivity(it);
    }

    public static void showEPlugTimerListPage(Activity activity, int handle)
    {
        Bundle b = new Bundle();
        b.putInt("handle", handle);
        Intent intent = new Intent(activity, SmartSocketTimerListActivity.class);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /**
     * "setting_action" carries the caller's action code unchanged to AirplugElecTimeSetActivity.
     */
    public static void showAirPlugElecTimeSetPage(Activity activity, int handle, int action)
    {
        Bundle b = new Bundle();
        b.putInt("handle", handle);
        b.putInt("setting_action", action);
        Intent intent = new Intent(activity, AirplugElecTimeSetActivity.class);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /**
     * The page shown depends on "set_type"; the handle travels alongside under "handle".
     */
    public static void showSystemSettingPage(Activity activity, int handle, int type)
    {
        Intent it = new Intent(activity, SystemSettingsActivity.class);
        it.putExtra("set_type", type);
        it.putExtra("handle", handle);
        activity.startActivity(it);
    }

    /**
     * Resolves the target by its fully qualified class name at run time, for callers that only
     * have the name as a string.
     */
    public static void showPage(Activity activity, String className, Bundle bundle) {

        try {
            Class clazz = Class.forName(className);
            Intent it = new Intent(activity, clazz);
            it.putExtras(bundle);
            activity.startActivity(it);
        } catch (ClassNotFoundException e) {
            // An unknown class name is only logged through the stack trace; no page opens and the
            // caller gets no error back.
            e.printStackTrace();
        }
    }

    /**
     * "set_type" picks which setting EplugQLSetDetailActivity shows for the device identified by
     * handle.
     */
    public static void showEPlugOemSetDetailPage(Activity activity, int handle, int set_type)
    {
        Bundle b = new Bundle();
        b.putInt("handle", handle);
        b.putInt("set_type", set_type);
        Intent intent = new Intent(activity, EplugQLSetDetailActivity.class);
        intent.putExtras(b);
        activity.startActivity(intent);

    }

    public static void showEPlugOemAlarmDetailPage(Activity activity, int handle)
    {
        Bundle b = new Bundle();
        b.putInt("handle", handle);
        // "show_title" is fixed to true so PdcJCXExceptions displays its own title bar when opened
        // from here.
        b.putBoolean("show_title", true);
        Intent intent = new Intent(activity, PdcJCXExceptions.class);
        intent.putExtras(b);
        activity.startActivity(intent);

    }

    public static void showResetDevWifiPage(Activity activity, int handle)
    {
        Intent intent = new Intent();
        intent.putExtra("handle", handle);
        intent.setClass(activity, DeviceWifiChangeActivity.class);
        activity.startActivity(intent);

    }

    public static void showTeaSceneEdit(Activity activity, int handle)
    {
        Intent intent = new Intent();
        intent.putExtra("handle", handle);
        intent.setClass(activity, TeaPotSceneEditActivity.class);
        activity.startActivity(intent);

    }

    /**
     * This page takes the device handle under "user_handle", not "handle", unlike most other
     * targets in this class.
     */
    public static void showSmartConfigPage(Activity activity, int handle)
    {
        Intent intent = new Intent(activity, SmartSocketConfigerTwoActivity.class);
        intent.putExtra("user_handle", handle);
        activity.startActivity(intent);
    }

    /**
     * 跳到WebView的Activity
     *
     * @param context
     */
    public static void showWebViewPage(Context context, String url, String title)
    {
        // The URL and optional title use fully qualified key strings that WebPageActivity must
        // read with the same spelling.
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("com.galmevo.activity.WebPageActivity.url", url);
        // The title extra is left out only when title is null; an empty string is still passed
        // through.
        if (title != null) {
            intent.putExtra("com.galmevo.activity.WebPageActivity.title", title);
        }
        context.startActivity(intent);
    }

    /**
     * 显示设备详情界面
     * @param activity
     * @param dev
     * @param showAllInfo true 表示显示版本等详细信息, false表示点击设备图标只显示设备的昵称、序列号的信息
     */
    public static void showDeviceInfoActivity(Activity activity, DevInfo dev, boolean showAllInfo)
    {
        // The name shown is the one DevInfo.getShowNickorName returns, so this overload and the
        // loose-argument overload deliver identical bundles.
        showDeviceInfoActivity(activity, showAllInfo, dev.getShowNickorName(), dev.handle,dev.sn,dev.sub_type);
    }

    /**
     * 跳至设备详情界面
     * @param activity
     * @param showAllInfo
     * @param name
     * @param handle
     * @param sn
     * @param sub_type
     */
    public static void showDeviceInfoActivity(Activity activity, boolean showAllInfo,
            @NonNull String name,
            int handle, long sn, int sub_type) {
        Intent it = new Intent(activity, DevInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("slave_name", name);
        bundle.putInt("slave_handle", handle);
        bundle.putLong("slave_sn", sn);
        bundle.putInt("slave_type", sub_type);
        // "showAllInfo" is the only key that sets this page apart from showEPlugDevInfoPage, which
        // writes the other four slave keys plus its own flags.
        bundle.putBoolean("showAllInfo", showAllInfo);
        it.putExtras(bundle);
        activity.startActivity(it);
    }

    /**
     * 显示添加子设备的弹窗
     *
     */
    public static void showAddDevDialog(final Activity activity, final int handle)
    {
        // The item list depends on the Config flags read below, so the click listener further down
        // identifies choices by text rather than by position.
        StripDialog dialog = new StripDialog(activity);
        String[] titles;
        // With the Wujia configuration there are exactly two items: "add new" plus one of scan QR,
        // linkage share or add plugged. Scan invite is tested first, so it wins when both scan
        // invite and linkage are enabled.
        if (Config.getInstance(activity).isWujia())
        {

            if (Config.getInstance(activity).is_support_scan_invite)
            {
                titles =
                        new String[] {activity.getString(R.string.add_new_air), activity.getString(R.string.add_scan_qr_code) };
            }
            else if (Config.getInstance(activity).is_support_linkage) {
                titles =
                        new String[] { activity.getString(R.string.add_new_air),  activity.getString(R.string.linage_qrshare_addto) };
            }
            else
            {
                titles = new String[] { activity.getString(R.string.add_new_air), activity.getString(R.string.add_pluged_air) };
            }

        }
        else
        {
            // Outside the Wujia configuration, "add new" and "add plugged" are always listed, and
            // linkage support adds the QR share entry as a third item.
            if (Config.getInstance(activity).is_support_linkage) {
                // 联机情况支持扫描联动分享
                titles = new String[]{activity.getString(R.string.add_new_air), activity.getString(R.string.add_pluged_air),activity.getString(R.string.linage_qrshare_addto)};
            } else {
                titles = new String[]{activity.getString(R.string.add_new_air), activity.getString(R.string.add_pluged_air)};
            }
        }
        dialog.setItems(titles);
        StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener()
        {
            @Override
            public void onItemClick(StripDialog dialog, String item, int witch)
            {

                // Each branch compares the clicked text with the same string resources used to
                // build titles; a click whose text matches no branch neither dismisses the dialog
                // nor starts a page.
                if (item.equals(activity.getString(R.string.add_new_air)))
                {
                    dialog.dismiss();
                    /*
                     * 这里将判断设备版本是否支持S3设备一站式配置
                     * 只有支持的用户才会进入一站式配置
                     */
                    if(Config.getInstance(activity).is_support_linkage && DevUtils.hasNewS3GwDev()) {
                        // One-stop configuration requires both linkage support and an S3 gateway
                        // reported by DevUtils.hasNewS3GwDev; it opens NewScanDevActivity through
                        // showPage(Context, Class, Bundle) with the handle, and any other case
                        // falls back to the smart-config page.
                        Bundle data = new Bundle();
                        data.putInt("handle", handle);
                        UIHelper.showPage(activity, NewScanDevActivity.class, data);
                    } else {
                        UIHelper.showSmartConfigPage(activity, handle);
                    }
                }
                else if (item.equals(activity.getString(R.string.add_pluged_air)))
                {
                    dialog.dismiss();
                    // The add-plugged page receives the handle plus "isAddAir" true through a
                    // Bundle.
                    Intent intentToAddDevice = new Intent(activity, PhoneAddDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", handle);
                    bundle.putBoolean("isAddAir", true);
                    intentToAddDevice.putExtras(bundle);
                    activity.startActivity(intentToAddDevice);
                }
                else if (item.equals(activity.getString(R.string.add_scan_qr_code)))
                {
                    dialog.dismiss();
                    Intent iToScan = new Intent(activity, ScanAddDevAvtivity.class);
                    // No extras are passed; the scan result comes back to this activity's
                    // onActivityResult under REQEUST_CODE_SCAN_ADD_DEV.
                    activity.startActivityForResult(iToScan, UIHelper.REQEUST_CODE_SCAN_ADD_DEV);
                }
                else if (item.equals(activity.getString(R.string.linage_qrshare_addto)))
                {
                    dialog.dismiss();
                    // The share-group scan opens only when LinkageManager reports the community as
                    // online and Wi-Fi is enabled; otherwise a toast built on the application
                    // context explains why nothing opened.
                    WifiConnect wifiConnect = new WifiConnect(CLibApplication.getAppContext());
                    if (LinkageManager.getInstance().isCommunityOnline()
                            && wifiConnect != null && wifiConnect.isWifiEnabled()) {

                        Intent iToScan = new Intent(activity, ScanAddDevAvtivity.class);
                        Bundle bundle = new Bundle();
                        // 由扫描页面处理逻辑
                        bundle.putInt("scanType", REQEUST_CODE_SCAN_ADD_SHAREGROUP);
                        iToScan.putExtras(bundle);
                        activity.startActivityForResult(iToScan, UIHelper.REQEUST_CODE_SCAN_ADD_SHAREGROUP);
                    } else {
                        AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_scanqr_nolink_server));
                    }
                }
            }
        };
        dialog.setOnClickListener(listener);
        dialog.show();

    }

    public static void showSmartOnOrSleepActivity(Activity activity, boolean isSmartOn)
    {
        Bundle bundle = new Bundle();
        Intent localIntent = new Intent();
        // Both branches store isSmartOn under "type", so SmartOnOrSleepActivity receives true for
        // smart-on and false otherwise.
        if (isSmartOn)
        {
            bundle.putBoolean("type", true);
        }
        else
        {
            bundle.putBoolean("type", false);
        }
        localIntent.putExtras(bundle);
        localIntent.setClass(activity, SmartOnOrSleepActivity.class);
        activity.startActivity(localIntent);
    }

    /**
     * The panel type and remote id are stored as bytes, so the edit page has to read them with
     * getByte; this overload and showRcMatchPage write the same three keys.
     */
    public static void showRcEditPage(Activity activity, byte panelType, byte rCId, int handle)
    {
        Bundle bundle = new Bundle();
        bundle.putByte("rc_id", rCId);
        bundle.putByte("panel_type", panelType);
        bundle.putInt("handle", handle);
        showRcEditPage(activity, bundle);
    }

    /**
     * Starts AirPlugRcEditActivity with the caller's bundle as is; the byte overload above is one
     * way to build it.
     */
    public static void showRcEditPage(Activity activity, Bundle extraData)
    {
        Intent intent = new Intent();
        intent.putExtras(extraData);
        intent.setClass(activity, AirPlugRcEditActivity.class);
        activity.startActivity(intent);
    }

    public static void showRcMatchPage(Activity activity, Bundle extraData)
    {
        Intent intent = new Intent();
        intent.putExtras(extraData);
        intent.setClass(activity, AirPlugRcMatchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same key layout as showRcEditPage ("rc_id", "panel_type" as bytes, "handle"), so one bundle
     * can be passed to either the edit page or the match page.
     */
    public static void showRcMatchPage(Activity activity, byte panelType, byte rCId,
            int handle)
    {
        Bundle bundle = new Bundle();
        bundle.putByte("rc_id", rCId);
        bundle.putByte("panel_type", panelType);
        bundle.putInt("handle", handle);
        showRcMatchPage(activity, bundle);
    }

    /**
     * Accepts any Context and adds no task flag, unlike showPage(Context, Class, Bundle).
     */
    public static void showSTBPanel(Context context, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.setClass(context, STBPanelActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void showSTBPanel(Context context, int handle)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        showSTBPanel(context, bundle);
    }

    public static void showSmartThermostat(Context context, Bundle bundle)
    {

        Intent intent = new Intent();
        intent.setClass(context, AirPlugSmartThermostatActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void showSmartThermostat(Context context, int handle)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        showSmartThermostat(context, bundle);

    }


	/**
	 * Lets a subclass of CommSmartThermostatActivity be opened with the same single "handle" extra
	 * that the fixed-class overloads write.
	 */
	public static void showSmartThermostat(Context context, Class<? extends CommSmartThermostatActivity> clazz, int handle) {
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		Intent intent = new Intent(context, clazz);
		intent.putExtras(bundle);
		context.startActivity(intent);

	}


    public static void showTemperCurve(Activity activity, int handle)
    {
        Intent intent = new Intent(activity, AirPlugTemperSetActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);

    }

    /**
     * Same extra as the fixed overload above, but the caller chooses the CommTemperSetActivity
     * subclass to open.
     */
    public static void showTemperCurve(Activity activity, int handle, Class<? extends CommTemperSetActivity> clazz)
    {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    /**
     * 显示滚轮弹窗
     * @param activity
     * @param wheelDialogAttach 其中关于滚轮显示的属性应该提前设置好,
     * 				在本方法中只设置title的相关属性, 以及positiveClick的事件处理
     * @param positiveClickListner
     */
    public static void showDefualtDialog(final BaseActivity activity, final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach, final View.OnClickListener positiveClickListner, String title)
    {
        // The dialog is built around the caller's wheelDialogAttach, so wheel adapters and current
        // items are whatever the caller set up before this call.
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.wheelDialog(activity, wheelDialogAttach);


        customSlidDialog.setTitle(title);

        // This variant sets only the title text color; the title background and button styling
        // keep CustomSlidDialog's defaults.
        customSlidDialog.setTitleTextColor(activity.getResources().getColor(R.color.main_blue));

        customSlidDialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the caller's listener runs, and the listener
                // receives the OK button's view; positiveClickListner is called without a null
                // check, so it must not be null.
                customSlidDialog.dismiss();
                positiveClickListner.onClick(v);
            }

        });


        customSlidDialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Cancel only dismisses; the caller is not notified.
                customSlidDialog.dismiss();
            }
        });


        customSlidDialog.show();
    }

    /**
     * 显示滚轮弹窗
     * @param activity
     * @param wheelDialogAttach 其中关于滚轮显示的属性应该提前设置好,
     * 				在本方法中只设置title的相关属性, 以及positiveClick的事件处理
     * @param positiveClickListner
     */
    public static void showWheelDialog(final BaseActivity activity,
                                       final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach,
                                       final View.OnClickListener positiveClickListner,
                                       String title)
    {
        // Same flow as showDefualtDialog but with the timer-edit color scheme; text colors are
        // resolved to color values here, while button backgrounds are passed as color resource
        // ids.
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.wheelDialog(activity, wheelDialogAttach);


        customSlidDialog.setTitle(title);
        customSlidDialog.setTitleBackgroundColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
        customSlidDialog.setTitleTextColor(activity.getResources().getColor(R.color.white));
        customSlidDialog.setTitleLineColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
        customSlidDialog.setPositiveButtonTextColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_ok_text));
        customSlidDialog.setPositiveButtonBg(R.color.timer_edit_wheel_dialog_ok_bg);
        customSlidDialog.setButtonTopLineColor(activity.getResources().getColor(R.color.dark));
        customSlidDialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                customSlidDialog.dismiss();
                // As in showDefualtDialog, positiveClickListner is called without a null check
                // after the dialog closes.
                positiveClickListner.onClick(v);
            }

        });

        customSlidDialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_cancel_text));
        customSlidDialog.setNegativeButtonBg(R.color.timer_list_item_normal);
        customSlidDialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                customSlidDialog.dismiss();
            }
        });


        customSlidDialog.show();
    }

    public static void showAirplugCurve(Activity activity, int handle)
    {
        Intent intent = new Intent(activity, AirPlugCurveActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);

    }

    public static void showAirplugRank(Activity activity, int handle)
    {
        Intent intent = new Intent(activity, AirPlugRankActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    public static void showAirplugShare(Activity activity, int handle, int rank_type)
    {
        // "rank_type" is forwarded unchanged to AirPlugShareActivity with the handle.
        Intent intent = new Intent(activity, AirPlugShareActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra("rank_type", rank_type);
        activity.startActivity(intent);
    }

    public static void showShare(Activity activity, String content, String content_title, String content_pic_url, String url, boolean callback)
    {
    }

    /**
     * Routes timer creation through the device's TimerApi. Period-capable timers first ask the
     * user for on, off or period; other timers go straight to the editor with type 0.
     */
    public static void showPeriodTimerEditPage(final Activity activity, final TimerApi timerApi, final int handle, final int id)
    {
        // A null timerApi returns without any UI.
        if (timerApi == null)
        {
            return;
        }
        if (timerApi.isPeriodTimer())
        {
            StripDialog stripDialog = new StripDialog(activity);
            // 依次 打开 关闭 周期
            String[] titles =
                    { activity.getString(R.string.appli_oper_timer_on), activity.getString(R.string.appli_oper_timer_off),
                            activity.getString(R.string.appli_aper_timer_period) };
            int[] titleColors =
                    { activity.getResources().getColor(R.color.strip_text),
                            activity.getResources().getColor(R.color.strip_text), activity.getResources().getColor(R.color.strip_text) };
            // The three items share one text color; each color entry lines up with the title at
            // the same index.
            stripDialog.setItems(titles, titleColors);
            StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener()
            {
                @Override
                public void onItemClick(StripDialog sDialog, String item, int witch)
                {
                    // Type codes sent to the editor: 1 for on, 2 for off, 3 for period; text
                    // matching no item leaves type 0 and marks the click as not handled.
                    int type = 0;
                    boolean clicked = true;
                    // The strip dialog is dismissed before the type is worked out, so it is closed
                    // even when the text matches nothing.
                    sDialog.dismiss();

                    if (item.equals(activity.getString(R.string.appli_oper_timer_on)))
                    {
                        type = 1;
                    }
                    else if (item.equals(activity.getString(R.string.appli_oper_timer_off)))
                    {
                        type = 2;
                    }
                    else if (item.equals(activity.getString(R.string.appli_aper_timer_period)))
                    {
                        type = 3;

                    }
                    else
                    {
                        clicked = false;
                    }
                    // Only SmartSocketTimerListActivity is told whether an item was chosen; other
                    // callers get no such notification.
                    if (activity instanceof SmartSocketTimerListActivity)
                    {
                        ((SmartSocketTimerListActivity)activity).setAddClicked(clicked);
                    }

                    // The editor is opened even when clicked is false, and then it receives type
                    // 0.
                    timerApi.gotoTimerEditPage(activity, handle, id, type);


                }
            };
            stripDialog.setOnClickListener(listener);
            stripDialog.show();
        }
        else
        {
            timerApi.gotoTimerEditPage(activity, handle, id, 0);
        }
    }

	/**
	 * Shortcut for the common timer list: rfSlave is false and isCommTimer true, with a
	 * caller-chosen editor class.
	 */
	public static void showCommPeriodTimerEditPage(Activity activity, int handle, int id, Class<?> timerEditClazz){
		showPeriodTimerEditPage(activity, handle, id, false, true, timerEditClazz);
	}
    /**
     *
     * @param activity
     * @param handle
     * @param id
     * @param rfSlave 空调或者子设备
     */
    public static void showPeriodTimerEditPage(final Activity activity, final int handle, final int id, final boolean rfSlave,
            final boolean isCommTimer)
    {
		// Passing null as the editor class makes the listener fall back to
		// PeriodTimerEditActivity.
		showPeriodTimerEditPage(activity, handle, id, rfSlave, isCommTimer, null);
	}

	/**
	 * Asks for on, off or period in a strip dialog and then opens the timer editor for result.
	 * Here the editor is a plain activity chosen by class rather than a TimerApi.
	 */
	public static void showPeriodTimerEditPage(final Activity activity, final int handle, final int id, final boolean rfSlave,
			final boolean isCommTimer, final Class<?> timerEditClazz) {

        StripDialog stripDialog = new StripDialog(activity);
        // 依次 打开 关闭 周期
        String[] titles =
                { activity.getString(R.string.appli_oper_timer_on), activity.getString(R.string.appli_oper_timer_off),
                        activity.getString(R.string.appli_aper_timer_period) };
        int[] titleColors =
                { activity.getResources().getColor(R.color.strip_text),
                        activity.getResources().getColor(R.color.strip_text), activity.getResources().getColor(R.color.strip_text) };
        stripDialog.setItems(titles, titleColors);
        StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener()
        {
            @Override
            public void onItemClick(StripDialog sDialog, String item, int witch)
            {
                // Uses the same type codes as the TimerApi variant: 1 on, 2 off, 3 period, and 0
                // for unmatched text.
                int type = 0;
                boolean clicked = true;
                sDialog.dismiss();

                if (item.equals(activity.getString(R.string.appli_oper_timer_on)))
                {
                    type = 1;
                }
                else if (item.equals(activity.getString(R.string.appli_oper_timer_off)))
                {
                    type = 2;
                }
                else if (item.equals(activity.getString(R.string.appli_aper_timer_period)))
                {
                    type = 3;

                }
                else
                {
                    clicked = false;
                }
                if (activity instanceof SmartSocketTimerListActivity)
                {
                    ((SmartSocketTimerListActivity)activity).setAddClicked(clicked);
                }

                // "style" carries the type code, and "com.timer.list.comm" flags the common timer
                // list; the editor reads these together with "handle", "id" and "rfSlave".
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putInt("handle", handle);
                b.putInt("id", id);
                b.putInt("style", type);
                b.putBoolean("rfSlave", rfSlave);
                b.putBoolean("com.timer.list.comm", isCommTimer);
                intent.putExtras(b);

				if (timerEditClazz != null) {
					intent.setClass(activity, timerEditClazz);
				} else {
					intent.setClass(activity, PeriodTimerEditActivity.class);
				}
                // The editor's result comes back to the calling activity under request code 255,
                // the same code showHeatingTimerEditPage uses.
                activity.startActivityForResult(intent, 255);
            }
        };
        stripDialog.setOnClickListener(listener);
        stripDialog.show();

    }

    /**
     * 暖气阀定时器
     * @param activity
     * @param handle
     * @param id
     * @param timerEditClazz
     */
	public static void showHeatingTimerEditPage(final Activity activity, final int handle, final int id, Class<?> timerEditClazz) {

		// Same on/off/period choice as showPeriodTimerEditPage, but encoded differently for the
		// heating-valve editor.
		StripDialog stripDialog = new StripDialog(activity);
		// 依次 打开 关闭 周期
		String[] titles =
				{activity.getString(R.string.appli_oper_timer_on), activity.getString(R.string.appli_oper_timer_off),
						activity.getString(R.string.appli_aper_timer_period)};
		int[] titleColors =
				{activity.getResources().getColor(R.color.strip_text),
						activity.getResources().getColor(R.color.strip_text), activity.getResources().getColor(R.color.strip_text)};
		stripDialog.setItems(titles, titleColors);
		StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog sDialog, String item, int witch) {
				int type = 0;
				boolean isOff = false;
				boolean clicked = true;
				sDialog.dismiss();

				// Off is sent as type 1 with "isOff" true rather than as type 2, so choosing on
				// gives style 1/isOff false, off gives style 1/isOff true, and period gives style
				// 3/isOff false.
				if (item.equals(activity.getString(R.string.appli_oper_timer_on))) {
					type = 1;
				} else if (item.equals(activity.getString(R.string.appli_oper_timer_off))) {
					type = 1;
					isOff = true;
				} else if (item.equals(activity.getString(R.string.appli_aper_timer_period))) {
					type = 3;

				} else {
					clicked = false;
				}
				if (activity instanceof SmartSocketTimerListActivity) {
					((SmartSocketTimerListActivity) activity).setAddClicked(clicked);
				}

				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("handle", handle);
				b.putInt("id", id);
				b.putInt("style", type);
				b.putBoolean("isOff", isOff);
				// Unlike the period-timer variant, this bundle writes neither "rfSlave" nor
				// "com.timer.list.comm".
				intent.putExtras(b);

				if (timerEditClazz != null) {
					intent.setClass(activity, timerEditClazz);
				} else {
					intent.setClass(activity, PeriodTimerEditActivity.class);
				}
				// Shares request code 255 with the period-timer editor, so onActivityResult cannot
				// tell the two apart by code alone.
				activity.startActivityForResult(intent, 255);
			}
		};
		stripDialog.setOnClickListener(listener);
		stripDialog.show();

	}

    public static void showAirPlugForCar(Context context, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.setClass(context, AirPlugForCarActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Wraps the handle in a Bundle and defers to the Bundle overload; showAirPlugForCarMsg below
     * follows the same pattern.
     */
    public static void showAirPlugForCar(Context context, int handle)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        showAirPlugForCar(context, bundle);
    }

    public static void showAirPlugForCarMsg(Context context, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.setClass(context, AirPlugForCarMsgActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void showAirPlugForCarMsg(Context context, int handle)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        showAirPlugForCarMsg(context, bundle);
    }

    /**
     * 显示模式切换引导弹窗
     * @param activity
     */
    @SuppressLint("InflateParams")
    public static void showUpgradeGuideDialog(Activity activity)
    {

        // The layout is inflated with no parent (hence the InflateParams suppression) because the
        // view is handed to the dialog as its content view, not attached to a view tree here.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.pop_tips_upgrade_guide, null, false);

        final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(activity);

        // The dialog height is set to five times the pixel value ScreenUtil.dp2px returns for
        // 56dp; at a density where 56dp is 112px, that gives 560px.
        clDialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 5);
        clDialog.setTitle(activity.getString(R.string.smart_config_mode_change));

        clDialog.setContentView(view);
        // The only dismiss handler set here is the layout's own OK button; no dialog positive or
        // negative button is configured.
        view.findViewById(R.id.btn_upgrade_guide_ok).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                clDialog.dismiss();

            }
        });

        clDialog.show();


    }

    /**
     * Looks up the light's state to choose the page, then opens it with remote id 0, key id 0 and
     * no title.
     */
    public static void showRFLightPage(BaseActivity activity, int handle)
    {
        // The lookup uses the activity's isPhoneUser flag, so the same handle can resolve
        // differently for phone users and other users.
        Obj obj = UserManager.getObjByHandle(handle,activity.isPhoneUser);
        if (obj != null && obj instanceof Slave)
        {
            Slave s = (Slave)obj;
            // Opens a page only for a Slave whose rfdev.dev_priv_data is an RFLightState;
            // lamp_type and the page style both come from that state.
            if (s.rfdev.dev_priv_data != null && s.rfdev.dev_priv_data instanceof RFLightState)
            {
                RFLightState state = (RFLightState)s.rfdev.dev_priv_data;
                showRFLightPage(activity, handle, 0, (byte)0, state.lamp_type, null, state.getPageType());
                return;
            }
        }
        // Any other case (missing object, not a slave, or no light state) only logs the handle and
        // opens nothing.
        Log.Activity.e("connot find RFLightState by handle, " + handle);
    }

    public static void showRFLightPage(Activity activity, int handle, int rmt_id, byte key_id, int lamp_type, String title,
            int pageStyle)
    {
        // The page class is chosen from pageStyle: exactly 0x10 opens the smart-switch page;
        // otherwise an odd value opens the tab page and an even value the single control page with
        // a title. For example 3 or 0x11 opens RFLightTabActivity, and 2 opens
        // RFLightControlActivity.
        Intent intent;
        if (pageStyle == 0x10)
        {
            intent = new Intent(activity, LightSmartSwitchActivity.class);
        }
        else if((pageStyle & 1) == 1) {
            intent = new Intent(activity, RFLightTabActivity.class);
        }
        else
        {
            intent = new Intent(activity, RFLightControlActivity.class);
            intent.putExtra("ShowTitle", true);
        }
        intent.putExtra("handle", handle);
        intent.putExtra("remote_control_id", rmt_id);
        // key_id is written as a byte extra, so the target has to read it with getByteExtra.
        intent.putExtra("key_id", key_id);
        intent.putExtra("lamp_type", lamp_type);
        // The title is left out when null or empty, so the target falls back to whatever default
        // title it uses.
        if (!TextUtils.isEmpty(title))
        {
            intent.putExtra("title", title);
        }
        intent.putExtra("light_page_stytle", pageStyle);
        activity.startActivity(intent);
    }


    /**
     * Uses the same pageStyle routing as showRFLightPage, but targets a group: remote and key ids
     * are fixed at 0, "group_id" identifies the group, and no lamp type or title is passed.
     */
    public static void showRFLightGroupPage(Activity activity, int handle, int groupId, int pageStyle) {
        Intent intent;
        if (pageStyle == 0x10){
            intent = new Intent(activity, LightSmartSwitchActivity.class);
        }
        else if((pageStyle & 1) == 1) {
            intent = new Intent(activity, RFLightTabActivity.class);
        }
        else {
            intent = new Intent(activity, RFLightControlActivity.class);
            intent.putExtra("ShowTitle", true);
        }
        intent.putExtra("handle", handle);
        intent.putExtra("remote_control_id", 0);
        intent.putExtra("key_id", 0);
        intent.putExtra("light_page_stytle", pageStyle);
        intent.putExtra("group_id", groupId);
        activity.startActivity(intent);
    }
    /**
     * Always opens RFLightTestPage with "ShowTitle" true; pageStyle is passed along but does not
     * choose the page here.
     */
    public static void showRFLightTestPage(Activity activity, int handle, int rmt_id, byte key_id, int lamp_type, String title,
                                           int pageStyle)
    {
        Intent intent = new Intent(activity, RFLightTestPage.class);
        intent.putExtra("ShowTitle", true);
        intent.putExtra("handle", handle);
        intent.putExtra("remote_control_id", rmt_id);
        intent.putExtra("key_id", key_id);
        intent.putExtra("lamp_type", lamp_type);
        if (!TextUtils.isEmpty(title))
        {
            intent.putExtra("title", title);
        }
        intent.putExtra("light_page_stytle", pageStyle);
        activity.startActivity(intent);
    }

    /** 显示水浸传感器界面 */
    public static void showRFWaterSensorPage(Activity activity, int handle, boolean showHistoryPage)
    {
        // "is_show_history" lets the caller open the water-sensor tabs on the history view.
        Intent intent = new Intent(activity, WaterSensorTab.class);
        intent.putExtra("is_show_history", showHistoryPage);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    /**
     * The door-lock tab page and the other Bundle-only control pages below copy the caller's
     * extras as is, so the caller must supply "handle" and any other keys the target needs.
     */
    public static void showGatelockControlPage(Activity activity, Bundle extra) {
        // 跳到相应页面
        Intent intent = new Intent();
        intent.setClass(activity, DoorLockTabActivity.class);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    public static void showRFGWDControlPage(Activity activity, Bundle extra) {
        // 跳到相应页面
        Intent intent = new Intent();
        intent.setClass(activity, RFGWDNewControlActivity.class);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    /**
     * "mode" is passed through unchanged with the handle.
     */
    public static void showQPPModeGridPage(Activity activity, int handle, int mode){
        Bundle b = new Bundle();
        b.putInt("handle", handle);
        b.putInt("mode", mode);
        Intent intent = new Intent(activity, QianpaPotModeGridActivity.class);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /**
     * Opens one scene of the given mode; "scene_id" is passed through unchanged.
     */
    public static void showQPPSceneItemPage(Activity activity, int handle, int mode, int scene_id) {
        Bundle b = new Bundle();
        b.putInt("handle", handle);
        b.putInt("mode", mode);
        b.putInt("scene_id", scene_id);
        Intent intent = new Intent(activity, QianpaPotSceneItemActivity.class);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /**
     * 新建/编辑群组界面
     * @param activity
     * @param handle
     */
    public static void showEditGroupPage(Activity activity, int handle) {
        // rfCnt counts the RF gateways the user can choose from: handle 0 counts every RF device
        // known to UserManager, any other handle asks CLib for the RF devices under that handle.
        int rfCnt;
        if (handle == 0) {
            rfCnt = UserManager.sharedUserManager().getAllRFDevInfo().size();
        } else {
            rfCnt = CLib.getAllRFDevInfo(handle).size();
        }

        // With two or more gateways the user picks one on RFSelectActivity, which receives the
        // original handle. With exactly one, group editing opens directly for that gateway.
        if (rfCnt > 1) {
            // 多个RF/WF网关用户控制
            showRFSelectPage(activity, handle);
        } else if (rfCnt == 1) {
            // 只有一个RF/WF网关的情况, 默认选用该网关
            RFAddGroup rfAddGroup;
            // The list is fetched again rather than reused, and get(0) takes the single gateway's
            // handle; the byte 0 second argument is passed to every new RFAddGroup built here.
            if (handle == 0) {
                rfAddGroup = new RFAddGroup(UserManager.sharedUserManager().getAllRFDevInfo().get(0).handle, (byte)0);
            } else {
                rfAddGroup = new RFAddGroup(CLib.getAllRFDevInfo(handle).get(0).handle, (byte)0);
            }

            showAddGroupPage(activity, rfAddGroup);
        } else {
            // 没有网关
            AlertToast.showAlert(activity, activity.getString(R.string.no_rfgw_type_dev));
        }
    }

    /**
     * 选择编辑群组的网关页面
     * @param activity
     */
    public static void showRFSelectPage(Activity activity, int handle) {
        // The select page receives the same handle showEditGroupPage got, including 0 for the
        // all-devices case.
        Intent intent = new Intent();
        intent.setClass(activity, RFSelectActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("handle", handle);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * 编辑群组的页面
     * @param activity
     * @param rfAddGroup 编辑群组所需参数
     */
    public static void showAddGroupPage(Activity activity, RFAddGroup rfAddGroup) {
        Intent intent = new Intent();
        intent.setClass(activity, RFAddGroupActivity.class);
        // RFAddGroup travels as a single object extra, which the Intent API only accepts for
        // Parcelable or Serializable values.
        intent.putExtra("rfAddGroup", rfAddGroup);
        activity.startActivity(intent);
    }

    /**
     * 返回到启动界面
     * @param context
     */
    public static void showSplashPage(Context context) {

        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);
        // NEW_TASK lets a non-Activity context start the splash, and EXCLUDE_FROM_RECENTS keeps
        // that task out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
        // 退出应用
        ActivityManagement.getInstance().finishAllActivity();
    }

    /**
     * 返回物家首页
     * @param activity
     * @param handle 物家用户handle
     */
    public static void showWujiaListPage(Context activity, int handle, boolean isPhoneUser){
        // Users who are not phone users in a linkage-enabled configuration go to
        // LinkageTabActivity with an empty bundle; everyone else goes to a Wujia list page that
        // receives the handle.
        if(Config.getInstance(CLibApplication.getAppContext()).is_support_linkage && !isPhoneUser) {
            showPage(activity, LinkageTabActivity.class, new Bundle());
        } else {
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            // Group support chooses the tabbed list, which adds the group view; without it the
            // plain list opens.
            if (Config.getInstance(activity).is_support_group) {
                // 显示群组功能
                intent.setClass(activity, WujiaListTabActivity.class);
            } else {
                intent.setClass(activity, WujiaListActivity.class);
            }

            extras.putInt("handle", handle);
            intent.putExtras(extras);
            // A Context that is not an Activity needs NEW_TASK to start an activity.
            if (!(activity instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        }
        // Runs on both branches after the start request, so the activities tracked by
        // ActivityManagement are finished once the list or linkage page has been requested.
        ActivityManagement.getInstance().finishAllActivity();
    }

    /** 显示门磁控制界面 */
    public static void showMagneticControlPage(Activity activity, Bundle extra) {
        // 跳到相应页面
        Intent intent = new Intent();
        intent.setClass(activity, MagneticTabActivity.class);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    public static void showInductionControlPage(Activity activity, Bundle extra) {
        // 跳到相应页面
        Intent intent = new Intent();
        intent.setClass(activity, InductionTabActivity.class);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    public static void showTemperHumControlPage(Activity activity, Bundle extra) {
        // 跳到相应页面
        Intent intent = new Intent();
        intent.setClass(activity, TemperHumControlActivity.class);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    /**
     * Generic launcher used by the add-device and list flows above; it copies the caller's extras
     * and adds NEW_TASK when the context is not an Activity, so it also works from an application
     * context.
     */
    public static void showPage(Context activity, Class<?> toCls, Bundle extra){
        Intent intent = new Intent();
        intent.setClass(activity, toCls);
        intent.putExtras(extra);
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * 显示单火线开关控制界面
     * @param activity
     */
    public static void showDHXSwitchControlPage(Activity activity, int slave_handle) {
        Intent intent = new Intent(activity, SFSwitchCtrlPanelActivity.class);
        // The slave handle is sent under the plain "handle" key.
        intent.putExtra("handle", slave_handle);

        activity.startActivity(intent);
    }

    public static void showYtlockControlPage(Activity activity, Bundle extra) {
        Intent intent = new Intent();
        intent.setClass(activity, YtLockTabActivity.class);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    public static void showHeatingControlPage(Activity activity, Bundle extra) {
        Intent intent = new Intent();
        intent.setClass(activity, HeatingValveTabActivity.class);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    /**
     * 进入编码匹配页面
     * @param activity
     */
    public static void showFDPEncodeMatchPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, FDPMatchEncodeActivity.class);
        // The bundle is optional here; a null bundle opens the page with no extras.
        if (bundle!= null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the common timer list for a device; showRFTimerPage writes the same keys and adds
     * "isCommRFTimer" for RF devices.
     */
    public static void showTimerPage(Activity activity, int handle) {
        Intent intentToTimer = new Intent(activity, SmartSocketTimerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putBoolean("com.timer.list.comm", true);
        intentToTimer.putExtras(bundle);
        activity.startActivity(intentToTimer);
    }

    public static void showRFTimerPage(Activity activity, int handle) {
        Intent intentToTimer = new Intent(activity, SmartSocketTimerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putBoolean("isCommRFTimer", true);
        bundle.putBoolean("com.timer.list.comm", true);
        intentToTimer.putExtras(bundle);
        activity.startActivity(intentToTimer);
    }

    /**
     * 安装校准界面
     * @param activity
     * @param handle
     */
    public static void showRFWukongStartAdjustActivity(Activity activity, int handle) {
        Intent intent = new Intent(activity, FDPOnoffAdjustStartActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    public static void showRFWukongNextAdjustActivity(Activity activity, int handle) {
        Intent intent = new Intent(activity, FDPOnoffAdjustNextStepActivity.class);
        intent.putExtra("handle", handle);
        // Started for result under request code 1, unlike the start and orientation steps, which
        // are plain starts.
        activity.startActivityForResult(intent, 1);
    }

    public static void showRFWukongOrientAdjustActivity(Activity activity, int handle) {
        Intent intent = new Intent(activity, FDPOrientationActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    /**
     * 弹出滚轮，选择锁关定时时长
     * @param context 上下文
     * @param selectedValue 当前选中的值（单位：分钟）
     * @param listener 时间被选中时的回调接口
     */
    public static void showLockAlertTimerSelectDialog(final BaseActivity context,
                                                      int selectedValue,
                                                      final OnTimeSelectedListener listener) {
        // The dialog works in minutes: wheel item i stands for 5 + 5*i, matching the 5, 60, 5
        // arguments given to the adapter below.
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(context, null);
        Resources res = context.getResources();
        final String title = res.getString(R.string.lock_alert_time_setting_title);
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(new StepNumericWheelAdapter(5, 60, 5, "%d"));
        wheelDialogAttach.wheel1.setLabel("  " + context.getString(R.string.lock_alert_time_label));
        // Values outside 5..60 fall back to 5, so 0 or 90 selects the first item.
        if (selectedValue < 5 || selectedValue > 60)
            selectedValue = 5;
        // Integer division rounds in-range values down to a step: 17 gives 17/5 - 1 = 2, the
        // 15-minute item, and 60 gives 11, the last item.
        int curIndex = selectedValue / 5 - 1;
        wheelDialogAttach.wheel1.setCurrentItem(curIndex);
        wheelDialogAttach.setBackgroundColor(res.getColor(R.color.white));
        wheelDialogAttach.setFillFull(context);

        final CustomSlidDialog customSlidDialog = CustomSlidDialog.wheelDialog(context, wheelDialogAttach);
        customSlidDialog.setTitle(title);
        customSlidDialog.setTitleBackgroundColor(res.getColor(R.color.lock_alert_time_setting_title_bg));
        customSlidDialog.setTitleTextColor(res.getColor(R.color.lock_alert_time_setting_title));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.lock_alert_time_setting_title_line));

        customSlidDialog.setPositiveButtonTextColor(res.getColor(R.color.lock_alert_time_setting_n_btn_txt));
        customSlidDialog.setButtonTopLineColor(res.getColor(R.color.lock_alert_time_setting_title_line));
        customSlidDialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                // Converts the wheel index back to minutes: index 2 gives 2*5 + 5 = 15. The dialog
                // is dismissed first, and a null listener is allowed, in which case the choice is
                // dropped.
                int minute = wheelDialogAttach.wheel1.getCurrentItems() * 5 + 5;
                if (listener != null)
                    listener.onTimeSelected(minute);
            }
        });

        customSlidDialog.setNegativeButtonTextColor(res.getColor(R.color.lock_alert_time_setting_n_btn_txt));
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
            }
        });

        customSlidDialog.show();
    }

    /**
     * 门锁SOS报警推送时间设置弹窗
     * @param context
     * @param selectedValue
     * @param listener
     */
    public static void showSosAlertTimerSelectDialog(final BaseActivity context, int selectedValue,
            final OnTimeSelectedListener listener) {
        // Same wheel flow as the lock dialog, but in seconds with a step of 10: item i stands for
        // 10 + 10*i, matching the 10, 60, 10 adapter.
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(context, null);
        Resources res = context.getResources();
        final String title = res.getString(R.string.sos_alarm_push_period);
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(new StepNumericWheelAdapter(10, 60, 10, "%d"));
        wheelDialogAttach.wheel1.setLabel("  " + context.getString(R.string.ele_units_second));
        // Values outside 10..60 fall back to 10; inside the range, 35 gives 35/10 - 1 = 2, the
        // 30-second item.
        if (selectedValue < 10 || selectedValue > 60)
            selectedValue = 10;
        int curIndex = selectedValue / 10 - 1;
        wheelDialogAttach.wheel1.setCurrentItem(curIndex);
        wheelDialogAttach.setBackgroundColor(res.getColor(R.color.white));
        wheelDialogAttach.setFillFull(context);

        final CustomSlidDialog customSlidDialog = CustomSlidDialog.wheelDialog(context, wheelDialogAttach);
        customSlidDialog.setTitle(title);
        customSlidDialog.setTitleBackgroundColor(res.getColor(R.color.lock_alert_time_setting_title_bg));
        customSlidDialog.setTitleTextColor(res.getColor(R.color.lock_alert_time_setting_title));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.lock_alert_time_setting_title_line));

        customSlidDialog.setPositiveButtonTextColor(res.getColor(R.color.lock_alert_time_setting_n_btn_txt));
        customSlidDialog.setButtonTopLineColor(res.getColor(R.color.lock_alert_time_setting_title_line));
        customSlidDialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                // Index 2 maps back to 2*10 + 10 = 30 seconds; as in the lock dialog, a null
                // listener just means the selection is discarded.
                int sec = wheelDialogAttach.wheel1.getCurrentItems() * 10 + 10;
                if (listener != null)
                    listener.onTimeSelected(sec);
            }
        });

        customSlidDialog.setNegativeButtonTextColor(res.getColor(R.color.lock_alert_time_setting_n_btn_txt));
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
            }
        });

        customSlidDialog.show();
    }

    /**
     * Callback for the two wheel dialogs above; value is in minutes from
     * showLockAlertTimerSelectDialog and in seconds from showSosAlertTimerSelectDialog, and it is
     * delivered after the dialog has been dismissed.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(int value);
    }
}
