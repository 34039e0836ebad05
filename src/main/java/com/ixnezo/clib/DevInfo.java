/*
 * Holds the client-side state of one device and the helpers that read it: flags, names, types, and
 * an objs array whose slave entries sit in the window from idx_slave to idx_slave + num_slave.
 * Static helpers find a device through CLib or a UserInfo and then work on that array. Instance
 * helpers search the array, rebuild it (filterSlave, ReplaceSlave), or wrap the device or one
 * slave in virtual DevInfo and UserInfo objects that copy handle, sn, type and login state. Many
 * checks also read process-wide switches from Config, and the RF gateway test asks the device-type
 * registry in ShareData. getUUID stands apart: it reads or creates an identifier file.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalSlaveInfoUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyCrypt;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;

public class DevInfo {
    public static final long CHECK_STATU_STABLE_SPACE = 5000;
    /**
     * Values of login_type; only LT_UNBIND is tested in this class, in checkLoginType.
     */
    public static int LT_NORMAL = 1;
    public static int LT_BIND = 2;
    public static int LT_UNBIND = 3;

    public static int NT_SERVER = 1;
    public static int NT_DEVICE = 2;
    public static int NT_DEVICE_OFFLINE = 3;

    public static int DR_MODE_SLAVE = 0;
    public static int DR_MODE_MASTER = 1;
    public static int DR_MODE_INDPD = 2;

    public DevInfo() {
    }

    /**
     * Copies only the login, error, handle and slave-window fields, and every other field keeps
     * its default. objs is the same array reference as the source, so edits to its entries are
     * seen by both instances.
     */
    public DevInfo(DevInfo dev) {
        is_online = dev.is_online;
        is_login = dev.is_login;
        last_err = dev.last_err;
        handle = dev.handle;
        num_objs = dev.num_objs;
        num_slave = dev.num_slave;
        idx_slave = dev.idx_slave;
        objs = dev.objs;
        com_udp_info = dev.com_udp_info;
    }

    //静态
    public static boolean checkLoginType(int handle, Activity activity, Context cont) {
        // Starts true, so a handle with no device, or any login type other than LT_UNBIND, returns
        // true; only the unbind case returns false, after showing the dialog.
        boolean needReturn = true;
        DevInfo dev = CLib.DevLookup(handle);
        if (null == dev) {
            return needReturn;
        }
        //解绑状态下，提示无权限
        if (dev.login_type == LT_UNBIND) {
            new CustomDialog(activity).setMessage(cont.getString(R.string.bind_phone_authority_tip))
                    .setTitle(cont.getString(R.string.common_prompt)).setCancelable(true)
                    .setPositiveButton(cont.getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            needReturn = false;
        }

        return needReturn;
    }

    // 获取本机唯一标识，优先读取已保存的文件，没有时生成并保存
    public static String getUUID(Context cont) {
        // The copy in the app's files directory is checked first. The external-storage copy and
        // the generated value are used only when it is missing, and both of those paths end by
        // writing the internal file, so later calls take the first branch.
        File uuidFile = new File(cont.getFilesDir().getPath(), "ihome_p_uuid.txt");
        String uuid = "";
        try {
            if (uuidFile.exists()) {
                FileInputStream fis = new FileInputStream(uuidFile);
                byte[] buf = new byte[fis.available()];
                try {
                    fis.read(buf);
                } finally {
                    fis.close();
                }
                uuid = new String(buf, "utf-8");
            } else {
                // 外部存储中存在文件时，读取后删除
                File externalFile = new File(Environment.getExternalStorageDirectory(), "ihome_p_uuid.txt");
                if (externalFile.exists()) {
                    FileInputStream fis = new FileInputStream(externalFile);
                    byte[] buf = new byte[fis.available()];
                    try {
                        fis.read(buf);
                    } finally {
                        fis.close();
                    }
                    uuid = new String(buf, "utf-8");
                    // Deleted after reading, so afterwards the identifier lives only in the
                    // internal file written below.
                    externalFile.delete();
                } else {
                    TelephonyManager tm = (TelephonyManager) cont.getSystemService("phone");
                    // String concatenation turns a null result into the text "null", so the hash
                    // and UUID steps below always get a string.
                    String tmDevice = "" + tm.getDeviceId();
                    String tmSerial = "" + tm.getSimSerialNumber();
                    byte[] deviceIdBytes = tmDevice.getBytes("UTF-8");
                    String androidId = "" + MyCrypt.encodeByMd5(deviceIdBytes, deviceIdBytes.length);
                    // The most significant 64 bits come from the hash of the MD5 text, widened to
                    // long. The least significant bits place the device-id hash in the upper 32
                    // bits and OR in the serial-number hash.
                    uuid = new UUID(androidId.hashCode(), (long) tmDevice.hashCode() << 32 | tmSerial.hashCode())
                            .toString();
                }
                uuidFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(uuidFile);
                try {
                    fos.write(uuid.getBytes("utf-8"));
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return uuid;
    }

    // 子设备中是否有支持红外的
    public static boolean SlaveSupportIR(DevInfo dev) {
        if (dev != null) {
            // Slave entries occupy objs[idx_slave] through objs[idx_slave + num_slave - 1]. With
            // idx_slave 1 and num_slave 3 this checks indices 1, 2 and 3, and each entry there is
            // cast to Slave.
            for (int i = dev.idx_slave; i < dev.idx_slave + dev.num_slave; i++) {
                Slave slave = (Slave) dev.objs[i];
                if (slave.has_ir) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean DevAllowAddEq(DevInfo dev) {
        // Unlike SlaveSupportIR, dev must be non-null here because has_ir is read first; any one
        // capability, including an IR-capable slave, is enough.
        return dev.has_ir || SlaveSupportIR(dev) || dev.has_rf || dev.has_eq_add_by_json || dev.has_alarm;
    }

    public long sn = 0;
    public boolean is_login = false;
    public boolean is_online = false;
    public int ext_type;
    public int sub_type;
    public int login_type;
    public int last_err;
    public String name;
    public String password;
    public int handle;
    public String nickname;
    public boolean can_bind_phone;
    public boolean has_area;
    public Area[] areas;
    public Scene[] scenes;
    public int num_objs;
    public int net_type;
    public int num_slave;
    public int idx_slave;
    public int main_type;
    public boolean has_rf;
    public boolean has_db_rf;
    public boolean has_eq_gencode; /*表示这设备支持编码输入生成码库*/
    public boolean has_eq_add_by_json; /*表示这设备支持发送有效格式json串到设备学习通用码*/
    public boolean has_ir;
    public boolean has_green_net = false;
    public boolean has_belter = false;
    public String vendor_id;
    public String vendor_url;
    public int rmt_id;

    /**
     * 是否有告警功能
     */
    public boolean has_alarm;
    /**
     * 是否告警开关功能
     */
    public boolean has_alarm_swich;

    public boolean has_scene;
    /**
     * 是否有场景功能联动告警
     */
    public boolean has_scene_linkage_alarm;
    /**
     * 是否有场景校时功能
     */
    public boolean has_scene_timer;
    public int num_alarm_conf_phone;
    public String[] phone_list;
    public int idx_usb_video;
    public int num_usb_video;
    public boolean has_recv_flag_pkt; // 是否收到 flag 包
    public boolean dev_ver_is_valid; // 是否有效查询到版本
    public boolean dev_ver_is_too_low; // 是否从报文中知道版本号太低
    public boolean is_support_la; // 是否支持局域网联动
    public PhoneHandleDevUpgrade upInfo;
    /**
     * Holds slaves and other objects together. Most scans stop at num_objs or stay in the slave
     * window, though bindAllSlave, getUnbindObjs and isExistOnlineSlave walk the whole array.
     */
    public Obj[] objs;

    /**
     * Set on virtual devices built from an RF slave, where main_handle then holds the handle of
     * the slave's owning device.
     */
    public boolean is_slave;
    public int main_handle;
    public AirPlug airPlug;
    public byte group_id;

    public int lan_dev_subtype;

    public IaAircondition aircondition;
    public IaWaterHeater waterHeater;
    public IaAirCleaner aircleaner;
    public IaWaterHeaterA9 waterHeaterA9;
    public IaAirHeater airHeater;
    public IaAirHeaterYcyt airHeaterYcyt;
    public IaBathHeaterAupu bathHeaterAupu;
    public IaElectricfan eletricFan;
    public LinkageLanInfo la_info; // 联动局域网信息，仅 Config.getInstance().is_support_linkage == true 时有效
    public long onlineStatuChangeTime; // 统计上线时间相关信息
    public int obj_status;
    public EPlug eplug;
    public RFSlaveUpgrade rfSlaveUpgrade;
    public int unreadLogs;
    public CommUdpInfo com_udp_info;

    public int idx_equipment;
    public int num_equipment;
    public IfInfo ifInfo;

    /**
     * Sub-type 30 counts as a slave only when the RF gateway registry does not claim this sub_type
     * and ext_type pair.
     */
    public boolean isSlave() {
        return sub_type == 30 && !isRFGwDev();
    }

    /**
     * Maps a type code to the drawable used for a device. Code 0 uses the device_007 image, 21 and
     * 22 share the plug image, and unlisted codes get device_unknown.
     */
    public static int getDevImg(int dev_type) {
        int ret;

        switch (dev_type) {
            case 8:
                ret = R.drawable.device_008;
                break;
            case 3:
                ret = R.drawable.device_003;
                break;
            case 1:
                ret = R.drawable.device_001e;
                break;
            case 6:
                ret = R.drawable.device_006;
                break;
            case 0:
                ret = R.drawable.device_007;
                break;
            case 9:
                ret = R.drawable.device_807;
                break;
            case 16:
                ret = R.drawable.device_808;
                break;
            case 21:
            case 22:
                ret = R.drawable.dev_eplug;
                break;
            case 48:
                ret = R.drawable.dev_ia_airconditioner;
                break;
            case 49:
                ret = R.drawable.dev_ia_waterheater;
                break;
            case 50:
                ret = R.drawable.dev_ia_heater;
                break;
            case 51:
                ret = R.drawable.dev_ia_aircleaner;
                break;
            case 52:
                ret = R.drawable.dev_ia_fan;
                break;
            default:
                ret = R.drawable.device_unknown;
                break;
        }
        return ret;
    }

    /**
     * Same codes as getDevImg, but the first six use _line variants and the rest reuse the normal
     * images; codes without a case fall back to device_unknown.
     */
    public static int getDevImgLine(int dev_type) {
        int ret;

        switch (dev_type) {
            case 8:
                ret = R.drawable.device_008_line;
                break;
            case 3:
                ret = R.drawable.device_003_line;
                break;
            case 1:
                ret = R.drawable.device_001e_line;
                break;
            case 6:
                ret = R.drawable.device_006_line;
                break;
            case 0:
                ret = R.drawable.device_007_line;
                break;
            case 9:
                ret = R.drawable.device_807_line;
                break;
            case 16:
                ret = R.drawable.device_808;
                break;
            case 48:
                ret = R.drawable.dev_ia_airconditioner;
                break;
            case 49:
                ret = R.drawable.dev_ia_waterheater;
                break;
            case 50:
                ret = R.drawable.dev_ia_heater;
                break;
            case 51:
                ret = R.drawable.dev_ia_aircleaner;
                break;
            case 52:
                ret = R.drawable.dev_ia_fan;
                break;
            default:
                ret = R.drawable.device_unknown;
                break;
        }
        return ret;
    }

    //获取显示的名称
    public String getShowNickorName() {
        // Falls back to name, not to the formatted serial that getShowName uses; a null nickname
        // and an empty one both count as unset.
        String show_name = name;
        if (nickname != null && !nickname.equals(""))
            show_name = nickname;
        return show_name;
    }

    public boolean isRouteHoset() {
        return sub_type == 6
                || sub_type == 0
                || sub_type == 9;
    }

    public boolean isEplug() {
        return sub_type == 21 || sub_type == 22;
    }

    /**
     * Reports a difference when exactly one nickname is empty, or when both are set and differ;
     * otherwise isDiffType decides. For example, nicknames "A" and "A" with sub_type 16 versus 21
     * give true, and two empty nicknames with equal types give false.
     */
    public boolean isDiffSqlDevInfo(@NonNull DevInfo info) {
        // 昵称不一样
        return TextUtils.isEmpty(nickname) ?
                (TextUtils.isEmpty(info.nickname) ? isDiffType(info.sub_type, info.ext_type) : true) :
                (TextUtils.isEmpty(info.nickname) ? true : (!nickname.equals(info.nickname) ? true : isDiffType(info.sub_type, info.ext_type)));
    }

    public boolean isDiffType(int sub_type, int ext_type) {
        return this.sub_type != sub_type || this.ext_type != ext_type;
    }

    public String getShowName() {
        String name;
        if (nickname != null && !nickname.isEmpty()) {
            name = nickname;
        } else {
            // MyUtils formats the serial for display when no nickname is set.
            name = MyUtils.formatSnShow(sn);
        }
        return name;
    }

    // 成员设备展示用名称
    public String getGroupDevShowShortName() {
        DevInfo master = null;
        // objs[0] is read as the master's back-pointer, so a non-null objs must have at least one
        // entry. Its dev_info may be null, and then this device's own serial is shown.
        if (null != objs)
            master = objs[0].dev_info;
        String showName;
        if (null == master) {
            showName = MyUtils.FormatSnLastSet(sn);
        } else {
            showName = TextUtils.isEmpty(master.nickname) ? MyUtils.FormatSnLastSet(master.sn) : master.nickname;
        }
        return showName;
    }

    // 第一个对象是类型为 55 或 3 的子设备时返回其句柄，否则返回 0
    public static int getSlavehandle1FromDev(DevInfo dev) {
        int slaveHandle = 0;
        // Only an object of type 1 is cast to Slave; the next condition then limits it to dev_type
        // 55 or 3.
        if (dev != null && dev.objs != null && dev.objs[0] != null && dev.objs[0].type == 1) {
            Slave camera = (Slave) dev.objs[0];
            if (camera.dev_type == 55 || camera.dev_type == 3) {
                slaveHandle = camera.handle;
            }
        }
        return slaveHandle;
    }

    /**
     * Uses only the type argument, not this device's own fields; any code not listed keeps the
     * unknown-type string set above.
     */
    public String getDevtypeName(Context context, int type) {
        String str = context.getString(R.string.slave_unkown_type);
        switch (type) {
            case 0:
                str = context.getString(R.string.slave_007);
                break;
            case 1:
                str = context.getString(R.string.slave_001);
                break;
            case 3:
                str = context.getString(R.string.slave_003);
                break;
            case 6:
                str = context.getString(R.string.slave_006);
                break;
            case 8:
                str = context.getString(R.string.slave_008);
                break;
            case 9:
                str = context.getString(R.string.slave_807);
                break;
            case 10:
                str = context.getString(R.string.fansbox);
                break;
            case 16:
                str = context.getString(R.string.slave_808);
                break;
            case 21:
            case 22:
                str = context.getString(R.string.slave_101);
                break;
            case 4096:
                str = context.getString(R.string.slave_lan_scan);
                break;
            case 12288:
                str = context.getString(R.string.slave_ia);
                break;
            default:
                break;
        }
        return str;
    }

    public boolean isUpgradeRead() {
        // Needs login, online state and upgrade info whose current status is READY.
        return is_login && is_online && upInfo != null && upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.READY;
    }

    // 为带遥控器的空调插座构建虚拟用户
    public UserInfo buildAirPlugRcVirtualUserInfo() {
        UserInfo user = null;
        // Returns null unless the panel switch in Config is on and the device is sub_type 16 with
        // ext_type 7.
        if (Config.IS_SUPPORT_WUKONG_PANEL && (sub_type == 16 && ext_type == 7)) {
            user = new UserInfo();
            user.is_login = is_login;
            user.UserHandle = handle;
            if (airPlug != null && airPlug.priv_rc != null && !TextUtils.isEmpty(airPlug.priv_rc.name)) {
                user.username = airPlug.priv_rc.name;
                user.local_nickname = airPlug.priv_rc.name;
            } else {
                user.username = "";
                user.local_nickname = user.username;
            }
            // The nested device comes from buildAirPlugRcVirtualDevInfo, which applies the same
            // condition, so it is never null here.
            user.dev = new DevInfo[]{buildAirPlugRcVirtualDevInfo()};
        }
        return user;
    }

    public DevInfo buildAirPlugRcVirtualDevInfo() {
        DevInfo dev = null;
        if (Config.IS_SUPPORT_WUKONG_PANEL && (sub_type == 16 && ext_type == 7)) {
            dev = new DevInfo();
            dev.is_login = is_login;
            dev.is_online = is_online;
            dev.last_err = last_err;
            // The virtual device is reported as sub_type 152, ext_type 1, while keeping the real
            // handle and serial number.
            dev.sub_type = 152;
            dev.ext_type = 1;
            dev.handle = handle;
            dev.name = "";
            dev.sn = sn;
            if (airPlug != null) {
                if (airPlug.priv_rc != null && !TextUtils.isEmpty(airPlug.priv_rc.name)) {
                    dev.nickname = airPlug.priv_rc.name;
                } else {
                    dev.nickname = "";
                }
                // The virtual device holds the same AirPlug object as this one.
                dev.airPlug = airPlug;
            } else {
                dev.nickname = "";
            }
        }
        return dev;
    }

    /**
     * 更新ReplaceSlave的实体
     */
    public void ReplaceSlave(Slave newSlave) {
        if (null != objs && null != newSlave && num_slave > 0) {
            // There is no break, so every slave entry with the matching handle is replaced by the
            // same newSlave object.
            for (int i = idx_slave; i < (idx_slave + num_slave); i++) {
                if (objs[i].handle == newSlave.handle) {
                    // The back-pointer is set and RF light data is moved from the old entry before
                    // the array slot is overwritten; after the assignment the old Slave is no
                    // longer reachable from here.
                    newSlave.dev_info = this;
                    // 替换前要替换后的信息
                    RFDevGwInfo.replaceRfLightInfo((Slave) objs[i], newSlave);
                    objs[i] = newSlave;
                }
            }
        }
    }

    //查找子设备句柄
    public Obj findObjByHandle(int handle) {
        Obj obj = null;
        // Searches the first num_objs entries, slaves and other objects alike. objs must hold at
        // least num_objs non-null entries; the first match wins, or null is returned.
        for (int i = 0; i < num_objs; i++) {
            if (objs[i].handle == handle) {
                obj = objs[i];
                break;
            }
        }
        return obj;
    }

    /**
     * Same scan as findObjByHandle, keyed on serial number instead.
     */
    public Obj findObjBySn(long sn) {
        Obj obj = null;
        for (int i = 0; i < num_objs; i++) {
            if (objs[i].sn == sn) {
                obj = objs[i];
                break;
            }
        }
        return obj;
    }

    public boolean rfGwFoundNotBindSlave() {
        boolean foundNotBind = false;
        // Only a non-slave device of sub_type 30 is scanned; any unbound entry in the slave window
        // returns true at once.
        if (sub_type == 30 && !is_slave) {
            for (int i = idx_slave; i < (idx_slave + num_slave); i++) {
                if (objs[i].status == Obj.BMS_UNBIND) {
                    return true;
                }
            }
        }
        return foundNotBind;
    }

    // 以本设备构建只含一个设备的虚拟用户
    public UserInfo buildVirtualUserInfo() {
        // The user's single device is this instance itself, so later changes to this DevInfo show
        // through the user.
        UserInfo user = new UserInfo();
        user.UserHandle = handle;
        user.username = name;
        user.password = password;
        user.is_phone_user = false;
        user.is_login = is_login;
        user.last_err = last_err;
        user.vendor_id = vendor_id;
        user.vendor_url = vendor_url;
        user.num_dev = 1;
        user.dev = new DevInfo[1];
        user.dev[0] = this;
        user.local_devExtType = ext_type;
        user.local_nickname = nickname;
        user.local_devtype = sub_type;
        user.local_devsn = sn;
        user.local_vendorid = vendor_id;
        // Marked logged in whatever is_login value was copied above.
        user.setLogin(true);
        return user;
    }

    public static UserInfo buildAirPlugRcVirtualUserInfo(UserInfo user) {
        UserInfo virtualUser = null;
        if (Config.IS_SUPPORT_WUKONG_PANEL && user != null) {
            // When the master device is known the instance method decides, and it returns null
            // unless the type is 16 with ext_type 7.
            DevInfo dev = user.getMasterDeviceInfo();
            if (dev != null) {
                virtualUser = dev.buildAirPlugRcVirtualUserInfo();
            } else if (user.local_devtype == 16 && user.local_devExtType == 7) {
                // 主设备信息不存在时，按本地记录的类型构建
                virtualUser = new UserInfo();
                // Without device data, only the local type fields, the handle, a last_err of 13
                // and an empty nickname are filled; the dev array is left unset.
                virtualUser.local_devtype = 152;
                virtualUser.local_devExtType = 1;
                virtualUser.UserHandle = user.UserHandle;
                virtualUser.last_err = 13;
                virtualUser.local_nickname = "";
            }
        }
        return virtualUser;
    }

    // 为RF子设备构建虚拟设备
    public DevInfo buildRFSlaveVirtualLkDev(@NonNull Slave slave) {
        DevInfo dev = new DevInfo();
        dev.is_login = is_login;
        dev.is_online = is_online;
        dev.sub_type = slave.dev_type;
        dev.ext_type = slave.ext_type;
        dev.handle = slave.handle;
        dev.is_slave = true;
        try {
            // slave.dev_info may be unset. The exception is then caught, main_handle stays 0, and
            // the serial is logged.
            dev.main_handle = slave.dev_info.handle;
        } catch (Exception e) {
            Log.Activity.d("xxxddd slave sn = " + slave.sn);
        }
        dev.sn = slave.sn;
        dev.obj_status = slave.status;
        if (TextUtils.isEmpty(slave.name)) {
            // Without a slave name the decimal serial becomes the nickname, so serial 123456 shows
            // as "123456".
            dev.nickname = String.valueOf(slave.sn);
        } else {
            dev.nickname = slave.name;
        }
        // These two flags are copied here but not by buildRFSlaveVirtualUser.
        dev.has_recv_flag_pkt = slave.has_recv_flag_pkt;
        dev.is_support_la = slave.is_support_la;
        return dev;
    }

    // 为RF子设备构建虚拟用户
    public UserInfo buildRFSlaveVirtualUser(@NonNull Slave slave) {
        // Builds the same virtual device as buildRFSlaveVirtualLkDev, minus the flag-packet and
        // linkage flags, and wraps it in a user keyed by the slave's handle.
        DevInfo dev = new DevInfo();
        dev.is_login = is_login;
        dev.is_online = is_online;
        dev.sub_type = slave.dev_type;
        dev.ext_type = slave.ext_type;
        dev.handle = slave.handle;
        dev.is_slave = true;
        try {
            dev.main_handle = slave.dev_info.handle;
        } catch (Exception e) {
            Log.Activity.d("xxxddd slave sn = " + slave.sn);
        }
        dev.sn = slave.sn;
        dev.obj_status = slave.status;
        if (TextUtils.isEmpty(slave.name)) {
            dev.nickname = String.valueOf(slave.sn);
        } else {
            dev.nickname = slave.name;
        }
        UserInfo user = new UserInfo();
        user.is_login = dev.is_login;
        user.UserHandle = slave.handle;
        user.username = dev.nickname;
        user.local_nickname = user.username;
        user.dev = new DevInfo[]{dev};
        user.local_devExtType = dev.ext_type;
        user.local_devtype = dev.sub_type;
        return user;
    }

    public static UserInfo[] buildRFSlaveVirtualUserInfos(UserInfo user) {
        if (user != null) {
            DevInfo dev = user.getMasterDeviceInfo();
            if (dev != null) {
                UserInfo[] infos = null;
                // With no slaves, infos stays null and the loop does not run, so the method
                // returns null rather than an empty array.
                if (dev.num_slave > 0) {
                    infos = new UserInfo[dev.num_slave];
                }
                for (int i = dev.idx_slave; i < dev.idx_slave + dev.num_slave; i++) {
                    Slave slave = (Slave) dev.objs[i];
                    // The output index is shifted by idx_slave, so with idx_slave 2 the slave at
                    // objs[2] fills infos[0].
                    infos[i - dev.idx_slave] = dev.buildRFSlaveVirtualUser(slave);
                }
                return infos;
            }
        }
        return null;
    }

    /**
     * Returns null when dev is null or no slave in its window has the handle; otherwise the device
     * is taken from a freshly built virtual user.
     */
    public static DevInfo buildRFSlaveVirtualDevInfo(int handle, DevInfo dev) {
        if (dev != null) {
            for (int i = dev.idx_slave; i < dev.idx_slave + dev.num_slave; i++) {
                Slave slave = (Slave) dev.objs[i];
                if (slave.handle == handle) {
                    return dev.buildRFSlaveVirtualUser(slave).getMasterDeviceInfo();
                }
            }
        }
        return null;
    }

    // 重新设置所有子对象所属的设备
    public void resetAllSubObjectInfo() {
        // Only the first num_objs entries are updated, and null slots are skipped.
        for (int i = 0; i < num_objs; i++) {
            if (objs[i] != null) {
                objs[i].dev_info = this;
            }
        }
    }

    /**
     * 绑定所有从设备
     */
    public void bindAllSlave() {
        // Walks the whole objs array, not just the slave window, and asks CLib to join each
        // unbound object, by serial, to this device's handle; entries must be non-null.
        if (null != objs && objs.length > 0) {
            for (Obj obj : objs) {
                if (obj.status == Obj.BMS_UNBIND) {
                    CLib.ClRFGWJionAction(handle, obj.sn);
                }
            }
            ;
        }
    }

    /**
     * Always returns a list, empty when objs is null or empty; like bindAllSlave, it scans the
     * whole array.
     */
    public ArrayList<Obj> getUnbindObjs() {
        ArrayList<Obj> arrayList = new ArrayList<Obj>();
        if (null != objs && objs.length > 0) {
            for (Obj obj : objs) {
                if (obj.status == Obj.BMS_UNBIND) {
                    arrayList.add(obj);
                }
            }
            ;
            return arrayList;
        }
        return arrayList;
    }

    /**
     * 找到子设备列表里的第一个在线的子设备
     */
    public Slave getFirstOnlineSlave() {

        Slave tmpSlave = null;

        // Non-Slave entries inside the window are skipped; null is returned when no slave there is
        // bound and online.
        for (int i = idx_slave; i < idx_slave + num_slave; ++i) {
            if (objs[i] instanceof Slave) {
                tmpSlave = (Slave) objs[i];
                if (tmpSlave.status == Obj.BMS_BIND_ONLINE) {
                    return tmpSlave;
                }
            }
        }

        return null;
    }

    /**
     * 判断rf 主机下是否存在指定大类和小类在线的子设备
     */
    public boolean isExistOnlineSlave(int dev_type, int ext_type) {
        // Scans the entire objs array rather than the slave window, and matches dev_type and
        // ext_type only on bound, online slaves.
        if (this.objs != null) {
            for (int i = 0; i < this.objs.length; ++i) {
                Obj o = this.objs[i];
                if (o instanceof Slave) {
                    Slave s = (Slave) o;
                    if (s.status == Obj.BMS_BIND_ONLINE) {
                        // 通过大类 小类去判断
                        if (s.dev_type == dev_type && s.ext_type == ext_type) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isDevVersionLow() {
        // With linkage support off in Config, the version is never reported as low; otherwise a
        // valid version query and the too-low flag are both needed.
        if (Config.getInstance().is_support_linkage) {
            return dev_ver_is_valid && dev_ver_is_too_low;
        }
        return false;
    }

    public boolean isLinkageLanDev() {
        return Config.getInstance().is_support_linkage
                && la_info != null
                && la_info.is_valid
                && la_info.is_la_new;
    }

    /**
     * Same conditions as isLinkageLanDev plus a non-zero home_id, so a true result here implies
     * isLinkageLanDev is also true.
     */
    public boolean isJoinedOtherCommunity() {
        return Config.getInstance().is_support_linkage
                && la_info != null
                && la_info.is_valid
                && la_info.is_la_new
                && 0 != la_info.home_id
                ;
    }

    public boolean isSupportLa() {
        // Reads the flags from com_udp_info, not from this object's own has_recv_flag_pkt and
        // is_support_la fields.
        return null != com_udp_info && com_udp_info.has_recv_flag_pkt && com_udp_info.is_support_la;
    }

    // 是否支持修改密码功能
    public boolean isSupportChangePwd() {
        // With linkage support on, password change is refused for linkage LAN devices and for
        // devices reporting LAN linkage support.
        if (Config.getInstance().is_support_linkage) {
            return !isLinkageLanDev() && !isSupportLa();
        }
        return true;
    }

    // 是否是RF主机设备
    public boolean isRFGwDev() {
        // Asks the registry for the RFGWDev handler first. The RFGWS3Dev handler is consulted only
        // when the first is missing or does not claim the type pair, and an empty string is passed
        // as the third argument to both.
        WuDev rfGwWuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWDev.class);
        boolean isRfGwDev = false;
        if (null != rfGwWuDev)
            isRfGwDev = rfGwWuDev.isMyDev(this.sub_type, this.ext_type, "");

        if (!isRfGwDev) {
            rfGwWuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWS3Dev.class);

            if (null != rfGwWuDev)
                isRfGwDev = rfGwWuDev.isMyDev(this.sub_type, this.ext_type, "");
        }

        return isRfGwDev;
    }

    // 是否是新的S3主机设备
    public boolean isNewS3GwDev() {
        if (Config.getInstance().is_support_linkage) {
            // Requires linkage support, sub_type 30 with ext_type 3, and no non-zero home_id in
            // valid new-style linkage info.
            return sub_type == 30 && ext_type == 3 &&
                    (!isJoinedOtherCommunity());
        }
        return false;
    }

    // 当主机是rf主机时，需要对子设备列表进行处理，去除无效的设备
    public void filterSlave() {
        if (!isRFGwDev()) {
            return;
        }
        if (objs == null || objs.length == 0) {
            return;
        }

        // Only Slave entries can survive; any other object in objs is dropped by the rebuild
        // below.
        ArrayList<Slave> slaves = new ArrayList<Slave>();
        LocalSlaveInfoUtils localSlaveInfoUtils = new LocalSlaveInfoUtils();
        for (Obj obj : objs) {
            if (obj instanceof Slave) {
                Slave s = (Slave) obj;
                // Entries with a zero serial, dev_type or ext_type are discarded. So are dev_type
                // 30 with ext_type 33 and every dev_type 16 entry.
                if (s.sn == 0 || s.dev_type == 0 || s.ext_type == 0) continue;
                if (!(s.dev_type == 30 && s.ext_type == 33) && s.dev_type != 16) {
                    // Unbound or online slaves clear their stored invalid mark and are kept. A
                    // slave in any other state is kept only if it is not marked invalid in local
                    // storage.
                    if (s.status == Obj.BMS_UNBIND || s.status == Obj.BMS_BIND_ONLINE) {
                        localSlaveInfoUtils.setSlaveInvalid(s.sn, false);
                    } else {
                        if (localSlaveInfoUtils.isSlaveInvalid(s.sn)) {
                            continue;
                        }
                    }
                    slaves.add(s);
                }
            }
        }
        // The list goes to RFDevGwInfo before its size is read, so the counts below reflect the
        // list as it stands after that call.
        RFDevGwInfo.filterGwSlaves(this, slaves);

        // After the rebuild every object is a slave starting at index 0. For example, if five
        // entries include one with sn 0 and one of dev_type 16, three remain; if the gateway
        // filter keeps them, that gives num_objs 3, num_slave 3 and idx_slave 0.
        this.num_objs = slaves.size();
        this.num_slave = slaves.size();
        this.idx_slave = 0;

        Obj[] t_objs = null;
        if ((this.num_slave) > 0) {
            t_objs = new Obj[this.num_slave];
            for (int i = 0; i < this.num_slave; i++) {
                t_objs[i] = slaves.get(i);
            }
        }
        // When no slave remains, objs becomes null rather than an empty array, and callers that
        // index objs must allow for that.
        this.objs = t_objs;
    }

}
