/*
 * Collects static helpers used by the app's screens: bit inspection, validation and formatting of
 * 12-digit serial numbers and phone numbers, temperature conversion driven by the Config unit
 * setting, and dp/px scaling. It also resolves device, user and slave objects from integer
 * handles, using CLib lookups for phone users and UserManager otherwise. The remaining helpers
 * cover window-size queries, a float-window permission check, and opening a permission editor
 * screen on one manufacturer's system. Two pieces of static state are shared: the nf serial
 * formatter and lastClickTime, which isFastDoubleClick updates.
 */
package com.ixnezo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyUtils
{
	/**
	 * Returns the index of the lowest set bit, so 12 (binary 1100) gives 2, or -1 when src is 0.
	 */
	public static int getSetBit(int src)
	{
		int result = -1;
		int test = 0x00000001;
		for( int i = 0; i < 32 ; i++)
		{
			if((test<<i&src) != 0)
			{
				result = i;
				break;
			}
		}
		return result; 
	}
	
	/**
	 * Always returns 32 entries, least significant bit first. Entry i is 1 when bit i is set, so 5
	 * gives [1,0,1,0,...].
	 */
	public static  ArrayList<Integer> getSetBits(int src)
	{
		ArrayList<Integer> setBits = new ArrayList<Integer>();
		int test = 0x00000001;
		for( int i = 0; i < 32 ; i++)
		{
			if((test<<i&src) != 0)
			{
				setBits.add(1);
			}
			else
			{
				setBits.add(0);
			}
		}
		return setBits; 
	}
	
 
	/*判断是否是sn为12位数字*/
	public static boolean isSn(String sn) {
		// Spaces are removed first, so "1010 0000 1234" passes. A null argument throws
		// NullPointerException.
		boolean result = false;
		String s = sn.replaceAll(" ", "");
		if(12 == s.length())
		{
			for(int i = 0; i < s.length(); ++ i)
			{
				if(s.charAt(i) > '9' || s.charAt(i) < '0')
					return result;
			}
			return true;
		}
		return result;
	}
	
	
	public static boolean isPhoneNumber(String Phone)
	{
		boolean result = false;
		
		// Requires exactly 11 ASCII digits starting with '1'.
		if ((Phone == null) || (Phone.length() != 11) || (Phone.charAt(0) != '1'))
			return result;
		
		for (int index = 0; index < Phone.length(); ++ index)
		{
			char c = Phone.charAt(index);
			if (c < '0' || c > '9')
				return result;
		}
		
		return true;
	}
	
	
	public static boolean isEPlug(String str_sn){
		boolean result = false;
		if(str_sn == null || str_sn.length() != 12){
			return result;
		}
		
		try{
			// The parse rejects non-numeric strings. A sign character could still parse, but it
			// fails the prefix test below.
			Long.valueOf(str_sn);
		}catch(NumberFormatException e){
			return result;
		}
		
		if(str_sn.substring(0, 3).equals("101")){
			result = true;
		}
		return result;
	}
	
	public static boolean isAirPlug(String str_sn){
		boolean result = true;
		if(str_sn == null || str_sn.length() != 12){
			return false;
		}
		
		try{
			Long.valueOf(str_sn);
		}catch(NumberFormatException e){
			return false;
		}
		
		// Accepts serial numbers beginning with "6" or "808".
		if(str_sn.substring(0, 1).equals("6") || str_sn.substring(0, 3).equals("808")){
			result = true;
		}
		else{
			result = false;
		}
		
		return result;
	}
	
	
	public static boolean containPhoneNumber(String phone_number, String[] phone_list)
	{
		boolean result = false;
		if (phone_list != null)
		{
			for(int i = 0; i < phone_list.length; i++)
			{
				// Both sides are trimmed before comparing. A null phone_number with a non-empty
				// list throws.
				if(phone_list[i].trim().equals(phone_number.trim()))
					return true;
			}
		}
		return result;
	}

	/**
	 * Returns characters 8 to 11 of the padded form, so 101000001234 gives "1234". For numbers
	 * longer than 12 digits these are not the last four.
	 */
	public static  String FormatSnLastSet(long sn)
	{
		String str = FormatSn(sn);
		return str.substring(8, 12);
	}

  /**
   * Pads serial numbers with leading zeros to at least 12 digits, so 123 becomes "000000000123".
   * This one instance is shared by every caller.
   */
  static DecimalFormat nf = new DecimalFormat("000000000000"); 
	public static  String FormatSn(long sn)
	{
		return nf.format(sn);
	}
	/**
	 * Counts bytes in the platform default charset, not characters, so multi-byte characters reach
	 * the 15-byte limit sooner. Null returns false.
	 */
	public static boolean judgmentModifyNameLength(String name)
	{
		boolean result = false;
		if(name != null)
			{
				byte b[] = name.getBytes();
				if (b.length <= 15) {
					result = true;
				}
			}
		return result;
	}
	
	/**
	 * Splits the padded serial number into groups of four separated by spaces, so 101000001234
	 * becomes "1010 0000 1234". A null Long throws when it is unboxed.
	 */
	public static String formatSnShow(Long long_sn)
	{
		String sn = FormatSn(long_sn);
		String formatSn = new String();
		int cnt = sn.length()/4;
		if((sn.length()%4) > 0)
			cnt ++;
		for(int i = 0; i < cnt; ++i)
		{
			if((i+1) < cnt) 
				formatSn += sn.substring(i*4, i*4 + 4) + " ";
			else
				formatSn += sn.substring(i*4);
		}
		
		return formatSn;
	}
	
	/**
	 * Keeps only the final group from the same split: "1234" for a 12-digit number. For a 14-digit
	 * number it keeps the trailing 2 digits.
	 */
	public static String formatSnLast4Show(Long long_sn)
	{
		String sn = FormatSn(long_sn);
		String formatSn = new String();
		int cnt = sn.length()/4;
		if((sn.length()%4) > 0)
			cnt ++;
		for(int i = 0; i < cnt; ++i)
		{
			if((i+1) >= cnt) 
				formatSn += sn.substring(i*4);
		}
		
		return formatSn;
	}
	public static boolean isEmpty(String input) 
    {  
        // Null, empty, or only spaces, tabs, CRs and LFs all count as empty.
        if (input == null || "".equals(input))  
            return true;  
          
        for (int i = 0; i < input.length(); i++) 
        {  
            char c = input.charAt(i);  
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') 
            {  
                return false;  
            }  
        }  
        return true;  
    }  
	
	/** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds non-negative results. At density 2, 10.3dp gives
        // 21.1, which becomes 21.
        return (int) (dpValue * scale + 0.5f);  
    }  
  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }  
  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp 
     */  
    public static int px2sp(Context context, float pxValue) {  
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
        return (int) (pxValue / fontScale + 0.5f);  
    }  
    
    private static long lastClickTime = 0;

	/**
	 * Returns true when the call comes within 1000 ms of the last accepted click. Only accepted
	 * clicks move lastClickTime, so calls at 0, 600 and 1200 ms return false, true, false. Two
	 * calls in the same millisecond both count as accepted.
	 */
	public static boolean isFastDoubleClick() {
		boolean result = false;
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			result = true;
		} else {
			lastClickTime = time;
		}
		return result;
	}
    /**
     * Splits total into number decimal digits, most significant first and zero-padded, so (123, 5)
     * gives [0,0,1,2,3]. Leftover high digits are dropped and logged.
     */
    public static int []getIntArry(int total,int number){
    	int []arry=new int[number];
    	for(int i=0;i<number;i++){
    		arry[number-i-1]=total%10;
    		total=total/10;
    	}
    	if(total>0)
    		Log.File.e("超出显示范围");
    	return arry;
    }
    
    //格式化浮点精确到小数点后多少位
    public static String formatFloatAccuracy(float fl,int accuracy){
		// Accuracy must be between 0 and 7. The pattern becomes "##0" or, for example, "##0.00",
		// and DecimalFormat then rounds half-even.
		if(accuracy <0 || accuracy > 7){
			throw new IllegalArgumentException("精确位数不能小于0");
		}
		
		StringBuffer sb = new StringBuffer("##0");//有小数点必须有一位
		if(accuracy >=1){
			sb.append(".");
		}
		
		for(int i =1;i<=accuracy;i++){
			sb.append("0");
		}
		DecimalFormat fnum = new DecimalFormat(sb.toString());
		return fnum.format(fl);
    }
    
    /**
	 * 把摄氏度转化为华氏度
	 * @param centi
	 * @return
	 */
	public static int centi2fah(int centi){
		// The cast truncates toward zero, so 21°C gives 69.8 and then 69. The int getDisplayTemp
		// rounds to 70 instead.
		double d_x =  1.8 * centi + 32;
		
		return (int)d_x;
	}
	
	public static int fah2centi(int fah){
		// Truncates as well: 70°F gives 21.1 and then 21.
		double d_x = (fah - 32.0) / 1.8;
		return (int)d_x;
	}
	
	public static float centi2fah(float centi){
		double d_x = 1.8 * centi + 32;
		return (float)d_x;
	}
	
	public static float fah2centi(float fah){
		double d_x = (fah - 32.0) / 1.8;
		return (float)d_x;
	}
	
	/**
     * 能够将传入的摄氏温度转换成对应的华氏温度并返回（如果当前单位是华氏度）
     * 如果当前单位是摄氏度则将传入温度返回并不做任何处理
     * @param centi 传入的摄氏温度
     * @return 返回对应的华氏温度或者摄氏温度
     */
    public static float getDisplayTemp(Context ctx,float centi)
    {
        // Any unit other than TEMP_UINT_CENTI is treated as Fahrenheit.
        int tempUnit = Config.getInstance(ctx).getTempUnit();
        // 1 表示摄氏度
        if(tempUnit == Config.TEMP_UINT_CENTI)
            return centi;
        return centi2fah(centi);
    }
    
    /**
     * 能够将传入的摄氏温度转换成对应的华氏温度并返回（如果当前单位是华氏度）
     * 如果当前单位是摄氏度则将传入温度返回并不做任何处理
     * @param centi 传入的摄氏温度
     * @return 返回对应的华氏温度或者摄氏温度
     */
    public static int getDisplayTemp(Context ctx,int centi)
    {
    	int tempUnit = Config.getInstance(ctx).getTempUnit();
        if(tempUnit == Config.TEMP_UINT_CENTI)
            return centi;
        // Converts via float and rounds, so 21°C displays as 70, not 69.
        return Math.round(centi2fah((float)centi));
    }
    
    /**
     * 能够根据当前的温度单位返回对应温度单位的字符串表示（华氏 OR 摄氏）
     * @return 返回温度单位的字符串表示
     */
    public static String getTempUintString(Context ctx)
    {
        int unitId = Config.getInstance(ctx).getTempUnit() == Config.TEMP_UINT_CENTI ? 
        		R.string.temp_unit_centi : R.string.temp_unit_fah;
        return ctx.getString(unitId);
    }
    
    // 对象句柄范围为 [0x02000000, 0x03000000)
    public static boolean isObjHandle(int handle){
		// The range is 0x02000000 through 0x02FFFFFF. getDevByUnkownTypeHandle uses it to choose
		// between the two lookups.
		return (handle >= 0x02000000 && handle < 0x03000000);
	}
    
    public static DevInfo getDevByUnkownTypeHandle(int handle, boolean isPhoneUser){
    	return isObjHandle(handle) ? getDevByObjHandle(handle, isPhoneUser) : getDevByHandle(handle, isPhoneUser);
    }
    
    /**
     * Phone users are looked up directly in CLib. Other users resolve to the master device of the
     * user that owns the handle, or null if there is none.
     */
    public static DevInfo getDevByHandle(int handle, boolean isPhoneUser){
		DevInfo dev = null;
		if(isPhoneUser){
			dev = CLib.DevLookup(handle);
		}else{
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
			if(userInfo != null){
				dev = userInfo.getMasterDeviceInfo();
			}
		}
		return dev;
	}
	
	public static DevInfo getDevByObjHandle(int obj_handle, boolean isPhoneUser){
		DevInfo dev = null;
		if(isPhoneUser){
			dev = CLib.DevLookupbyObjectHandle(obj_handle);
		}else{
			UserInfo user = UserManager.sharedUserManager().findUserInfoByObjectHandle(obj_handle);
			if(user != null){
				dev = user.getMasterDeviceInfo();
			}
		}
		return dev;
	}
	
	/**
	 * Returns null both when the lookup fails and when the object found is not a Slave.
	 */
	public static Slave getSlaveBySlaveHandle(int handle, boolean isPhoneUser){
		Obj slave = null;
		if(isPhoneUser){
			slave = CLib.ObjLookupByHandle(handle);
		}else{
			slave = UserManager.sharedUserManager().findObjectByHandle(handle);
		}
		if(slave != null && slave instanceof Slave){
			slave = (Slave)slave;
		}else{
			slave = null;
		}
		return (Slave)slave;
	}
	
	/**
	 * 保留小数点后数字
	 * @param src
	 * @param digit
	 * @return
	 */
	public static BigDecimal getFormat(float src, int digit)
	{
		// Going through Float.toString keeps the short decimal form. 2.675f rounds half-up to
		// 2.68, whereas new BigDecimal(float) would see 2.67499… and give 2.67.
		BigDecimal ff = new BigDecimal(Float.toString(src));
		BigDecimal retf = ff.setScale(digit, BigDecimal.ROUND_HALF_UP);

		return retf;
	}
	
	/**
	 * 获取应用窗口模式下的屏幕宽
	 * @return
	 */
	public static int getGuideScreenWidth(){
		// Uses the application context, so it works without an Activity.
		WindowManager manager = (WindowManager)CLibApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int w = display.getWidth();
		return w;
	}
	/**
	 * 获取应用窗口模式下的屏幕高
	 * @return
	 */
	public static int getGuideScreenHeight(){
		WindowManager manager = (WindowManager)CLibApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getHeight();
	}
	
	
	/**
	 * 判断miui系统是否可以显示悬浮窗口
	 * @param ctx
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isSupportFloatWindow(Context ctx) 
	{ 
		// Stays true below API 19 and when reflection fails, so only an explicit non-allowed mode
		// reports false.
		boolean result = true;
		if (Build.VERSION.SDK_INT >= 19) 
		{ 
			AppOpsManager manager = (AppOpsManager)ctx.getSystemService(Context.APP_OPS_SERVICE); 
			// AppOpsManager.checkOp (added in API 19) is hidden by default, 
			// so we use reflection
			try 
			{ 
				Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class); 
				method.setAccessible(true); 
				// AppOpsManager.OP_SYSTEM_ALERT_WINDOW == 24 
				Integer permission = (Integer)method.invoke(manager, 24, Binder.getCallingUid(), ctx.getPackageName()); 
				if (permission != AppOpsManager.MODE_ALLOWED) 
				{ 
					// No permission 
					return false; 
				} 
				else 
				{ 
					// Permission ok 
					return true; 
				} 
			} 
			catch (Exception e) 
			{ 
				Log.Activity.e(e.toString());			
			} 
		} 
		return result; 
	} 
	
	/**
	 * 获取当前miui系统版本
	 * @return
	 */
	public static int getMiUiSysInfo(Context ctx) 
	{
		// Returns -1 for other manufacturers. For this manufacturer it returns 1 for "V5", 2 for
		// "V6" and 0 for anything else, including a failed read.
		int result = -1;
		if(Build.MANUFACTURER.equals("Xiaomi"))
		{
			String line = null;
			Process p = null;
			BufferedReader input = null;
			// 获取系统属性
			try 
			{
				// Reads the system property through a getprop child process. The finally block
				// closes the reader and destroys the process on both paths.
				p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
				input = new BufferedReader(new InputStreamReader(p.getInputStream()),1024);
				line = input.readLine();
			} catch (Exception e) 
			{
				Log.Activity.e(e.toString());
			} finally
			{
				if(input != null)
				{
					try
					{
						input.close();
					} catch (IOException e)
					{
						Log.Activity.e(e.toString());
					}
				}
				if(p != null)
				{
					p.destroy();
				}
			}

			result = 0;
			// 判断miui版本号,返回对应的版本号
			if(null != line)
			{
				if(line.equals("V5"))
				{
					result = 1;
				}
				else if(line.equals("V6"))
				{
					result = 2;
				}
			}
		}
		
		return result;
	}
	
	public static void openMiuiPermissionActivity(Context context) 
	{
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		// Versions 1 and 2 target different editor components. Any other value keeps only the bare
		// action.
		int misys = getMiUiSysInfo(context);
		if(misys == 1)
		{
			PackageInfo pInfo = null;
			try 
			{
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) 
			{
				Log.Activity.e(e.toString());
			}

			intent.setClassName(context, "com.miui.securitycenter.permission.AppPermissionsEditor");
			intent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
		}
		else if(misys == 2)
		{
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
			intent.putExtra("extra_pkgname", context.getPackageName());
		}

		// The screen starts only when something resolves the intent and the context is an
		// Activity, using request code 2. Otherwise nothing is started.
		if (isIntentAvailable(context, intent)) 
		{
			if(context instanceof Activity)
			{
				Activity app = (Activity)context;
				app.startActivityForResult(intent, 2);
			}
		} 
		else 
		{
			Log.Activity.e("Intent is not available!");
		}
	}
	
	/**
	 * 检查intent是否可用
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) 
	{
		// The intent is available when at least one activity can handle it.
		return intent != null && context.getPackageManager().queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES).size() > 0;
	}
	
	/**
	 * 限定value在min-max之间
	 * @param min
	 * @param max
	 * @param value
	 * @return
	 */
	public static float limitalue(float min, float max, float value)
	{
		// Values above max become max and values below min become min. NaN fails both comparisons
		// and is returned unchanged.
		float result = value;
		
		if(value > max)
		{
			result = max;
		}
		else if(value < min)
		{
			result = min;
		}
		
		return result;
	}
}
