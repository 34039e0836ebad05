/*
 * Provides static helpers for curtain-motor slaves: finding them among every user's master-device
 * objects, reading their motor info, pairing two motors for binding and building their display
 * names. A slave counts as a curtain only when dev_type is 0x1e and ext_type is 0x42, and the same
 * test sits in getMotorInfo and findAllCurtainDev. The bind lookups build on findAllCurtainDev and
 * getMotorInfo, and skip the caller's own handle and any slave whose virtual DevInfo has
 * obj_status other than 2. The two name builders share one lookup path and differ only in their
 * fallback text.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class ZhCurtainDevUtils {
	

	/**
	 * Magic values at or below this are treated as "no partner" by findBindDev.
	 */
	public static final int INVALID_MAGIC = 0;
	
	/**
	 * Returns null when the handle has no object, the slave is not the 0x1e/0x42 curtain pair, or
	 * it has no rfdev; otherwise it casts the rfdev private data to motor info.
	 */
	public static ZhMotorInfo getMotorInfo(int handle) {
		Slave s;
		Obj obj = UserManager.getObjByHandle(handle, false);
		if(null != obj ) {
			s = (Slave)obj;
			if(null != s ) {
				if(s.dev_type == 0x1e && s.ext_type == 0x42 ) {
					if(s.rfdev != null) {
						ZhMotorInfo info = (ZhMotorInfo) s.rfdev.dev_priv_data;
						return info;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Drops the first three decimal digits of the serial and parses the rest, e.g. 1234567 ->
	 * "4567" -> 4567. Serials with fewer than three digits make substring throw, exactly three
	 * leave "" and fail to parse, and a remainder beyond int range throws NumberFormatException.
	 */
	public static int getMagicNumber(long dev_sn) {
		String strMagic;
		
		String tmp = Long.toString(dev_sn);
		
		strMagic = tmp.substring(3, tmp.length());
		
		return Integer.parseInt(strMagic);
	}
	
	/**
	 * Scans the objects of every user's master device and keeps only the curtain slaves, in
	 * user-then-object order; users with no master device or a null object list add nothing.
	 */
	public static List<Slave> findAllCurtainDev() {
		List<Slave> devs = new ArrayList<Slave>();
		ArrayList<UserInfo> allUser = UserManager.sharedUserManager().getAllUserInfo();
		
		for( UserInfo user: allUser ) {
			DevInfo dev = user.getMasterDeviceInfo();
			if(null != dev && null != dev.objs) {
				for( Obj obj: dev.objs ) {
					Slave s = (Slave) obj;
					if(null != s) {
						if(s.dev_type == 0x1e && s.ext_type == 0x42 ) {
							devs.add(s);
						}
					}
				}
			}
		}
		
		return devs;
	}
	
	/**
	 * Candidates exclude the given handle itself and need obj_status 2 plus readable motor info
	 * before the type test below is applied.
	 */
	public static List<Slave> findAllBindableDev(int handle, byte type) {
		List<Slave> devs = findAllCurtainDev();
		List<Slave> bindList = new ArrayList<Slave>();
		for( Slave s: devs ) {
			DevInfo dev = DevInfo.buildRFSlaveVirtualDevInfo(s.handle, s.dev_info);
			ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(s.handle);
			if(s.handle != handle && dev.obj_status == 2 && motor != null) {
				// same open type, or a motor whose type is neither of the two known ones
				if(motor.type == type || (motor.type != 0 
						&& motor.type != 1)) {
					bindList.add(s);
				}
			}
		}
		
		return bindList;
	}
	
	/**
	 * Returns the first curtain other than the handle whose motor has the same magic and type; a
	 * magic of zero or less returns null without scanning.
	 */
	public static Slave findBindDev(int handle, int magic, byte type) {
		if(magic > INVALID_MAGIC ) {
			List<Slave> devs = findAllCurtainDev();
			ZhMotorInfo motor;
			for( Slave s: devs ) {
				motor = ZhCurtainDevUtils.getMotorInfo(s.handle);
				DevInfo dev = DevInfo.buildRFSlaveVirtualDevInfo(s.handle, s.dev_info);
				if(s.handle != handle && dev.obj_status == 2 && motor != null) {
					if(motor.magic == magic && motor.type == type) {
						return s;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * With a null slave the generic curtain title is returned. Otherwise the title from the
	 * device-type class is preferred, and the fallback is "title [sn]", with the serial formatted
	 * by formatSnLast4Show.
	 */
	public static SpannableStringBuilder getShowName(Slave slave)
	{
		SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
		Context context;

		context = CLibApplication.getInstance();

		if (slave == null)
		{
			nameBuilder.append(context.getString(R.string.curtain_dev_list_title));
		}
		else
		{
			DevInfo dev_slave = null;

			dev_slave = DevInfo.buildRFSlaveVirtualDevInfo(slave.handle, slave.dev_info);
			if (dev_slave != null)
			{
				WuDev dev_sub = null;

				dev_sub = ShareData.getDevTypeCallback().getDevTypeClass(dev_slave);
				if (dev_sub != null)
				{
					// The builder is replaced here, so in the fallback below the text is appended
					// onto this returned builder when it came back empty.
					nameBuilder = dev_sub.getDevListItemTitle(context, dev_slave);
					if (!TextUtils.isEmpty(nameBuilder)) return nameBuilder;
				}
			}

			nameBuilder.append(CLibApplication.getInstance().getString(R.string.curtain_dev_list_title));
			nameBuilder.append(" [");
			nameBuilder.append(MyUtils.formatSnLast4Show(slave.sn));
			nameBuilder.append("]");
		}

		return nameBuilder;
	}
	
	/**
	 * Resolves the name the same way as getShowName, but the fallback label depends on the motor
	 * type: no motor info or type 0 gives the curtain title, and any other type gives the screen
	 * label.
	 */
	public static SpannableStringBuilder getShowNameByType(Slave slave)
	{
		SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
		Context context;

		context = CLibApplication.getInstance();

		if (slave == null)
		{
			nameBuilder.append(context.getString(R.string.curtain_dev_list_title));
		}
		else
		{
			DevInfo dev_slave = null;

			dev_slave = DevInfo.buildRFSlaveVirtualDevInfo(slave.handle, slave.dev_info);
			if (dev_slave != null)
			{
				WuDev dev_sub = null;

				dev_sub = ShareData.getDevTypeCallback().getDevTypeClass(dev_slave);
				if (dev_sub != null)
				{
					nameBuilder = dev_sub.getDevListItemTitle(context, dev_slave);
					if (!TextUtils.isEmpty(nameBuilder)) return nameBuilder;
				}
			}
			ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(slave.handle);
			if(motor == null || motor.type == 0){
				nameBuilder.append(CLibApplication.getInstance().getString(R.string.curtain_dev_list_title));
			}else{
				nameBuilder.append(CLibApplication.getInstance().getString(R.string.curtain_dev_screen));
			}
			nameBuilder.append(" [");
			nameBuilder.append(MyUtils.formatSnLast4Show(slave.sn));
			nameBuilder.append("]");
		}

		return nameBuilder;
	}
}
