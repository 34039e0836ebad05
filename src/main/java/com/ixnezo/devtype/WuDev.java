/*
 * Groups devices into display categories and gives each category its names, status text and
 * actions. Each subclass claims devices by a list of sub-types, optionally paired with
 * extension-type lists, or by serial-number prefixes, and isMyDev applies that rule. Matching
 * UserInfo and DevInfo objects go into one untyped list, and the getters pick local users, their
 * master devices or phone-user devices out of it. Titles and status lines are built from a
 * DevInfo's nickname, serial number, online/login state, last error and upgrade progress.
 * Subclasses override the capability hooks, and the static getWuDevName helpers resolve a handle
 * or object to a display name through the group that ShareData's callback returns for its sub-type
 * and extension type.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevErrInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.MagneticHistoryActivity;

import java.util.ArrayList;
import java.util.BitSet;

public abstract class WuDev {
	
	public static final int CATEGORY_WUKONG = 1;
	public static final int CATEGORY_WUNENG = 2;
	public static final int CATEGORY_OTHER = 3;
	

	public static final int POWER_SWITCH_STAT_ON = 0;// 电源开状态
	public static final int POWER_SWITCH_STAT_OFF = 1;// 电源关状态
	public static final int POWER_SWITCH_STAT_NA = 2;// 不支持电源状态
	
	/**
	 * Index i lines up with row i of extTypes, and element 0 is what getMainType reports.
	 */
	protected int[] subTypes; // 该设备类对应子类型列表
	/**
	 * Row i lists the extension types accepted for subTypes[i], and ANY_EXTTYPE in a row accepts
	 * any. When this is null, any extension type matches. When it is non-null, isMyDev reads row i
	 * for every matching index, so each such index needs a row.
	 */
	protected int[][] extTypes; // 扩展类型
	/**
	 * Holds both UserInfo and DevInfo entries; the getters below separate them with instanceof.
	 */
	protected ArrayList<Object> devs = new ArrayList<Object>();
	/**
	 * Serial-number prefixes, consulted only when isMyDev is asked about sub-type 0; an empty list
	 * matches every serial.
	 */
	protected ArrayList<String> snIds;
	
	public static final int 	UNKOWN_SUBTYPE_FF = 0xff; //未定义子类型
	public static final int 	UNKOWN_EXTTYPE = 0xff;
	/**
	 * 无效子类型 0xffff
	 */
	public static final int INVALID_SUBTYPE = 0xffff;
	/**
	 * 任意扩展设备类型 0xffff
	 */
	public static final int ANY_EXTTYPE=0xffff;
	
	/**
	 * Leaves extTypes null, so this group matches its sub-types with any extension type.
	 */
	protected WuDev(int[] sub,  ArrayList<String> sn){
		subTypes = sub;
		snIds = sn;
	}
	
	protected WuDev(int [] sub, int exts[][], ArrayList<String> sn){
		subTypes = sub;
		extTypes = exts;
		snIds = sn;
	}
	
	public int getMainType(){
		if(subTypes != null && subTypes.length > 0){
			return subTypes[0];
		}
		return INVALID_SUBTYPE;
	}
	
	public void addDev(Object obj){
		devs.add(obj);
	}
	
	//	清空设备列表
	public void clearDev(){
		devs.clear();
	}
	
	// 获取本地用户列表，没有时返回null
	public ArrayList<UserInfo> getLocalUsers(){
		// An empty result is turned into null, so callers must null-check rather than test
		// isEmpty.
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		for(Object obj : devs){
			if(obj instanceof UserInfo){
				users.add((UserInfo) obj);
			}
		}
		if(users.size() <= 0){
			users = null;
		}
		return users;
	}
	
	// 获取本地用户的主设备列表，没有时返回null
	public ArrayList<DevInfo> getLocalDevinfo(){
		ArrayList<DevInfo> users = new ArrayList<DevInfo>();
		for(Object obj : devs){
			if(obj instanceof UserInfo){
				// Users without a master device are skipped, so this list can be shorter than
				// getLocalUsers.
				DevInfo devInfo = ((UserInfo) obj).getMasterDeviceInfo();
				if(devInfo != null){
					users.add(devInfo);
				}
			}
		}
		if(users.size() <= 0){
			users = null;
		}
		return users;
	}
	
	// 获取手机用户设备列表，没有时返回null
	public ArrayList<DevInfo> getPhoneDevs(){
		ArrayList<DevInfo> phoneDev = new ArrayList<DevInfo>();
		for(Object obj : devs){
			// Only DevInfo objects added directly count here; devices reached through a UserInfo
			// are not included.
			if(obj instanceof DevInfo){
				phoneDev.add((DevInfo) obj);
			}
		}
		if(phoneDev.size() <= 0){
			phoneDev = null;
		}
		return phoneDev;
	}
	
	// 是否是自己的设备。
	public boolean isMyDev(int subType, int extType, String sn){
		// With subTypes null the answer is false, even for sub-type 0 with serial prefixes set.
		if(subTypes != null){
			if(subType == INVALID_SUBTYPE)	// 无效子类型
			{
				return false;
			}
			// Sub-type 0 is decided only by serial prefix. For example, prefix "1234" matches
			// serial "123456", and a serial shorter than the prefix is skipped. When snIds is
			// non-empty, sn must be non-null.
			if(subType==0){	// 无类型组
				if(snIds  != null)
				{
					if(snIds.size() == 0)	// 通配sn
					{
						return true;
					}
					for(String itr : snIds){	// 检查是否符合sn
						if(sn.length() < itr.length()){
							continue;
						}
						String sub = sn.substring(0, itr.length());
						if(itr.equals(sub)){
							return true;
						}
					}
				}
				return false;
			}
			// Example: with subTypes {5,7} and extTypes {{ANY_EXTTYPE},{2,3}}, (5, any) and (7,3)
			// give true. For (7,4) the loop finishes without a match and returns false.
			for(int i = 0; i < subTypes.length; i++){	// 检查是否符合子类型
				if(subType == subTypes[i]){
					if(extTypes != null){
						for(int j = 0; j < extTypes[i].length; j++){	// 检查是否符合扩展类型
							if(extTypes[i][j] == ANY_EXTTYPE
									|| extType== extTypes[i][j])
							{
								return true;
							}
						}
					}else{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	// 获取对应组的图标资源id
	public abstract int getDevIconRid();
	// 获取对应组的标题资源id
	public abstract int getGroupTitleRid();

	// 设备列表item 标题的形式,显示设备昵称还是 钻测文字+[后四位] ,主要针对通用型产品
	public SpannableStringBuilder getDevListItemTitle(Context context, @NonNull DevInfo dev_child) {
		SpannableStringBuilder sb_ttile = null;
		// A nickname equal to the decimal serial counts as unset, so the styled
		// description-plus-serial title is used instead.
		if (!TextUtils.isEmpty(dev_child.nickname) && !String.valueOf(dev_child.sn).equals(dev_child.nickname)) {
			sb_ttile = new SpannableStringBuilder().append(dev_child.nickname);
		}
		else {
			sb_ttile = buildDevName(context, dev_child);
		}
		return sb_ttile;
	}

	// 设备列表item 标题的形式,显示设备昵称还是 钻测文字+[后四位] ,主要针对通用型产品
	public SpannableStringBuilder getDevListItemTitle(Context context, DevInfo dev_child, UserInfo user){
		// Unlike the other overload, this accepts a null device and falls back to the user's local
		// nickname, then username, then an empty builder; it never returns null.
		SpannableStringBuilder sb_ttile = new SpannableStringBuilder();
		if(dev_child != null){
			String tmp = String.valueOf(dev_child.sn);
			if(TextUtils.isEmpty(dev_child.nickname) || tmp.equals(dev_child.nickname)){
				// devname [后四位]
				sb_ttile = buildDevName(context, dev_child);
			}
			else{
				sb_ttile.append(dev_child.nickname);
			}
		} else if(user != null){
			if(!TextUtils.isEmpty(user.local_nickname)){
				sb_ttile.append(user.local_nickname);
			}else if(!TextUtils.isEmpty(user.username)){
				sb_ttile.append(user.username);
			}else{
				sb_ttile.append("");
			}
		} else {
			sb_ttile.append("");
		}
		return sb_ttile;
	}

/**
 * 获取网关下面子设备名字
 * **/
	public String getDevName(Context context, DevInfo dev_child, UserInfo user){
		// Unlike the list title, a missing nickname yields the plain group description with no
		// serial suffix. If both arguments are null, or the user has no names, "" is returned.
		String result = "";
		if(dev_child != null){
			String tmp = String.valueOf(dev_child.sn);
			if(TextUtils.isEmpty(dev_child.nickname) || tmp.equals(dev_child.nickname)){
				result = context.getResources().getString(getScanDevDescRid());
			}
			else{
				result = dev_child.nickname;
			}
		} else if(user != null){
			if(!TextUtils.isEmpty(user.local_nickname)){
				result = user.local_nickname;
			}else if(!TextUtils.isEmpty(user.username)){
				result = user.username;
			}
		}
		return result;
	}

	// devname [后四位]
	protected SpannableStringBuilder buildDevName(Context context, DevInfo dev_child) {
		StringBuffer sBuffer = new StringBuffer();
		int color = context.getResources().getColor(R.color.gray);
		sBuffer.append(context.getResources().getString(getScanDevDescRid()));
		// start is the description length, and the spans begin at start+1 to skip the leading
		// space. With a 4-character description, the gray 10dp styling covers index 5 to the end,
		// which is the bracketed serial tail only.
		int start = sBuffer.length();
		String endStr = " [" + MyUtils.formatSnLast4Show(dev_child.sn) + "]";
		sBuffer.append(endStr);
		int end = sBuffer.length();
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(sBuffer);
		ssBuilder.setSpan(new ForegroundColorSpan(color), start + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssBuilder.setSpan(new AbsoluteSizeSpan(MyUtils.dip2px(context, 10.0F)), start + 1, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssBuilder;
	}

	// 检测设备信息是否有效
	public abstract boolean checkData(DevInfo dev_child);
	
	// 获取设备列表描述的颜色
	public abstract int getDevDescColor(Context context, DevInfo dev_child);
	
	public String getDevDescText(Context context, DevInfo dev){
		
		int rid;
		// Priority: online first, then a disabled phone network, then logged-in-but-offline. Only
		// a device that is neither online nor logged in is described by last_err.
		if(dev.is_online){
			rid = R.string.sys_dev_state_online;//在线
		}else if(SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED){
			rid = R.string.sys_net_err;
		}else{
			if(dev.is_login){
				rid = R.string.sys_dev_state_offline;
			}else{
				switch (dev.last_err)
				{
				case 1:
					rid = R.string.sys_dev_err_sn;
					break;
				case 2:
					rid = R.string.sys_dev_err_nikname;
					break;
				case 3:
					rid = R.string.sys_dev_err_pwd;
					break;
				case 8:
					rid = R.string.sys_dev_net_err;
					break;
				// Code 13 reuses the plain offline text rather than an error message.
				case 13:
					rid = R.string.sys_dev_state_offline;
					break;
				case 5:
					rid = R.string.sys_dev_bindness;
					break;
				case 6:
					rid = R.string.sys_dev_bind_full;
					break;
				case 9:
					rid = R.string.sys_dev_server_busy;
					break;
				case 15:
					rid = R.string.sys_err_qrcode;
					break;
				case 14:
					rid = R.string.sys_clone_dev;
					break;
				// Any code not listed, 0 included, shows the logging-in text.
				default:
					rid = R.string.sys_dev_state_logining;
					break;
				}
			}
		}
		
		return context.getString(rid);
	}

	public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
		// Returns null unless an upgrade is downloading or installing, so callers need a fallback
		// such as getDevDescText. The "X" in the resource string is replaced by the progress
		// value, and the whole text is green.
		if (dev.upInfo != null) {
			StringBuffer sBuffer = null;
			int color;
			SpannableStringBuilder ssBuilder = null;
			if (dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.DOWNLOADING) {
				sBuffer = new StringBuffer();
				color = context.getResources().getColor(R.color.green);
				sBuffer.append(context.getString(R.string.v3_upgrate_downprocess).replace("X",
						String.valueOf(dev.upInfo.getDownProcess())));
				int end = sBuffer.length();
				ssBuilder = new SpannableStringBuilder(sBuffer);
				ssBuilder.setSpan(new ForegroundColorSpan(color), 0, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return ssBuilder;
			} else if (dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADING) {
				sBuffer = new StringBuffer();
				color = context.getResources().getColor(R.color.green);
				sBuffer.append(context.getString(R.string.v3_upgrate_process).replace("X",
						String.valueOf(dev.upInfo.getProcess())));
				int end = sBuffer.length();
				ssBuilder = new SpannableStringBuilder(sBuffer);
				ssBuilder.setSpan(new ForegroundColorSpan(color), 0, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return ssBuilder;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	// 获取对应类型的私有信息
	public Object getSubDevInfo(DevInfo dev_child){
		// Returns com_udp_info.device_info, or null when the device or any link in that chain is
		// missing.
		if(!isSubDevInfoValid(dev_child)){
			return null;
		}

		return dev_child.com_udp_info.device_info;
	}
	
	public boolean isSubDevInfoValid(DevInfo dev_child){
		return dev_child != null && dev_child.com_udp_info != null && dev_child.com_udp_info.device_info != null;
	}
	
	// 获取用电信息
	public ElecApi getElecApi(DevInfo dev_child){
		// com_udp_info itself serves as the ElecApi, and getTimerApi likewise returns it as the
		// TimerApi. dev_child is dereferenced here, so it must be non-null.
		if(dev_child.com_udp_info != null && dev_child.com_udp_info.is_suppport_elec_stat)
		{
			return dev_child.com_udp_info;
		}
		return null;
	}
	// 获取定时功能
	public TimerApi getTimerApi(DevInfo dev_child){
		if(dev_child.com_udp_info != null && dev_child.com_udp_info.is_support_period_timer)
		{
			return dev_child.com_udp_info;
		}
		return null;
	}
	
	// 获取相同定时功能
	public CommTimer getCommTimer(int idx){
		// The base group has no shared timer; it answers null for every index.
		return null;
	}
	
	// 获取设备故障信息功能
	public DevErrInfo getErrApi(DevInfo dev_child){
		if(dev_child.com_udp_info != null && dev_child.com_udp_info.is_support_dev_err_info)
		{
			return dev_child.com_udp_info.dev_err_info;
		}
		return null;
	}
	
	// 设置电源
	public abstract boolean setPower(DevInfo dev_child,  boolean on);
	
	// 获取设备详情中表明电源状态是开还是关方法
	public abstract int getPowerStat(DevInfo dev_child);
	
	// 获取设备对应的真实设备类型
	public int getRealDeviceType()
	{
		// SF_REAL_DEV_TYPE_MAX lies past the real types 0 to 5, so the base reports no real type.
		return SF_REAL_DEV_TYPE_MAX;
	}
	
	public static final int SF_REAL_DEV_TYPE_WUKONG = 0;
	public static final int SF_REAL_DEV_TYPE_ENHANCE_WUKONG = 1;
	public static final int SF_REAL_DEV_TYPE_MAGICLIGHT = 2;
	public static final int SF_REAL_DEV_TYPE_WUNENG = 3;
	public static final int SF_REAL_DEV_TYPE_GATEWAY = 4;
	public static final int SF_REAL_DEV_TYPE_OTHER = 5;
	public static final int SF_REAL_DEV_TYPE_MAX = 6;

	// 滑动列表操作项
	public static final int SLIDE_ACTION_UPGRADE = 0;
	/**
	 * These values are bit indexes in the BitSet from getSlideActions; SLIDE_ACTION_MAX is their
	 * count.
	 */
	public static final int SLIDE_ACTION_EDIT = 1;
	public static final int SLIDE_ACTION_POWER = 2;
	public static final int SLIDE_ACTION_RENAME = 3;
	public static final int SLIDE_ACTION_MOD_PWD = 4;
	public static final int SLIDE_ACTION_DEL = 5;
	public static final int SLIDE_ACTION_INVITE = 6;
	public static final int SLIDE_ACTION_PRO = 7;
	public static final int SLIDE_ACTION_UN_PRO = 8;
	public static final int SLIDE_ACTION_REPORT_LOSS = 9;
	public static final int SLIDE_ACTION_MAX = 10;
	
	// 更新私有信息
	public boolean ClRefreshUdpDevinfo(DevInfo dev_child){
		if(dev_child != null && dev_child.com_udp_info != null && dev_child.com_udp_info.device_info != null){
			
			// Returns true only when the native refresh returns 0, and it is not attempted for a
			// device without private info.
			if(CLib.ClCommUdpRefreshDevAllInfo(dev_child.handle) == 0){
				return true;
			}
		}
		return false;
	}
	
	// 刷新计时器
	public boolean ClRefreshTimer(DevInfo dev_child){
		
		// The base group refreshes nothing and reports false.
		return false;
	}
	
	public abstract int getUpgradeTipRid();
	
	public int getScanDevDescRid(){
		// Defaults to the group title. buildDevName, getDevName and getWuDevName_ all take the
		// device description from here.
		return getGroupTitleRid();
	}
	
	public abstract int getDevListTabColorRid();
	
	public int getCategory(){return CATEGORY_OTHER;}

	public int getCategoryColor(Context context){
		return AppStyleManager.getStyleRGBColor(context);
	}

	/**
	 * The base ignores dev and returns the app style color.
	 */
	public int getCategoryColor(Context context, DevInfo dev) {
		return getCategoryColor(context);
	}
	
	// 这个控件是用来初始化滑动删除，修改名字列表
	public BitSet getSlideActions(DevInfo dev){
		BitSet bitSet = new BitSet();
		// An offline or not-logged-in device gets only the edit action.
		boolean canEdit = dev.is_online && dev.is_login;
		if (canEdit) {// 设置滑动列表
			// A device whose version is too low gets upgrade and edit only; power and invite are
			// withheld.
			if (dev.isDevVersionLow()) {// 设备版本过低时，只提供升级按钮
				bitSet.set(SLIDE_ACTION_UPGRADE);
				bitSet.set(SLIDE_ACTION_EDIT);
			} else { // 版本支持升级与否
				if (dev.isUpgradeRead()) {
					bitSet.set(this.SLIDE_ACTION_UPGRADE);// 升级
				}
				// 支持"开关机"
				if (isSupportSetPower()) {
					bitSet.set(this.SLIDE_ACTION_POWER);
				}
				// Invite needs valid share data and a super user. Example: online, logged in,
				// version adequate, upgrade ready, power supported and not a super user gives bits
				// 0, 1 and 2.
				if (dev.airPlug != null
						&& dev.airPlug.share_info.is_share_data_valid
						&& dev.airPlug.share_info.is_super_user) {// 只有超级管理员可以邀请
					bitSet.set(this.SLIDE_ACTION_INVITE);// 邀请
				}

				bitSet.set(this.SLIDE_ACTION_EDIT);// 修改
			}
		} else {// 提供修改按钮
			bitSet.set(this.SLIDE_ACTION_EDIT);// 修改
		}
		return bitSet;
	}
	
	public boolean isSupportSetPower(){
		return true;
	}

	public void setPowerEffect(SoundUtls ss, boolean on){
		if(on){
			ss.playSound(SoundUtls.AIRPLUG_ON);
		}else{
			ss.playSound(SoundUtls.AIRPLUG_OFF);
		}
	}
	
	public int getLossFlag(DevInfo dev){
		return 2;
	}
	
	public boolean setLossFlag(DevInfo dev, boolean set){
		return true;
	}
	
	public int getDevIconRid(DevInfo dev){return getDevIconRid();}

	//其他类型的设备可根据各自自定义点击事件（返回true 表示不执行基类方法）
	public boolean itemClickAction(Activity context, DevInfo childDevInfo) {
		return false;
	}
	
	public abstract void gotoSmartconfigNextPage(BaseActivity context, Bundle bundle);
	
	//控制设备
	public abstract void gotoControlPage(BaseActivity context_, Bundle bundle);
	
	public int getDevInRFPageIconRid(){
		return 0;
	}
	
	//返回历史记录 的activity
	public Class<?> getHistoryActivity(){
		return MagneticHistoryActivity.class;
	}
	
	public int[][] getExttypes(){
		return extTypes;
	}
	
	public Class<?> getTimerEditPageClass(){
		return PeriodTimerEditActivity.class;
	}

	//是否含警报类型基类默认没有
	public boolean hasPushAlarm(){
		return false;
	}
	
	/**
	 *  根据设备句柄获取设备名称
	 * @param handle			设备(Slave/DevInfo)句柄
	 * @param is_phone_user  是否是手机用户设备
	 * @return
	 */
	public static String getWuDevName(int handle, boolean is_phone_user){
		String name = null;
		// MyUtils.isObjHandle decides the handle kind: object handles are looked up as a Slave
		// through UserManager, and other handles go through getDevInfo.
		if (MyUtils.isObjHandle(handle)) {  // slave
			Slave slave = (Slave) UserManager.getObjByHandle(handle, is_phone_user);
			name = getWuDevName(slave);
		}
		else { // devinfo
			DevInfo dev = getDevInfo(is_phone_user, handle);
			name = getWuDevName(dev);
		}
		return name;
	}
	
	/**
	 * 根据Slave get 设备名称
	 * @param slave
	 * @return		应该不会(返回空)
	 */
	public static String getWuDevName(Slave slave){
		
		// A missing object is logged and yields "" rather than null.
		if (slave == null) {
			Log.Activity.e("getWuDevName(Slave) slave is null");
			return "";
		}
		return getWuDevName(slave.dev_type, slave.ext_type, slave.name, slave.sn);
	}

	/**
	 * 根据DevInfo get 设备名称
	 * @param dev
	 * @return		应该不会(返回空)
	 */
	public static String getWuDevName(DevInfo dev){
		if (dev == null) {
			Log.Activity.e("getWuDevName(DevInfo) dev is null");
			return "";
		}
		return getWuDevName(dev.sub_type, dev.ext_type, dev.nickname, dev.sn);
	}

	/**
	 * 根据设备类型 get 设备名称
	 * @param subType
	 * @param extType
	 * @param nickName	可以为null, 或空, 或+[后四位]
	 * @param sn
	 * @return		应该不会(返回空)
	 */
	private static String getWuDevName(int subType, int extType,  String nickName, long sn){
		String name = null;
		// When no group matches, getWuDevName_ returns null, which is logged and replaced by "".
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(subType, extType);
		name = getWuDevName_(dev, nickName, sn);
		if (name == null) {
			Log.Activity.e("getWuDevName_() not found wudev! subType=" + subType + ", extType=" + extType);
			name = "";
		}
		
		return name;
	}
	
	/**
	 * 根据WuDev得到设备名称
	 * @param rootWudev
	 * @param nickName 	可以为null, 或空, 或+[后四位], +[后四位]
	 * @param sn	
	 * @return		    null表示不存在当前设备类型
	 */
	private static String getWuDevName_(WuDev rootWudev, String nickName, long sn){
		
		// Without a group the result is null whatever the nickname, which marks the type as
		// unknown to the caller.
		if (rootWudev == null) {
			nickName = null;
		}
		else if(isInvalidNickname(nickName, sn)){
			Context context = CLibApplication.getAppContext();
			String devName = context.getResources().getString(rootWudev.getScanDevDescRid());
			// Unlike buildDevName, there is no space before the bracket and no styling, and the
			// text comes from the application context.
			StringBuffer buffer = new StringBuffer(devName).append("["). 
					append(MyUtils.formatSnLast4Show(Long.valueOf(sn))).append("]");
			nickName = buffer.toString();
		}
		
		return nickName;
	}
	
	/**
	 * 昵称是否无效
	 * @param nickName
	 * @param sn
	 * @return
	 */
	private static boolean isInvalidNickname(String nickName, long sn){
		if (TextUtils.isEmpty(nickName)) {
			return true;
		}
		// A nickname equal to the decimal serial is treated as a placeholder, as in the list-title
		// methods.
		return nickName.equals(String.valueOf(sn));
	}

	public static DevInfo getDevInfo(boolean is_phone_user, int handle) {
		DevInfo dev = null;
		if(is_phone_user)
		{
			// For a phone user the handle is looked up as a device in CLib; otherwise it is a user
			// handle and that user's master device is returned. Either path can return null.
			dev = CLib.DevLookup(handle);
		}else
		{
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user != null)
			{
				dev = user.getMasterDeviceInfo();
			}
		}
		return dev;
	}
}
