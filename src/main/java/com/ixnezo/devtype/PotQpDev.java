/*
 * Describes a pot device type for the device list: its icon, title and status text and color, its
 * tabbed control page, and static helpers that fetch the pot's QianpaPanInfo by handle and turn
 * its state, cooking mode, error number and scenes into strings and GridItem arrays. Status text
 * flows from getDevDescTextAndColor into getDevDescText and getDevDescColor, which read the pot
 * info through com_udp_info or getSubDevInfo. The grid helpers pair string arrays with drawable
 * lists of equal length by index, then append the user's stored scenes. Built-in scene ids encode
 * mode and position, which getModesDefualtParamsById and getScenenameByModeSceneId decode again.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.QianPaPanSceneparam;
import com.ixnezo.clib.QianpaPanInfo;
import com.ixnezo.clib.QianpaPanSenceItem;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.pot.qianpa.QianpaPotTabActivity;
import com.galmevo.teapot.qianpa.GridItem;

import java.util.ArrayList;

public class PotQpDev extends WuDev
{
    public PotQpDev(int[] type, ArrayList<String> prefix)
    {
    	super(type, prefix);
    }
    public PotQpDev(int[] type, int[][] auxtype, ArrayList<String> prefix)
    {
    	super(type, auxtype, prefix);
    }
    
    @Override
    public int getGroupTitleRid()
    {
    	return R.string.slave_pot_qianpa;
    }
    
	@Override
	public int getDevIconRid() {
		return R.drawable.dev_qp_pot;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
	
	
	/**
	 * Starts the tab activity with the whole caller bundle forwarded unchanged.
	 */
	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
	       Intent intent = new Intent();
	       intent.putExtras(b);
	       intent.setClass(curActivity, QianpaPotTabActivity.class);
		   curActivity.startActivity(intent);
	}
	
	/**
	 * Writes the control activity's class name and the localized pot title into the caller's
	 * bundle, so b is changed for the caller too, then opens EplugModInfoActivity with it.
	 */
	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
		b.putString("class_name", QianpaPotTabActivity.class.getName());
		b.putString("slave_dev_name", curActivity.getString(R.string.slave_pot_qianpa));
		Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
		intent.putExtras(b);
		curActivity.startActivity(intent);
	}
	
	
	/**
	 * Data counts as ready only when the base class finds this pot's sub-device info.
	 */
	@Override
	public boolean checkData(DevInfo dev) {
		return getSubDevInfo(dev) != null;
	}
    
    /**
     * Keeps the base class text when it gives one; otherwise builds it from getDevDescText and
     * colors all of it, from 0 to its length, with getDevDescColor.
     */
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
    	SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, dev);
    	if(buffer == null) {
    		StringBuffer sBuffer = new StringBuffer();
    		sBuffer.append(getDevDescText(ctx, dev));
			int end = sBuffer.length();
			buffer = new SpannableStringBuilder(sBuffer);
			ForegroundColorSpan span = new ForegroundColorSpan(
					getDevDescColor(ctx, dev));
			buffer.setSpan(span, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	return buffer;
    }
    
    /**
     * Starts from the warning color: no network, a null dev, or a last_err that is neither 0 nor
     * above 14 (for example 3 or -1) keep it; a logged-in online device gets green whatever its
     * pot stat; any other device gets the read gray.
     */
    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {
    	int ret = 0;
		/* 读的灰色 */
		int tmp_c = ctx.getResources().getColor(R.color.read_gray);
		/* 无网模式或者错误大于14 显示橙色字体 ，各个页面用到 */
		int tmp_w = ctx.getResources().getColor(
				R.color.air_plug_list_statu_warn);
		int ol_c = ctx.getResources().getColor(R.color.green);
		ret = tmp_w;
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED) {
			ret = tmp_w;
		} else {
			if (dev == null) {
				ret = tmp_w;
			} else {
				if (dev.last_err == 0 || dev.last_err > 14) {
					if (dev.is_login && dev.is_online) {
						QianpaPanInfo dev_pot = (QianpaPanInfo) getSubDevInfo(dev);
						if (dev_pot == null) {
							ret = ol_c;
						} else {
							if (dev_pot.stat != 0) {
								ret = ol_c;
							} else {
								ret = ol_c;
							}
						}
					} else {
						ret = tmp_c;
					}
				} else {
					ret = tmp_w;
				}
			}
		}
    	return ret;
    }
    
	/**
	 * True for any non-null devInfo; none of its fields are inspected.
	 */
	@Override
	public boolean isSubDevInfoValid(DevInfo devInfo)
	{
		boolean valid = false;
		if (null != devInfo) {
			valid = true;
		}
		else
		{
			valid = false;
		}
		return valid;
	}
	
	/**
	 * Null, offline or info-less devices fall back to the base text; an online pot shows its
	 * cooking state, and a stat outside 0 to 3 (empty from getCurStateDesp) shows the plain online
	 * text instead.
	 */
	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String desp = null;		
		QianpaPanInfo potInfo = null;
		if (dev != null && dev.com_udp_info != null) {
			// Assumes device_info holds a QianpaPanInfo; the cast fails for any other type.
			potInfo = (QianpaPanInfo)dev.com_udp_info.device_info;
		}
		if (dev == null || !dev.is_online || potInfo == null) {
			desp = super.getDevDescText(ctx, dev);
		} else {
			if(dev.is_online)
			{
				desp = getCurStateDesp(potInfo);
				if(desp.equals("")) desp = ctx.getString(R.string.sys_dev_state_online);
			} else {
				desp = ctx.getString(R.string.v3_board_power_down);
			}
		}
		return desp;
	}

   @Override
	public int getDevListTabColorRid()
	{
		return R.color.tab_color_tmc_yl;
	}
   
   	/**
   	 * The pot cannot be switched from the list: setPower reports false and getPowerStat reports no
   	 * power state.
   	 */
   	@Override
	public boolean setPower(DevInfo devInfo, boolean power) {
		boolean ret=false;
		return ret;
	}
	
	@Override
	public int getPowerStat(DevInfo devInfo) {
		return POWER_SWITCH_STAT_NA;
	}
	
	
	/**
	 * Phone users look the handle up in CLib directly; other users resolve the handle to a
	 * UserInfo and take its master device, giving null when no user matches.
	 */
	public static DevInfo getDevInfo(boolean is_phone_user,int handle) {
		DevInfo dev = null;
		if (is_phone_user) {
			dev = CLib.DevLookup(handle);
		}else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
		return dev;
	}

	/**
	 * Same lookup as getDevInfo, then returns the pot info carried in com_udp_info, or null when
	 * the device or its UDP info is missing.
	 */
	public static QianpaPanInfo getPotInfo(boolean is_phone_user, int handle)
	{
		QianpaPanInfo potInfo = null;
		DevInfo dev = getDevInfo( is_phone_user, handle);

		if (dev != null) {
			if(dev.com_udp_info != null) {
				potInfo = (QianpaPanInfo)dev.com_udp_info.device_info;
			}
		}
		return potInfo;
	}
	
	/**
	 * Reads strings through the application context, so no Activity is needed; stat 0 to 3 map to
	 * qpp_stat_idle, qpp_stat_cooking, qpp_stat_temp and qpp_stat_exec, and any other stat or a
	 * null potInfo yields "".
	 */
	public static String getCurStateDesp(QianpaPanInfo potInfo)
	{

		Resources res = CLibApplication.getAppContext().getResources();
		String str_desp = "";
		if (potInfo != null) {
			switch(potInfo.stat) {
			case 0:
				str_desp = res.getString(R.string.qpp_stat_idle);
				break;
			case 1:
				str_desp = res.getString(R.string.qpp_stat_cooking);
				break;
			case 2:
				str_desp = res.getString(R.string.qpp_stat_temp);
				break;
			case 3:
				str_desp = res.getString(R.string.qpp_stat_exec);
				break;
			}
		}
		return str_desp;
	}
	
	/**
	 * cooking_mode 1 to 5 picks the qpp_modes entry at that same index, so entry 0 is never
	 * returned here and the array needs at least six entries; other values give "".
	 */
	public static String getCurModeDesp(QianpaPanInfo potInfo)
	{

		Resources res = CLibApplication.getAppContext().getResources();
		String str_desp = "";
		if (potInfo != null) {
			String[] str_desps = res.getStringArray(R.array.qpp_modes);
			switch (potInfo.cooking_mode) {
			case 1:
				str_desp=str_desps[1];
				break;
			case 2:
				str_desp=str_desps[2];
				break;
			case 3:
				str_desp=str_desps[3];
				break;
			case 4:
				str_desp=str_desps[4];
				break;
			case 5:
				str_desp=str_desps[5];
				break;
			}
		}
		return str_desp;
	}

	
	/**
	 * Error numbers 1 to 9 map to qpp_errs entries 0 to 8, e.g. errNo 4 gives errs[3]; 0,
	 * negatives and 10 or more give "".
	 */
	public static String getCurErrDesp(int errNo)
	{
		String str_err = "";

		Resources res = CLibApplication.getAppContext().getResources();
		String[] errs = res.getStringArray(R.array.qpp_errs);
		
		if(errNo>0&&errNo<10) {
			str_err = errs[errNo-1];
		}

		return str_err;
	}

	/**
	 * 根据场景 id获得快捷模块UDP结构体 ;
	 */
	public static QianpaPanSenceItem getSceneSceneId(int scene_id,boolean is_phone_user,int handle){
		// Scans the first scene_count slots without breaking, so if several scenes share the id
		// the last one wins; null slots or slots without s_info are skipped, and null comes back
		// when none match.
		QianpaPanSenceItem senceItem=null;

		QianpaPanInfo panInfo = getPotInfo(is_phone_user, handle);
		// Relies on scenes holding at least scene_count entries.
		if(panInfo!=null && panInfo.scene_count>0 && panInfo.scenes!=null) {
			for(int i=0;i<panInfo.scene_count;i++) {
				if(panInfo.scenes[i]!=null
						&& panInfo.scenes[i].s_info!=null
						&& panInfo.scenes[i].s_info.s_id == scene_id) {
					senceItem=panInfo.scenes[i];
				}
			}
		}
		return senceItem;
	}
	
	/**
	 * 根据默认场景ID 获得模版名字
	 */
	public static String getScenenameByModeSceneId(int scene_id){
		String[] str_scene_name=null;
		
		Resources res = CLibApplication.getAppContext().getResources();
		// Default ids are (mode - 1) * 100 + position, as getGridModeDatas gives them, e.g.
		// scene_id 203 is the third porridge. Only mode 3 (mode - 1 == 2) has names; other ids
		// give "".
		int mode=scene_id/100+1;
		switch(mode-1){
		case 2:
			str_scene_name=res.getStringArray(R.array.qpp_mode_porridges);
			break;
		}
		
		// Positions start at 1, so scene_id 201 reads entry 0; callers must pass a position from 1
		// up to the array length.
		return str_scene_name==null?"":str_scene_name[scene_id%100-1];
	}
	
	/**
	 * 获得默认模式下的各参数值
	 */
	public static QianPaPanSceneparam getModesDefualtParamsById(int scene_id){
		// mode is scene_id / 100 + 1, and the switch is on mode - 1. For example, scene_id 203 gives
		// mode 3, case 2: microswitch 5, hot_degress 1, cook_time 60. An id whose mode - 1 is outside 1
		// to 5 keeps only s_id, cooking_mode and warm_temp 70.
		int mode=scene_id/100+1;
		QianPaPanSceneparam param=new QianPaPanSceneparam();
		
		param.s_id=scene_id;
		param.cooking_mode=mode;
		param.warm_temp=70;
		
		switch (mode-1) {
		case 1:
			param.microswitch=5;param.hot_degress=8;param.cook_time=20;
			break;
		case 2:
			param.microswitch=5;param.hot_degress=1;param.cook_time=60;
			break;
		case 3:
			param.microswitch=5;param.hot_degress=2;param.cook_time=60;
			break;
		case 4:
			param.microswitch=0;param.hot_degress=5;param.cook_time=80;
			break;
		case 5:
			param.microswitch=0;param.hot_degress=8;param.cook_time=60;
			break;
		}
		return param;
	}
	
	/**
	 * 获得所有模式
	 */
	public static GridItem[] getGridModeDatas(QianpaPanInfo potInfo,boolean hasKeep){
		// Builds the top-level mode grid: each qpp_modes entry pairs with the drawable at the same
		// index from getModesImgRes, and ids are index + 1, so pot_type_keep gets id 1 and
		// pot_type_porri id 3.
		GridItem[] gridItems = null;
		int[] mode_imgs = getModesImgRes();
		String[] mode_desps = CLibApplication.getAppContext().getResources().getStringArray(R.array.qpp_modes);
		ArrayList<GridItem> gridItemsArray = new ArrayList<GridItem>();
		
		// Returns null when qpp_modes and the six drawables differ in length, because the index
		// pairing would not line up.
		if (mode_imgs.length != mode_desps.length) {
			return null;
		}
		int start=0;
		// Without hasKeep the loop starts at index 1, dropping the first entry (id 1) from the
		// grid.
		if(!hasKeep){
			start=1;
		}
		
		for (int i = start; i < mode_desps.length; i++) {
			GridItem gridItem = new GridItem();
			gridItem.id = i + 1;
			gridItem.img_name = mode_desps[i];
			gridItem.img_res = mode_imgs[i];
			gridItemsArray.add(gridItem);
		}
		gridItems = listToArrayGridItem(gridItemsArray);
		return gridItems;
	}

	/**
	 * Only mode 3 has a sub-grid; it passes mode - 1, i.e. 2, so porridge items get ids 201 to 209
	 * and user scenes are matched on cooking_mode 2. Any other mode returns null.
	 */
	public static GridItem[] getItemsByMode(QianpaPanInfo potInfo,int mode){
		GridItem[] gridItems = null;
		switch (mode-1) {

		case 2:
			gridItems = getGridModePorrDatas(potInfo,mode-1);
			break;
		}
		return gridItems;
	}

	/**
	 * 根据参数得到所有的 GridItem 列表,包括默认的和用户自定义的模式
	 */
	public static ArrayList<GridItem> getGridModeDatas(QianpaPanInfo potInfo,
			int mode, int[] imgs, String[] desps) {
		// Built-in entries come first with ids mode * 100 + position (mode 2, position 1 gives
		// 201) and default parameters from getModesDefualtParamsById; user scenes follow in stored
		// order.
		ArrayList<GridItem> gridItemsArray = new ArrayList<GridItem>();

		// Null rather than an empty list on a length mismatch; getGridModePorrDatas passes that
		// null through listToArrayGridItem.
		if (imgs.length != desps.length) {
			return null;
		}

		for (int i = 0; i < desps.length; i++) {
			GridItem gridItem = new GridItem();
			gridItem.id = i + 1 + (mode) * 100;
			gridItem.img_name = desps[i];
			gridItem.img_res = imgs[i];
			gridItem.obj_res=getModesDefualtParamsById(gridItem.id);
			gridItemsArray.add(gridItem);
		}

		// Appends each stored scene whose s_info.cooking_mode equals mode, using the scene's own
		// id, name and parameters with a shared custom-scene drawable; assumes scenes has at least
		// scene_count slots.
		if (potInfo != null && potInfo.scene_count > 0) {
			for (int i = 0; i < potInfo.scene_count; i++) {
				QianpaPanSenceItem senceItem = potInfo.scenes[i];

				if (senceItem != null && senceItem.s_info != null) {
					QianPaPanSceneparam sceneparam = senceItem.s_info;
					if (sceneparam.cooking_mode == mode) {
						GridItem gridItem = new GridItem();
						gridItem.id = sceneparam.s_id;
						gridItem.img_name = senceItem.name;
						gridItem.img_res = R.drawable.tea_scene_diy;
						gridItem.obj_res = sceneparam;
						gridItemsArray.add(gridItem);
					}
				}
			}
		}
		return gridItemsArray;
	}

	/**
	 * Pairs the nine porridge drawables with the qpp_mode_porridges strings; the array needs nine
	 * entries or the result is null.
	 */
	public static GridItem[] getGridModePorrDatas(QianpaPanInfo potInfo,int mode){
		int[] imgs = getModePorridgeImgRes();
		String[] desps = CLibApplication.getAppContext().getResources().getStringArray(R.array.qpp_mode_porridges);
				
		ArrayList<GridItem> gridItemsArray=getGridModeDatas(potInfo, mode, imgs,desps);
				
		return listToArrayGridItem(gridItemsArray);
	}


		/**
		 * 获取图片地址;    获取第一层的图片地址
		 * @return
		 */
		private static int[] getModesImgRes(){

			// Order must match qpp_modes, since getGridModeDatas pairs entries by index.
			ArrayList<Integer> arr_imgs=new ArrayList<Integer>();
			
			arr_imgs.add(R.drawable.pot_type_keep);
			arr_imgs.add(R.drawable.pot_type_rice);
			arr_imgs.add(R.drawable.pot_type_porri);
			arr_imgs.add(R.drawable.pot_type_soup);
			arr_imgs.add(R.drawable.pot_type_stew);
			arr_imgs.add(R.drawable.pot_type_bake);
			return listToArrayInt(arr_imgs);
		}

		

	/**
	 * 获得粥模式的图片
	 */
	private static int[] getModePorridgeImgRes(){
		// Order must match qpp_mode_porridges, since entries are paired by index and the position
		// becomes part of the scene id.
		ArrayList<Integer> arr_imgs=new ArrayList<Integer>();
		
		arr_imgs.add(R.drawable.pot_porri_normal);
		arr_imgs.add(R.drawable.pot_porri_ngx);
		arr_imgs.add(R.drawable.pot_porri_pdx);
		arr_imgs.add(R.drawable.pot_porri_xmhz);
		arr_imgs.add(R.drawable.pot_porri_hzmht);
		arr_imgs.add(R.drawable.pot_porri_qcrmlr);
		arr_imgs.add(R.drawable.pot_porri_tyschx);
		arr_imgs.add(R.drawable.pot_porri_syym);
		arr_imgs.add(R.drawable.pot_porri_lb);
		return listToArrayInt(arr_imgs);
	  
	}
	
	/**
	 * A null list gives null; otherwise each Integer is unboxed into a new array of the same size.
	 */
	private static int[] listToArrayInt(ArrayList<Integer> arrayList) {
		int[] array = null;
		if (arrayList == null) {
			array = null;
		} else {
			array = new int[arrayList.size()];
			for (int i = 0; i < arrayList.size(); i++) {
				array[i] = arrayList.get(i);
			}
		}
		return array;
	}
	
	/**
	 * A null list gives null; otherwise the items are copied in order into a new array.
	 */
	private static GridItem[] listToArrayGridItem(ArrayList<GridItem> arrayList) {
		GridItem[] array = null;
		if (arrayList == null) {
			array = null;
		} else {
			array = new GridItem[arrayList.size()];
			for (int i = 0; i < arrayList.size(); i++) {
				array[i] = arrayList.get(i);
			}
		}
		return array;
	}
    
    
}
