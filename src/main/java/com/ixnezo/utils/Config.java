/*
 * Holds app-wide settings through one lazily created shared instance. It combines fixed feature
 * switches and vendor constants, OEM feature flags that initAppType and the setOEM setters change,
 * and a private SharedPreferences file named iHome that backs most getters and setters. The
 * constructor opens that file, reads the package version and registers English and Chinese as
 * supported languages. Preference writes use commit, so each write finishes before the method
 * returns, and the boolean-returning setters report whether it succeeded.
 * DataConversionForOldVersion rebuilds preferences and the user table for older installs, and an
 * in-memory list collects unread alarm messages.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.skin.Skin;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.CLibApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Config {
    // AppType
    public static final byte APP_TYPE_DEFUALT = 0;
    /**
     * Of these app type codes, initAppType changes flags only for APP_TYPE_YI_LIN and
     * APP_TYPE_HTC; every other code is only recorded.
     */
    public static final byte APP_TYPE_INTEL_HOME = 1;
    public static final byte APP_TYPE_SMART_HOME = 2;
    public static final byte APP_TYPE_AIR_PLUG = 3;
    public static final byte APP_TYPE_YI_LIN = 4;
    public static final byte APP_TYPE_HTC = 5;
    public static final byte APP_TYPE_QPCP = 6;
    public static final byte APP_TYPE_LINKAGE = 7;

    public static final String SERVER_IP = "";

    public byte clib_app_type = APP_TYPE_AIR_PLUG;

    /*是否使用空气魔盒登录协议登录物家隆升用户, 默认为false*/
     public static final boolean IS_AIRPLUG_DEVICELOGIN = false;

    public static final int DEF_PWD_ENCRYPT_SEED = 0;
    public static final float MinVersionPublic = 2.0f;
    public static final float MinVersionGalaxywnd = 7.0f;
    public static final float MinVersionLVC = 2.0f;
    public static final String APPTYPE_PUBLIC = "acpartner";
    public static final String APPTYPE_GOOGLE = "googleplay";
    public static final String APPTYPE_GALAXY = "808";
    public static final String VENDORID_GALAXY = "ixnezo";
    public static final String VENDORID_PUBLIC = "nologo";
    public static final String DEFAULT_VENDER_ID = "nologo";
    public static boolean IS_SUPPORT_WUKONG_PANEL = true;//是否支持悟空面板
    public static final boolean SUPPORT_IA_CHIFFOA9 = true;//是否支持专柜展会CHIFFOA9产品
    public static final boolean SUPPORT_IA_YCYTOil = true;//是否支持专柜展会YCYTOil产品
    public static final boolean SUPPORT_IA_YCYTOil_ONLY = false;//是否只打开专柜展会YCYTOil产品
    public static final boolean SUPPORT_DAEMON_THREAD = true;//是否支持daemon进程
    public static final boolean SUPPORT_XIAOMI_PUSH = false;//是否支持小米推送

    public static final int FASTCLICK_TIME = 1000;//快速点击调用时达到毫秒数
    public boolean supportFAQ = false;


    public Skin Skin;

    public Skin[] Skin_list;
    public boolean is_switch_theme = true;
    public LanguageManager languageManager;
    public static final String APPTYPE = "public";
    public boolean isClibInit = false;
    public boolean isGoogleType = false;
    /**
     * Backing store for every persisted value in this class, opened once in the constructor under
     * the name held in PREF_IHOME.
     */
    private SharedPreferences ihomePref;
    private Context context;
    public static final String vendorid = "public";
    private int versionCode;
    /**
     * Leading numeric part of the package versionName, or 0 when the package lookup fails;
     * DataConversionForOldVersion saves it after each check.
     */
    private float localVersion;
    private final String PREF_IHOME = "iHome";
    private CLibInfo clib_info;
    /**
     * The prefixes ending in an underscore are joined with a formatted serial number or a
     * username, which gives one key per device or per user.
     */
    private final String config_options_MaxMsgExcepteNum = "MaxMsgExcepteNum_";
    private final String config_options_MaxUUID = "MaxUUID_";
    private final String config_options_SystemDiy = "SystemDiy";
    private final String config_options_eq_sort = "EqSort";
    private final String config_options_temp_uint = "temp_unit";
    private final String config_floating_window = "floating_window";
    private final String config_XMPush_regid = "XMPUSH_REGID";
    private final String config_linkage_user = "config_linkage_user";
    private final String config_linkage_run_once = "linkage_run_once";
    public static Config _instance = null;

    /**
     * TEMP_UNIT_NONE is also what getTempUnit reads when nothing is stored, and that makes it
     * derive the unit from the language.
     */
    public static final int TEMP_UNIT_NONE = 0;
    public static final int TEMP_UINT_CENTI = 1; //摄式
    public static final int TEMP_UINT_FAH = 2; //华式

    public boolean is_support_chinese = true;
    public boolean is_support_white_bg_menu = true;
    public boolean is_support_linkage = true;
    public boolean is_support_temp_set = true;
    public boolean is_support_group = true;
    public boolean is_support_share = true;
    public boolean is_support_phone = true;
    public boolean use_local_about = true;
    public boolean is_support_setting = true;
    public boolean is_support_background = true;
    public boolean is_support_add_guide = false;
    public boolean is_expo = false;
    public boolean is_support_sliding_left_menu_list = false;
    /**
     * These hooks stay null unless outside code assigns them; setListMoreMenu and
     * setListMoreMenuHeaderViewCustom do nothing while they are null.
     */
    public ListMenuOemCustomInterface menuOemCustomInterface = null;
    public ListMenuHeaderViewCustomInterface menuHeaderViewCustomInterface = null;
    public ListBannerImgCustomInterface bannerImgCustomInterface = null;
    public boolean is_support_auto_jump = true;
    public boolean is_support_scan_invite = false;
    public boolean is_show_all_type = false;
    public boolean is_support_app_upgrade = false;
    public boolean is_support_show_airplug_webview = true;

    /**
     * Unread alarm messages kept only in memory, so they are lost when the process ends.
     */
    private List<AlarmMsg> UnreadAlarmLogs;

    public static final boolean IS_SUPPORT_RF = true;//是否支持门铃配对
    public static final boolean IS_SUPPORT_LAMP_RMT_CTRL = true;
    public static final boolean IS_AIRPLUG_ONLY = true;
    public static final String SF_LOGOUT_KEY = "config.logout";
    public static final boolean SENDCRASH_LOG = false;

    public interface ListMenuOemCustomInterface {
        void setMoreMenu(MoreMenu menu);
    }
    public interface ListMenuHeaderViewCustomInterface {
        void setListHeaderView(ListView listMenu);
    }
    public interface ListBannerImgCustomInterface {
        public abstract int[] getImgResIds(Context context);
        public abstract String[] getWebUrls(Context context);
    }
    public String airplug_vendorid = "ixnezo";
    public String airplug_apptype = "808";
    /**
     * Starts as the air plug type and changes only through initAppType.
     */
    private int currentAppType = APP_TYPE_AIR_PLUG;
    /**
     * setSystemDiyEqSort replaces any value other than these two with EQ_SORT_BY_AREA.
     */
    public static final int EQ_SORT_BY_AREA = 1;
    public static final int EQ_SORT_BY_TYPE = 2;

    /**
     * The context matters only on the first call; later calls return the same object whatever
     * context they pass.
     */
    public static Config getInstance(Context cont) {
        if (_instance == null) {
            _instance = new Config(cont);
        }
        return _instance;
    }
    public static Config getInstance() {
        // Uses the application context that CLibApplication provides, so callers without a Context
        // can still reach the shared instance.
        return getInstance(CLibApplication.getAppContext());
    }

    /**
     * This is true while the vendor is still the default "ixnezo". The OEM setters and the
     * Yilin setup change it.
     */
    public boolean isWujia() {
        return airplug_vendorid.equals(VENDORID_GALAXY);
    }
    public int getCurrentAppType() {
        return this.currentAppType;
    }


    public Config(Context context) {
        // 读取版本语言
        languageManager = LanguageManager.getInstance();
        // Preferences are opened from the given context before the application context is stored;
        // the file is the same either way.
        this.ihomePref = context.getSharedPreferences(PREF_IHOME, Context.MODE_PRIVATE);
        // Holding the application context keeps the long-lived instance from keeping the caller's
        // Context alive.
        this.context = context.getApplicationContext();
        // Must follow the assignment above, because initLocalVersion reads this.context and would
        // fail on null.
        initLocalVersion();
        UnreadAlarmLogs = new ArrayList<AlarmMsg>();
        // 支持的语言
        ArrayList<LanguageManager.LanguageId> supportLangs = new ArrayList<LanguageManager.LanguageId>();
        supportLangs.add(LanguageManager.LanguageId.LANG_EN);
        supportLangs.add(LanguageManager.LanguageId.LANG_ZH);
        // getTempUnit checks stored language codes against this list.
        languageManager.setSupportLanguage(supportLangs);

    }

    /**
     * Changing the vendor to "yl" makes isWujia return false from then on.
     */
    private void initYilinAppConfig() {
        this.use_local_about = true;
        this.is_support_phone = false;
        this.is_switch_theme = false;

        this.airplug_vendorid = "yl";
    }
    /**
     * Unlike the Yilin setup, this leaves the vendor and theme switching unchanged.
     */
    private void initHtcAppConfig() {
        this.use_local_about = true;
        this.is_support_phone = false;
    }

    public void setListMoreMenu(MoreMenu menu) {
        if (menuOemCustomInterface != null) {
            menuOemCustomInterface.setMoreMenu(menu);
        }
    }
    /**
     * Returns true only when a header hook exists and has been run, so the caller knows whether to
     * build its default header.
     */
    public boolean setListMoreMenuHeaderViewCustom(ListView listMenu) {
        boolean isCustomed = false;
        if (menuHeaderViewCustomInterface != null) {
            menuHeaderViewCustomInterface.setListHeaderView(listMenu);
            isCustomed = true;
        }
        return isCustomed;
    }

    /**
     * Calling this twice with the same type repeats the same assignments; flags that an earlier
     * type set are not reset.
     */
    public void initAppType(int appType) {
        currentAppType = appType;
        switch (appType) {
            case APP_TYPE_YI_LIN:
                initYilinAppConfig();
                break;
            case APP_TYPE_HTC:
                initHtcAppConfig();
                break;
            default:
                break;
        }
    }

    /**
     * getAirPlugIsPhoneUser is false whenever is_support_linkage is true, so the result equals
     * is_support_group || is_support_linkage; with the default flags it is true.
     */
    public boolean isWujiaListInTabPage() {
        boolean isInTab = false;
        isInTab = is_support_group ? true : false;
        if (!isInTab) {
            if (is_support_linkage && !getAirPlugIsPhoneUser()) {
                isInTab = true;
            }
        }
        return isInTab;
    }

    /**
     * 检测当前版本是否支持本设备
     *
     * @param type 设备类型
     * @param e_type 设备扩展类型
     * @return true 表示支持，false为不支持
     */
    public boolean isAppSupportDevice(int type, int e_type) {
        return ShareData.getDevTypeCallback().isSupportDev(type, e_type);
    }
    /**
     * A stored unit is returned as it is. When none is stored, the saved language decides, with
     * "zh" giving Celsius and everything else Fahrenheit. For example, if no unit or language is
     * saved and the device locale is "en", the result is TEMP_UINT_FAH (2).
     */
    public int getTempUnit() {
        int tempUnit = ihomePref.getInt(config_options_temp_uint, TEMP_UNIT_NONE);
        if (tempUnit == TEMP_UNIT_NONE) {
            String language = getLanguage();
            // The saved language is "default" when none was set; if LanguageManager does not list
            // it, the device locale's language code is used instead.
            if (languageManager.isSupportLanguage(language) == false) {
                language = Locale.getDefault().getLanguage();
            }
            if (language.equals("zh")) {
                tempUnit = TEMP_UINT_CENTI;
            } else {
                tempUnit = TEMP_UINT_FAH;
            }
        }
        return tempUnit;
    }

    public void setTempUnit(int tempUnit) {
        // Storing TEMP_UNIT_NONE brings back the language-based choice in getTempUnit.
        ihomePref.edit().putInt(config_options_temp_uint, tempUnit).commit();
    }

    /**
     * ihome记录的一些参数
     */
    public void setLogsMaxUUID(long sn, int MaxUUID) {
        // The key is MaxUUID_ plus the formatted serial, so each device keeps its own value;
        // getLogsMaxUUID reads 0 for a device never set.
        String str_sn = MyUtils.FormatSn(sn);
        ihomePref.edit().putInt(config_options_MaxUUID + str_sn, MaxUUID).commit();
    }

    /**
     *
     * @param sn 设备的sn号
     * @return 设备日志最大uuid值
     */
    public int getLogsMaxUUID(long sn) {
        String str_sn = MyUtils.FormatSn(sn);
        return ihomePref.getInt(config_options_MaxUUID + str_sn, 0);
    }

    /**
     *
     * @param language 设置当前的语言
     *
      */
    public void setLanguage(String language) {
        ihomePref.edit().putString("language", language).commit();
    }

    /**
     *
     * @return 获取当前的语言
     */
    public String getLanguage() {
        // Returns "default" when no language was ever saved.
        String ur = ihomePref.getString("language", "default");
        return ur;
    }

    /**
     * 设置是否显示指南动画
     *
     * @param show_guide 如果为true表示显示指南动画
     */
    public void setShowGuide(boolean show_guide) {
        ihomePref.edit().putBoolean("show_guide", show_guide).commit();
    }

    /**
     * 获取显示指南动画
     */
    public boolean getShowGuide() {
        // The guide counts as shown until it is set to false.
        return ihomePref.getBoolean("show_guide", true);
    }

    /**
     *
     * @param username 用户用户名
     * @param num 该当前已读取的最大UUID
     */
    public void setMsgMaxExcepteNum(String username, long num) {
        // One value per username; getMsgMaxExcepteNum reads 0 for a user never stored.
        ihomePref.edit().putLong(config_options_MaxMsgExcepteNum + username, num).commit();
    }

    /**
     * 获取当前用户的最大的UUID
     *
     * @param username 用户用户名
     * @return uuid
     */
    public long getMsgMaxExcepteNum(String username) {
        return ihomePref.getLong(config_options_MaxMsgExcepteNum + username, 0);
    }

    /**
     * Removes and writes the key in one editor and returns the commit result, which is false when
     * the write failed.
     */
    public boolean saveBooleanPrefValue(String key, boolean value) {
        SharedPreferences.Editor editor = ihomePref.edit();
        editor.remove(key);
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public boolean getBooleanPrefValue(String key, boolean defaultValue) {
        return ihomePref.getBoolean(key, defaultValue);
    }

    public boolean saveIntPrefValue(String key, int value) {
        SharedPreferences.Editor editor = ihomePref.edit();
        editor.remove(key);
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    public int getIntPrefValue(String key) {
        return ihomePref.getInt(key, 0);
    }
    /**
     * Class names are joined with "-": for example, classes com.a.X and com.b.Y are stored as
     * "com.a.X-com.b.Y". A null array leaves the stored value unchanged.
     */
    public void setSystemDiy(Class<?>[] classes) {
        if (classes != null) {
            String setet = "";
            for (int i = 0; i < classes.length; ++i) {
                if (i == classes.length - 1) {
                    setet += (classes[i].getName());
                } else {
                    setet += (classes[i].getName());
                    setet += ("-");
                }
            }
            ihomePref.edit().putString(config_options_SystemDiy, setet).commit();
        }
    }

    /**
     * Java class names cannot contain "-", so splitting on it recovers exactly the names that
     * setSystemDiy joined.
     */
    public String[] getSystemDiy() {
        String getStr = ihomePref.getString(config_options_SystemDiy, "");
        String[] spltd = getStr.split("-");
        return spltd == null ? null : spltd;
    }

    /**
     * Migrates data from older installs. When it runs, it wipes all preferences, saves the old
     * uuid to a file, rebuilds the user table with the old users, and then records the current
     * version.
     */
    public void DataConversionForOldVersion() {
        float oldversion = ihomePref.getFloat("localVersion", 0.0f);
        String dns = ihomePref.getString("dns", null);
        // An absent localVersion reads as 0.0, so the block also runs when no version was stored;
        // a leftover "dns" key triggers it as well.
        if (oldversion < Config.MinVersionLVC || dns != null) {//如果版本号低于2.0 清空数据库
            // This wipes every key in the file, including language, temperature unit and guide
            // flags, not only version data.
            ihomePref.edit().clear().commit();// 清空偏好数据
            SQLiteHelper SQLiteUtils = SQLiteHelper.getInstance();
            SQLiteUtils.create_main_db(context);
            // Users and the old uuid are read here, before DelTable drops the user table, so that
            // they can be written back afterwards.
            ArrayList<UserInfo> users = SQLiteUtils.get_all_old_user(context);
            String old_uuid = SQLiteUtils.get_old_uuid(context);
            if (old_uuid != null) {
                File fd = new File(context.getFilesDir().getPath(), "ihome_p_uuid.txt");
                // An existing uuid file is left untouched; the uuid is written as UTF-8 only when
                // the file is absent.
                if (!fd.exists()) {
                    try {
                        fd.createNewFile();
                        FileOutputStream fos = new FileOutputStream(fd);
                        try {
                            fos.write(old_uuid.getBytes("utf-8"));
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            SQLiteUtils.DelTable(context, "user");
            // The tables are recreated after the drop; each saved user is then inserted again,
            // with ui.last_err > 0 as the third argument.
            SQLiteUtils.create_main_db(context);
            if (users != null) {
                for (int i = 0; i < users.size(); ++i) {
                    UserInfo ui = users.get(i);
                    SQLiteUtils.update_or_insert_user(context, ui, ui.last_err > 0, 0);
                }
            }
        }
        // Runs every time, so a later launch with a stored version of 2.0 or higher and no "dns"
        // key skips the migration.
        ihomePref.edit().putFloat("localVersion", localVersion).commit();
    }

    private void initLocalVersion() {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Takes the text before the first space: a versionName of "7.0 beta" gives "7.0",
            // which parses to 7.0f.
            localVersion = Float.parseFloat(versionName.split(" ")[0].trim());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public float getLocalVersion() {
        return localVersion;
    }

    // ///////////// CLib相关 /////////////////////////////
    public void setCLibInfo(CLibInfo info) {
        // Only holds the reference; getCLibInfo returns null until this is called.
        this.clib_info = info;
    }

    public CLibInfo getCLibInfo() {
        return this.clib_info;
    }

    public void setAirPlugIsPrompted() {
        ihomePref.edit().putBoolean("air_plug_phone_manager", true).commit();
    }

    public boolean getAirPlugIsPrompted() {
        return ihomePref.getBoolean("air_plug_phone_manager", false);
    }

    public void setLinkageUser(String userName) {
        ihomePref.edit().putString(config_linkage_user, userName).commit();
    }

    public String getLinakgeUser() {
        return ihomePref.getString(config_linkage_user, "");
    }

    public void setAirPlugIsPhoneUser() {
        // Writes only when linkage is unsupported; with linkage on, this call changes nothing.
        if (!is_support_linkage) {
            ihomePref.edit().putBoolean("is_air_plug_phone_user", true).commit();
        }
    }

    public boolean getAirPlugIsPhoneUser() {
        // Ignores the stored flag and returns false while linkage is supported; isPrefPhoneUser
        // reads the raw stored value.
        return !is_support_linkage ? ihomePref.getBoolean("is_air_plug_phone_user", false) : false;
    }

    public boolean isPrefPhoneUser() {
        return ihomePref.getBoolean("is_air_plug_phone_user", false);
    }

    public void setPrefPhoneUser(boolean greater) {
        // Writes the same key as setAirPlugIsPhoneUser, but without checking is_support_linkage.
        ihomePref.edit().putBoolean("is_air_plug_phone_user", greater).commit();
    }

    //是否打开告警铃声
    public boolean setSoundEnable(boolean isEnable) {
        return ihomePref.edit().putBoolean("is_air_plug_sound", isEnable).commit();
    }

    //是否使用震动功能
    public boolean setViabrateEnable(boolean isEnable) {
        return ihomePref.edit().putBoolean("is_air_plug_vibrate", isEnable).commit();
    }

    //是否打开推送消息功能
    public boolean setPushEnable(String key_format_sn, boolean isEnable) {
        // The key is the given serial string plus "_push"; getPushEnable defaults to true, so
        // devices never set have push on.
        return ihomePref.edit().putBoolean(key_format_sn + "_push", isEnable).commit();
    }

    /**
     * Sound and vibration read as on until they are turned off.
     */
    public boolean getSoundEnable() {
        return ihomePref.getBoolean("is_air_plug_sound", true);
    }

    public boolean getViabrateEnable() {
        return ihomePref.getBoolean("is_air_plug_vibrate", true);
    }

    public boolean getPushEnable(String key_format_sn) {
        return ihomePref.getBoolean(key_format_sn + "_push", true);
    }

    public boolean setAirPlugBannerInfoDevSn(String device_sn) {
        return ihomePref.edit().putString("is_air_plug_banner_sn", device_sn).commit();
    }

    public String getAirPlugBannerInfoDevSn() {
        return ihomePref.getString("is_air_plug_banner_sn", "");
    }

    public boolean setAppStyle(int appStyle) {
        return ihomePref.edit().putInt("is_air_plug_style", appStyle).commit();
    }

    public int getAppStyle() {
        return ihomePref.getInt("is_air_plug_style", 0);
    }

    /**
     * 是否显示更新提示
     *
     * @param isShowUpdateAlert true 是，false 不提示
     */
    public boolean setUpdateAlert(boolean isShowUpdateAlert) {
        return ihomePref.edit().putBoolean("is_show_update_alert", isShowUpdateAlert).commit();
    }
    public boolean getUpdateAlert() {
        return ihomePref.getBoolean("is_show_update_alert", true);
    }

    /**
     * 是否显示网关自动入网的设备提示
     *
     * @param isShwon true 是，false 不提示
     */
    public boolean setGwNewDevAlert(boolean isShwon) {
        return ihomePref.edit().putBoolean("is_show_gw_new_dev_alert", isShwon).commit();
    }

    public boolean getGwNewDevAlert() {
        // Unlike the update alert, which defaults to shown, the gateway new-device alert defaults
        // to hidden.
        return ihomePref.getBoolean("is_show_gw_new_dev_alert", false);
    }

    public boolean setAppUpgradeEnable(boolean isUp) {
        return ihomePref.edit().putBoolean("isNewAppVersion", isUp).commit();
    }

    public boolean getAppUpgradeEnable() {
        return ihomePref.getBoolean("isNewAppVersion", true);
    }

    public String getAppNewVersion() {
        return ihomePref.getString("appNewVersion", "");
    }

    public boolean setAppNewVersion(String version) {
        return ihomePref.edit().putString("appNewVersion", version).commit();
    }

    // 记录当前社区号
    public boolean setCurLinkageCommunityId(int id) {
        return ihomePref.edit().putInt("current_linkage_community_id", id).commit();
    }

    public int getCurLinkageCommunityId() {
        return ihomePref.getInt("current_linkage_community_id", 0);
    }

    // 记录用户输入的，不存在社区名称
    public boolean setLastInputCommunityName(String name) {
        return ihomePref.edit().putString("last_input_linkage_community_name", name).commit();
    }

    public String getLastInputCommunityName() {
        return ihomePref.getString("last_input_linkage_community_name", "");
    }

    //记录联动用户账号密码
    public boolean setLinkageUserPwd(String name, String pwd) {
        // A null or empty name falls back to a fixed key; any other name is used directly as a
        // preference key in the same file as all other settings.
        if (name == null || name.isEmpty()) {
            name = "linkage_user_passwd";
        }
        // Encrypted with seed 0; getLinkageUserPwd decrypts with the same seed, so the two must
        // stay matched.
        return ihomePref.edit().putString(name, MyCrypt.encrypt_passwd(0L, pwd)).commit();
    }

    public String getLinkageUserPwd(String name) {
        if (name == null || name.isEmpty()) {
            name = "linkage_user_passwd";
        }
        return MyCrypt.decrypt_passwd(0L, ihomePref.getString(name, ""));
    }

    //记录显示引导界面标记 key可以是各个界面的类名
    public boolean setGuidedSign(String key, boolean isShown) {
        // The key shares the file with every other setting here, so a class name used as a key
        // must not clash with the fixed keys.
        return ihomePref.edit().putBoolean(key, isShown).commit();
    }

    public boolean getGuidedSign(String key) {
        return ihomePref.getBoolean(key, false);
    }

    //记录房间和设备界面的排序方式
    public void setSystemDiyEqSort(int type) {
        // A value outside the two sort modes, such as 5, is stored as EQ_SORT_BY_AREA (1).
        if (type != EQ_SORT_BY_AREA && type != EQ_SORT_BY_TYPE) {
            type = EQ_SORT_BY_AREA;
        }
        ihomePref.edit().putInt(config_options_eq_sort, type).commit();
    }

    public int getSystemDiyEqSort() {
        return ihomePref.getInt(config_options_eq_sort, EQ_SORT_BY_AREA);
    }

    public String switchLanguage(String language, Context cont) {
        return languageManager.switchLanguage(cont, language);
    }

    public void addUnreadPush(AlarmMsg[] alarmLogs) {
        // A null array is ignored; messages are appended in order and duplicates are kept.
        if (alarmLogs != null) {
            for (AlarmMsg msg : alarmLogs) {
                UnreadAlarmLogs.add(msg);
            }
        }
    }

    public void clearUnreadPush() {
        UnreadAlarmLogs.clear();
    }

    public void clearUnreadPush(long sn) {
        // Walks backwards so that removing an entry does not shift any index still to be visited.
        for (int i = UnreadAlarmLogs.size() - 1; i >= 0; --i) {
            AlarmMsg msg = UnreadAlarmLogs.get(i);
            if (msg.dev_sn == sn) {
                UnreadAlarmLogs.remove(i);
            }
        }
    }

    public List<AlarmMsg> getUnreadPush() {
        // Returns the live list rather than a copy, so changes made by the caller change this
        // instance's state.
        return UnreadAlarmLogs;
    }

    public void setOEMAppAbout(boolean is_local_about) {
        this.use_local_about = is_local_about;
    }

    public void setOEMAppTheme(boolean is_support_change) {
        this.is_switch_theme = is_support_change;
    }

    public void setOEMAppVendor(String vendor) {
        // Any vendor other than VENDORID_GALAXY makes isWujia return false.
        this.airplug_vendorid = vendor;
    }

    public void setOEMAppType(String apptype) {
        this.airplug_apptype = apptype;
    }

    public void setSupportPhone(boolean support_phone) {
        this.is_support_phone = support_phone;
    }

    public void setSupportFAQ(boolean isFAQ) {
        this.supportFAQ = isFAQ;
    }

    public boolean haveShowFloatTip() {
        return ihomePref.getBoolean(config_floating_window, false);
    }

    public void setShowFloatTip() {
        ihomePref.edit().putBoolean(config_floating_window, true).commit();
    }

    //当前系统是否被正常关闭
    public boolean isExitSafely() {
        // Defaults to false, so a flag never written reads as an unclean exit.
        return ihomePref.getBoolean(SF_LOGOUT_KEY, false);
    }

    public void setExitSafely(boolean isSafe) {
        ihomePref.edit().putBoolean(SF_LOGOUT_KEY, isSafe).commit();
    }
    /**存储一个 int  类型的数据*/
    public  void storeIntValue(int value, String key) {
        ihomePref.edit().putInt(key, value).commit();
    }
    /**恢复 key 对应的 int 类型数据 */
    public int restoreIntValue(String key) {
        return ihomePref.getInt(key, 0);
    }

    public void setXMPushRegID(String regID) {
        ihomePref.edit().putString(config_XMPush_regid, regID).commit();
    }

    public String getXMPushRegID() {
        return ihomePref.getString(config_XMPush_regid, "");
    }

    public boolean isLinakgeFirstRun() {
        // Stays true until setLinkageFirstRun is called; only the preference wipe in
        // DataConversionForOldVersion clears it again.
        return ihomePref.getBoolean(config_linkage_run_once, true);
    }

    public void setLinkageFirstRun() {
        ihomePref.edit().putBoolean(config_linkage_run_once, false).commit();
    }
}
