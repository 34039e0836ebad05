/*
 * Adapts this teapot device type to the app's device list and control flow, and offers static
 * helpers for its scenes. For list rows, device state is read from the device's
 * com_udp_info.device_info as a QianpaTeaInfo, refreshed with setCurStates, and its mode flags are
 * turned into status text, while login, online and error fields choose the text color. Scene ids
 * below 5000 (except 0) are built-in: they index 1-based into resource arrays and the getImgRes
 * table, and their default parameters come from setSceneDefualtParamsById. Ids of 5000 and above
 * are user scenes taken from the device's scene list. Power switching reports unsupported for this
 * type.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.QianPaTeaSceneparam;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.clib.QianpaTeaSenceItem;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.teapot.qianpa.GridItem;
import com.galmevo.teapot.qianpa.TeapotTabActivity;

import java.util.ArrayList;

/**
 * 千帕茶壶
 */
public class TeapotQpDev extends WuDev {
	/**
	 * Starts null and is not assigned in the code shown; getSceneNameById declares a local of the
	 * same name that shadows it.
	 */
	public static String[] SCENES_DEFUALT_IMG_DESPS = null;

	public TeapotQpDev(int[] devTypes, ArrayList<String> ids) {
		super(devTypes,ids);
	}

	public TeapotQpDev(int[] devTypes, int[][] devExtTypes,
			ArrayList<String> ids) {
		super(devTypes, devExtTypes, ids);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_tea_qianpa;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_teapot;
	}

	@Override
	public int getUpgradeTipRid(){ return R.string.v3_dev_upgrate_desc; }

	/**
	 * Copies every extra from the given bundle onto the intent and opens TeapotTabActivity from
	 * the current activity.
	 */
	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass(curActivity, TeapotTabActivity.class);
		curActivity.startActivity(intent);
	}
	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b){
		b.putString("class_name", TeapotTabActivity.class.getName());
		b.putString("slave_dev_name", curActivity.getString(R.string.slave_tea_qianpa));
		Intent intent = new Intent(curActivity,EplugModInfoActivity.class);
		intent.putExtras(b);
		curActivity.startActivity(intent);
	}

	@Override
	public boolean checkData(DevInfo dev) {
		return getSubDevInfo(dev) != null;
	}
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, dev);
		if (buffer == null) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(getDevDescText(ctx, dev));
			int end=sBuffer.length();
			buffer = new SpannableStringBuilder(sBuffer);
			buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return buffer;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		int grayColor = ctx.getResources().getColor(R.color.read_gray);
		int redColor = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		int greenColor = ctx.getResources().getColor(R.color.green);
		int color =redColor;
		if (SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED && dev != null&& (dev.last_err == 0 || dev.last_err >14)) {			
			if (dev.is_login && dev.is_online) {
				QianpaTeaInfo dev_tea = (QianpaTeaInfo) getSubDevInfo(dev);
				if(dev_tea != null && dev_tea.cur_onof)
					color = greenColor;
				else
					color = greenColor;
			}else {
				color = grayColor;
			}
		}
		return color;
	}
	
	@Override
	public boolean isSubDevInfoValid(DevInfo devInfo)
	{
		return devInfo != null;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_NA;
	}
	
	/**
	 * Refreshes the mode flags with setCurStates, then checks the add-water, heat and keep-warm
	 * phases in that order, matching either boil or disinfect mode; the first match wins. Returns
	 * an empty string for null info or when no phase flag is set.
	 */
	public static String getCurStateDesp(QianpaTeaInfo teaInfo){
		String desp = "";
		Resources res = CLibApplication.getAppContext().getResources();
		if(teaInfo != null){
			teaInfo.setCurStates();
			if(teaInfo.mode_is_boil_add_water || teaInfo.mode_is_disinfect_add_water)
				desp = res.getString(R.string.tea_state_add);
			else if(teaInfo.mode_is_boil_heat_water || teaInfo.mode_is_disinfect_heat_water)
				desp = res.getString(R.string.tea_state_heat);
			else if(teaInfo.mode_is_boil_thermal_water || teaInfo.mode_is_disinfect_thermal_water)
				desp = res.getString(R.string.tea_state_save);
		}
		return desp;
	}
	
	/**
	 * Power-off (cur_onof or mode_is_on false) is checked before errors, and a nonzero cur_error
	 * is checked before phases. Phases otherwise add up: with boil heat and boil keep-warm both
	 * set and is_single_desp false, the result is " <heat>中 <save>中", with a leading space. With
	 * is_single_desp true, it returns after the first phase found.
	 */
	public static String getCurStateDesp(QianpaTeaInfo teaInfo, boolean is_single_desp){
		String desp = "";
		StringBuffer sb = new StringBuffer();
		Resources res = CLibApplication.getAppContext().getResources();
		if(teaInfo != null){
			teaInfo.setCurStates();
			if(!teaInfo.cur_onof || !teaInfo.mode_is_on)
				desp = res.getString(R.string.v3_board_power_down);
			else if(teaInfo.cur_error != 0)
				desp = getErrDespByErrNo(teaInfo.cur_error);
			else{
				// The two add-water flags are exclusive by else-if, so at most one of them is
				// appended; the heat and keep-warm flags below are each tested on their own.
				if(teaInfo.mode_is_boil_add_water)
				{
					sb.append(res.getString(R.string.tea_img_tap_addwater_shuihu) + "中");
					if(is_single_desp)
						return desp = sb.toString(); 
				}
				else if(teaInfo.mode_is_disinfect_add_water){
					sb.append(res.getString(R.string.tea_img_tap_addwater_xiaodu) + "中");
					if(is_single_desp){
						return desp = sb.toString();
					}
				}
				if(teaInfo.mode_is_boil_heat_water)
				{
					sb.append(" " + res.getString(R.string.tea_img_zhushui_heat) + "中");
					if(is_single_desp)
						return desp = sb.toString(); 
				}
				if(teaInfo.mode_is_disinfect_heat_water){
					sb.append(" " + res.getString(R.string.tea_img_xiaodu_heat) + "中");
					if(is_single_desp){
						return desp = sb.toString();
					}
				}
				
				if(teaInfo.mode_is_boil_thermal_water){
					sb.append(" " + res.getString(R.string.tea_img_zhushui_save) + "中");
					if(is_single_desp){
						return desp = sb.toString();
					}
				}
				if(teaInfo.mode_is_disinfect_thermal_water){
					sb.append(" " + res.getString(R.string.tea_img_xiaodu_save) + "中");
					if(is_single_desp){
						return desp = sb.toString();
					}
				}
				desp = sb.toString();
			}
		}
		return desp;
	}
	
	@Override
	public String getDevDescText(Context ctx,DevInfo dev)
	{
		String desp = "";
		QianpaTeaInfo teaInfo = null;
		// The cast below is unchecked, unlike getTeaInfo, so device_info must hold a QianpaTeaInfo
		// whenever it is non-null.
		if(dev == null || dev.com_udp_info == null)
			teaInfo = null;
		else
			teaInfo = (QianpaTeaInfo) dev.com_udp_info.device_info;
		if(dev == null || !dev.is_online || teaInfo == null)
			desp = super.getDevDescText(ctx,dev);
		else if(dev.is_online){
			desp = getCurStateDesp(teaInfo, false);
			if(desp.equals(""))
				desp = ctx.getString(R.string.sys_dev_state_online);
		}else{
			desp = ctx.getString(R.string.v3_board_power_down);
		}
		return desp;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_tmc_yl;
	}

	/**
	 * For phone users the handle is looked up directly as a device in CLib; for other users it is
	 * looked up as a user whose master device is returned. Returns null when the user is not
	 * found.
	 */
	public static DevInfo getTeaDevInfo(boolean is_phone_user,int handle){
		DevInfo dev=null;
		if(is_phone_user)
		{
			dev= CLib.DevLookup(handle);
		}
		else
		{
			UserInfo user=UserManager.sharedUserManager().findUserByHandle(handle);
			if(user!=null)
				dev=user.getMasterDeviceInfo();
		}
		return dev;
	}
	
	/**
	 * Returns null unless the device exists, has com_udp_info, and its device_info really is a
	 * QianpaTeaInfo; a null device_info also fails the instanceof test.
	 */
	public static QianpaTeaInfo getTeaInfo(boolean is_phone_user,int handle){
		QianpaTeaInfo teaInfo = null;
		DevInfo dev=getTeaDevInfo(is_phone_user,handle);
		if(dev == null || dev.com_udp_info == null || !(dev.com_udp_info.device_info instanceof QianpaTeaInfo))
			teaInfo = null;
		else
			teaInfo = (QianpaTeaInfo) dev.com_udp_info.device_info;
		return teaInfo;
	}
	
	/**
	 * commit() writes the value to storage synchronously before returning.
	 */
	public static void saveDiyDespDetail(Activity activity,SharedPreferences deatilPref,String key,String sDetail){
		deatilPref.edit().putString(key, sDetail).commit();
	}
	
	/**
	 * Returns the fixed prompt string when nothing has been saved under key yet.
	 */
	public static String getDiyDespDetail(Activity activity,SharedPreferences deatilPref,String key){
		return deatilPref.getString(key, "请自定义模式的说明");
	}
	
	/**
	 * Built-in tiles come first: one tile per entry of tea_scene_defualts, with id i+1, the image
	 * at the same index of getImgRes, or the DIY image past its end, and default parameters for
	 * that id. Device scenes with id 5000 or above are appended after them, in device order, with
	 * their own name and com_param.
	 */
	public static GridItem[] getGridImgIds(QianpaTeaInfo tea){
		int[] scenes_img = getImgRes();
		String[] desps = CLibApplication.getAppContext().getResources().getStringArray(R.array.tea_scene_defualts);		
		ArrayList<GridItem> gridItemsArray = new ArrayList<GridItem>();
		for (int i = 0 ; i < desps.length ; i++) {
			GridItem gridItem = new GridItem();
			gridItem.id = i + 1;
			gridItem.img_name = desps[i];
			// Because built-in ids are i+1, this add-tile branch is taken only if the string array
			// has at least 10000 entries.
			if(gridItem.id == 10000){
				gridItem.img_res = R.drawable.tea_scene_add;
				gridItem.img_name = "添加";
			}else{
				if(i >= scenes_img.length)
				{
					gridItem.img_res = R.drawable.tea_scene_diy;
				}else
				{
					gridItem.img_res = scenes_img[i];
				}
			}
			gridItem.obj_res = setSceneDefualtParamsById(gridItem.id);
			gridItemsArray.add(gridItem);
		}
		
		if(tea != null && tea.scene != null && tea.scene.num != 0){
			// The loop is bounded by scene.num and indexes scene.scene directly, so num must not
			// exceed the array's length.
			for (int i = 0; i < tea.scene.num; i++) {
				QianpaTeaSenceItem sence_item = tea.scene.scene[i];
				if(sence_item != null && sence_item.scene_id >= 5000)
				{
					GridItem gridItem = new GridItem();
					gridItem.id = sence_item.scene_id;
					gridItem.img_name = sence_item.name;
					gridItem.img_res = R.drawable.tea_scene_diy;
					gridItem.obj_res = sence_item.com_param;
					gridItemsArray.add(gridItem);
				}
			}
		}
		GridItem[] gridItems = new GridItem[gridItemsArray.size()];
		for (int i = 0; i < gridItemsArray.size(); i++) {
			gridItems[i] = gridItemsArray.get(i);
		}
		return gridItems;
	}
	
	
	/**
	 * The order is significant: position i holds the image for built-in scene id i+1. The 47
	 * entries cover ids 1 to 47, the same range handled by getDefultTeaTime.
	 */
	private static int[] getImgRes(){
		ArrayList<Integer> arr_imgs = new ArrayList<Integer>();
		arr_imgs.add(R.drawable.tea_scene_water);
		arr_imgs.add(R.drawable.tea_scene_ys);
		arr_imgs.add(R.drawable.tea_scene_milk);
		arr_imgs.add(R.drawable.tea_scene_yumi);
		arr_imgs.add(R.drawable.tea_scene_zz);
		arr_imgs.add(R.drawable.tea_scene_egg);
		arr_imgs.add(R.drawable.tea_scene_h);
		arr_imgs.add(R.drawable.tea_scene_hzgq);
		arr_imgs.add(R.drawable.tea_scene_hzgygq);
		arr_imgs.add(R.drawable.tea_scene_hzhz);
		arr_imgs.add(R.drawable.tea_scene_gqjh);
		arr_imgs.add(R.drawable.tea_scene_mg);
		arr_imgs.add(R.drawable.tea_scene_ls);
		arr_imgs.add(R.drawable.tea_scene_j);
		arr_imgs.add(R.drawable.tea_scene_jmjhsz);
		arr_imgs.add(R.drawable.tea_scene_gq);
		arr_imgs.add(R.drawable.tea_scene_gqsd);
		arr_imgs.add(R.drawable.tea_scene_gqly);
		arr_imgs.add(R.drawable.tea_scene_gqsy);
		arr_imgs.add(R.drawable.tea_scene_gql);
		arr_imgs.add(R.drawable.tea_scene_gqww);
		arr_imgs.add(R.drawable.tea_scene_sd);
		arr_imgs.add(R.drawable.tea_scene_dm);
		arr_imgs.add(R.drawable.tea_scene_sdy);
		arr_imgs.add(R.drawable.tea_scene_dg);
		arr_imgs.add(R.drawable.tea_scene_gzz);
		arr_imgs.add(R.drawable.tea_scene_dgq);
		arr_imgs.add(R.drawable.tea_scene_dgbr);
		arr_imgs.add(R.drawable.tea_scene_dgz);
		arr_imgs.add(R.drawable.tea_scene_hf);
		arr_imgs.add(R.drawable.tea_scene_bs);
		arr_imgs.add(R.drawable.tea_scene_sj);
		arr_imgs.add(R.drawable.tea_scene_h1);
		arr_imgs.add(R.drawable.tea_scene_h2);
		arr_imgs.add(R.drawable.tea_scene_h3);
		arr_imgs.add(R.drawable.tea_scene_h4);
		arr_imgs.add(R.drawable.tea_scene_h5);
		arr_imgs.add(R.drawable.tea_scene_h6);
		arr_imgs.add(R.drawable.tea_scene_h7);
		arr_imgs.add(R.drawable.tea_scene_h8);
		arr_imgs.add(R.drawable.tea_scene_h9);
		arr_imgs.add(R.drawable.tea_scene_h10);
		arr_imgs.add(R.drawable.tea_scene_h11);
		arr_imgs.add(R.drawable.tea_scene_h12);
		arr_imgs.add(R.drawable.tea_scene_h13);
		arr_imgs.add(R.drawable.tea_scene_h14);
		arr_imgs.add(R.drawable.tea_scene_h15);		
		int[] imgs = new int[arr_imgs.size()];
		for (int i = 0; i < arr_imgs.size(); i++) {
			imgs[i] = arr_imgs.get(i);
		}
		return imgs;
		
	}
	
	/**
	 * Returns null early when there is no info, no scene list, num is 0 or the array is null.
	 * Otherwise it scans the whole array, not just num entries, and returns the first non-null
	 * scene with a matching id, or null.
	 */
	public static QianpaTeaSenceItem getSceneById(int scene_id,boolean is_phone_user,int handle){
		QianpaTeaSenceItem item = null;
		QianpaTeaInfo teaInfo = getTeaInfo(is_phone_user,handle);
		if(teaInfo == null || teaInfo.scene == null || teaInfo.scene.num == 0 || teaInfo.scene.scene == null)
			return item;
		for (int i = 0; i < teaInfo.scene.scene.length; i++) {
			QianpaTeaSenceItem scene = teaInfo.scene.scene[i];
			if(scene != null && scene.scene_id == scene_id)
				return scene;	
		}
		return item;
	}
	
	/**
	 * Ids not listed, including 1 to 7 and anything above 47, get 3. For example, id 10 gives 10
	 * and id 13 gives 1.
	 */
	public static int getDefultTeaTime(int scene_id){
		int time = 3;
		switch (scene_id) {
		case 8:
			time = 5;
			break;
		case 9:
			time  = 6;
			break;
		case 10:
			time = 10;
			break;
		case 11:
			time = 3;
			break;
		case 12:
			time = 2;
			break;
		case 13:
			time = 1;
			break;
		case 14:
			time = 3;
			break;		
		case 15:
			time = 3;
		break;
		case 16:
			time = 3;
			break;
		case 17:
			time = 3;
			break;
		case 18:
			time = 3;
			break;
		case 19:
			time = 3;
			break;
		case 20:
			time = 3;
			break;	
		case 21:
			time = 4;
			break;
		case 22:
			time = 3;
			break;
		case 23:
			time = 3;
			break;
		case 24:
			time = 3;
			break;
		case 25:
			time = 5;
			break;
		case 26:
			time = 5;
			break;
		case 27:
			time = 5;
			break;	
		case 28:
			time = 5;
			break;
		case 29:
			time = 3;
			break;
		case 30:
			time = 3;
			break;
		case 31:
			time = 5;
			break;
		case 32:
			time = 3;
			break;
		case 33:
			time = 4;
			break;			
		case 34:
			time = 5;
			break;
		case 35:
			time = 5;
			break;
		case 36:
			time = 5;
			break;
		case 37:
			time = 5;
			break;			
		case 38:
			time = 4;
			break;
		case 39:
			time = 5;
			break;
		case 40:
			time = 4;
			break;
		case 41:
			time = 4;
			break;
		case 42:
			time = 4;
			break;
		case 43:
			time = 5;
			break;			
		case 44:
			time = 5;
			break;
		case 45:
			time = 4;
			break;
		case 46:
			time = 4;
			break;
		case 47:
			time = 4;
			break;
		}
		return time;
	}
	
	public static QianPaTeaSceneparam setSceneDefualtParamsById(int scene_id){
		QianPaTeaSceneparam sceneParam = new QianPaTeaSceneparam();
		// Ids 8 to 4999 share one template: action 1, water_time 25, temp 100, power 2 and
		// thermal_temp 50, with time taken from the table. thermal_time is 0 only for id 8. For
		// example, id 10 gives time 10 and index 7.
		if(scene_id >= 8 && scene_id < 5000){
			sceneParam.time = getDefultTeaTime(scene_id);
			sceneParam.action = 1;
			sceneParam.water_time = 25;
			sceneParam.temp = 100;
			sceneParam.power = 2;
			sceneParam.thermal_temp = 50;
			if(scene_id == 8)
				sceneParam.thermal_time = 0;
			else
				sceneParam.thermal_time = 1;
			sceneParam.index = scene_id - 3;
		}else{
			switch (scene_id) {
			// Ids 1 and 2 take the generic defaults with fixed indexes 1 and 45. Ids 3 to 7 set
			// only some fields, so the rest keep whatever a new QianPaTeaSceneparam holds.
			case 1:
				sceneParam = setSceneDefualtParams();
				sceneParam.index = 1;
				break;
			case 2:
				sceneParam = setSceneDefualtParams();
				sceneParam.index = 45;
				break;
			case 3:
				sceneParam.action = 1;
				sceneParam.time = 5;
				sceneParam.temp = 100;
				sceneParam.thermal_temp = 50;
				sceneParam.thermal_time = 1;
				sceneParam.index = 2;
				break;
			case 4:
				sceneParam.action = 2;
				sceneParam.time = 20;
				sceneParam.index = 3;
				break;
			case 5:
				sceneParam.action = 2;
				sceneParam.time = 10;
				sceneParam.index = 4;
				break;
			case 6:
				sceneParam.action = 2;
				sceneParam.time = 10;
				sceneParam.index = 2;
				break;
			case 7:
				sceneParam.action = 1;
				sceneParam.time = 10;
				sceneParam.thermal_temp = 50;
				sceneParam.thermal_time = 0;
				sceneParam.index = 3;
				break;
			// Reached for 0, negative ids and ids of 5000 or more; these get the generic defaults
			// with index scene_id - 3.
			default:
				sceneParam = setSceneDefualtParams();
				sceneParam.index = scene_id - 3;
				break;
			}
		}
		return sceneParam;
	}
	
	/**
	 * Builds a new object on each call, so callers can change the result without affecting other
	 * callers.
	 */
	public static QianPaTeaSceneparam setSceneDefualtParams(){
		QianPaTeaSceneparam sceneParam = new QianPaTeaSceneparam();
		sceneParam.action = 1;
		sceneParam.water_time = 25;
		sceneParam.temp = 100;
		sceneParam.time = 10;
		sceneParam.thermal_temp = 40;
		sceneParam.thermal_time = 1;
		sceneParam.power = 5;
		return sceneParam;
	}
	
	/**
	 * A missing item or missing com_param falls back to the generic defaults. For example, action
	 * 1, temp 100 and time 10 give "<boil text>  100℃     10分钟".
	 */
	public static String getSceneDesp(QianpaTeaSenceItem senceItem){
		QianPaTeaSceneparam teaSceneparam;
		if(senceItem != null && senceItem.com_param != null)
			teaSceneparam = senceItem.com_param;
		else
			teaSceneparam = setSceneDefualtParams();
		return getSceneActionDesp(teaSceneparam.action) + "  " + teaSceneparam.temp + "℃     "  + teaSceneparam.time + "分钟";
	}


	public static String getSceneNameById(int scene_id,QianpaTeaSenceItem senceItem){
		String[] SCENES_DEFUALT_IMG_DESPS = CLibApplication.getAppContext().getResources().getStringArray(R.array.tea_scene_defualts);		
		String sname = CLibApplication.getAppContext().getResources().getString(R.string.tea_scene_diy);
		// Ids 1 to 4999 index tea_scene_defualts at scene_id - 1, so the id must be within that
		// array's length. Id 0 or ids of 5000 and above use the item's own name, or the DIY label
		// when the item is null.
		if(scene_id < 5000 && scene_id != 0)
			sname =  SCENES_DEFUALT_IMG_DESPS[scene_id -1];
		else if(senceItem != null)
			sname = senceItem.name;
		return sname;
	}
	
	public static String getSceneDetailById(int scene_id){
		String[] SCENES_DEFUALT_DETAILDESPS = CLibApplication.getAppContext().getResources().getStringArray(R.array.tea_scene_details_defualts);
		// Uses the same 1-based indexing as getSceneNameById, but with the details array; other
		// ids give an empty string.
		if(scene_id < 5000 && scene_id != 0)
			return SCENES_DEFUALT_DETAILDESPS[scene_id -1];
		else 
			return "";
	}
	
	public static int getSceneimgIdById(int scene_id){
		int rid = R.drawable.tea_scene_diy;
		// The image table is indexed only when the id is within its length, so id 48 gets the DIY
		// image.
		if(scene_id != 0 && scene_id < 5000){
			int[] imgs = getImgRes();
			if(imgs.length >= scene_id)
				rid = imgs[scene_id - 1];
		}
		return rid;
	}
	
	public static String getSceneActionDesp(int action) {
		Resources res = CLibApplication.getAppContext().getResources();
		// Only action 2 means disinfect; any other value, including 0, is described as boiling
		// water.
		return (action == 2) ? res.getString(R.string.tea_action_xiaodu) : res.getString(R.string.tea_action_shaoshui);
	}

	public static String getErrDespByErrNo(int err_no) {
		String err_desp;
		Resources res = CLibApplication.getAppContext().getResources();
		String[] err_desps = res.getStringArray(R.array.tea_errs);
		// Error numbers are 1-based into tea_errs, so err_no must be between 1 and the array
		// length; 0 maps to the generic unknown-error string.
		if(err_no != 0)
			err_desp = err_desps[err_no - 1];
		else
			err_desp = CLibApplication.getAppContext().getString(R.string.common_err_unknow);
		return err_desp;
		
	}

}
