/*
 * Provides the device-type hooks for one appliance: resource ids, navigation to
 * QianpaPobijiTabActivity or to the smartconfig module-info page, and a colored status line. It
 * also has static helpers for the control screens. These look up a DevInfo by handle, describe
 * work state, errors and actions, and build default actions and scenes. They also map scene ids to
 * names and images. Built-in scenes use ids 1..8 and 21..36, which map onto the qp_pbj_scenes
 * array and the getScenesImgRes list by the same index. Ids above 100 are scenes read from the
 * device's own scene list.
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
import com.ixnezo.clib.QianpaPbjAction;
import com.ixnezo.clib.QianpaPbjHotInfo;
import com.ixnezo.clib.QianpaPbjInfo;
import com.ixnezo.clib.QianpaPbjScene;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.pobiji.qianpa.QianpaPobijiTabActivity;
import com.galmevo.teapot.qianpa.GridItem;

import java.util.ArrayList;

public class PobijiQpDev extends WuDev 
{
	public static String[] SCENES_DEFUALT_IMG_DESPS=null;
	 
/**
 * Pairs a drawable resource id with a display name.
 */
public class ImgDespClass
{
	public  int img_res;
    public  String name;
}
public PobijiQpDev(int[] dev_type, ArrayList<String> tag_list) {
	super(dev_type, tag_list);
}
/**
 * Passes the extra ext_type table through to WuDev alongside the main type ids.
 */
public PobijiQpDev(int[] dev_type, int[][] ext_type, ArrayList<String> tag_list) {
	super(dev_type, ext_type, tag_list);
}

@Override
public int getGroupTitleRid() 
{
	return R.string.slave_pot_pobiji;
}

@Override
public int getDevIconRid()
{
	return R.drawable.dev_qp_pbj;
}

@Override
public int getUpgradeTipRid()
{
	return R.string.v3_dev_upgrate_desc;
}

@Override
public void gotoControlPage(BaseActivity curActivity,Bundle b)
{
	Intent intent=new Intent();
	intent.putExtras(b);
	intent.setClass(curActivity, QianpaPobijiTabActivity.class);
	curActivity.startActivity(intent);
}

@Override
public void gotoSmartconfigNextPage(BaseActivity curActivity,Bundle b)
{
	b.putString("class_name", QianpaPobijiTabActivity.class.getName());
	b.putString("slave_dev_name", curActivity.getString(R.string.slave_pot_pobiji));
	Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
	intent.putExtras(b);
	curActivity.startActivity(intent);
}

@Override
public boolean checkData(DevInfo dev)
{
	return getSubDevInfo(dev)!=null;
}

@Override
public SpannableStringBuilder getDevDescTextAndColor(Context ctx,DevInfo dev)
{
	// The parent's text wins when non-null. Otherwise the local description is wrapped in one
	// color span over its full length.
	SpannableStringBuilder buffer=super.getDevDescTextAndColor(ctx, dev);
	if(buffer==null)
	{
		StringBuffer sBuffer=new StringBuffer();
		sBuffer.append(getDevDescText(ctx, dev));
		int end=sBuffer.length();
		buffer=new SpannableStringBuilder(sBuffer);

	    buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx,dev)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
 
return buffer;
}

@Override
public int getDevDescColor(Context ctx,DevInfo dev)
{
	int grayColor=ctx.getResources().getColor(R.color.read_gray);
	int redColor=ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
	int greenColor=ctx.getResources().getColor(R.color.green);
	// A null device is treated like a disabled network and shown red. Green depends only on login
	// and online state, not on parsed device info.
	if(SystemInfo.getInstance().netState==SystemInfo.NET_STATE_DISABLED || dev==null)
		return redColor;
	if(dev.last_err!=0 && dev.last_err<=14)
		return redColor;
	if(dev.is_login && dev.is_online)
	{
			return greenColor;
	}
	return grayColor;
}

@Override
public boolean isSubDevInfoValid(DevInfo devInfo)
{
	// Any non-null DevInfo is accepted, so no sub-device info check is made.
	return devInfo != null;
}

@Override
public String getDevDescText(Context ctx,DevInfo dev)
{
	String desp;
	QianpaPbjInfo info=null;
	if(dev!= null && dev.com_udp_info!=null)
		info=(QianpaPbjInfo) dev.com_udp_info.device_info;
	// Online devices with parsed info show getCurStateDesp. An empty result is replaced by the
	// generic online string.
	if(dev != null && dev.is_online==true && info!=null)
	{
		if(dev.is_online)
		{
			desp=getCurStateDesp(info);
			if(desp.equals(""))
				desp=ctx.getString(R.string.sys_dev_state_online);
		}
		else
			desp=ctx.getString(R.string.v3_board_power_down);
	}
	else
		desp=super.getDevDescText(ctx, dev);
	return desp;
}

/**
 * Priority runs from a nonzero err_no (error text), to power off (a fixed literal), to the state
 * label plus temperature. For example, work_stat 1, cur_mode 1 and temp 80 give the hot label
 * followed by "  80°". A null info yields an empty string.
 */
private String getCurStateDesp(QianpaPbjInfo info)
{
	String desp;
	desp="";
	if(info!=null)
	{
		if(info.err_no!=0)
		{
			desp=getErrDespByErrNo(info.err_no);
		}
		else if(info.on_off==false)
		{
			desp="关机";
		}
		else
		{
			desp=getStateDesp(info)+"  "+info.temp+"\u00B0";
		}
	}
	return desp;
}

public int getDevListTabColorRid()
{
	return R.color.tab_color_tmc_yl;
}
@Override
public boolean setPower(DevInfo dev,boolean power)
{
	return false;
}

public int getPowerStat(DevInfo dev)
{
	return POWER_SWITCH_STAT_NA;
}

/**
 * Phone users resolve the handle directly through CLib.DevLookup. Otherwise the handle names a
 * user, and that user's master device is returned, or null if the user is not found.
 */
public static DevInfo getDevInfo(boolean is_phone_user,int handle)
{
	DevInfo dev=null;
		if(is_phone_user)
		{
			dev=CLib.DevLookup(handle);
		}
		else
		{
			UserInfo user=UserManager.sharedUserManager().findUserByHandle(handle);
			if(user!=null)
				dev=user.getMasterDeviceInfo();
		}
	return dev;
}
public static QianpaPbjInfo getPobijiInfo(boolean is_phone_user,int handle)
{
	QianpaPbjInfo pbjInfo=null;
	DevInfo dev=getDevInfo(is_phone_user,handle);
	if(dev!=null && dev.com_udp_info!=null)
		pbjInfo=(QianpaPbjInfo) dev.com_udp_info.device_info;
	return pbjInfo;
}

/**
 * Built-in entries pair qp_pbj_scenes[i] with scenes_img[i], so the string array must not be
 * longer than the 24 images. Ids follow the scene scheme: i=7 gives id 8 and i=8 gives id 21.
 * Device scenes are appended with the DIY icon only when scene_num is nonzero and their id exceeds
 * 100.
 */
public static GridItem[] getGridImgIds(QianpaPbjInfo poInfo)
{
	int[] scenes_img=getScenesImgRes();
	String[] desps=CLibApplication.getAppContext().getResources().getStringArray(R.array.qp_pbj_scenes);
	
	ArrayList<GridItem> gridItemsArray=new ArrayList<GridItem>();
	GridItem gridItem=null;
	int i;
	for(i=0;i<desps.length;i++)
	{
		gridItem=new GridItem();
		// the first 8 built-in scenes use ids 1..8, the rest start at 21
		if((i+1)<=8)
			gridItem.id=(i+1);
		else
			gridItem.id=(i+1)+12;
		gridItem.img_name=desps[i];
		gridItem.img_res=scenes_img[i];
		gridItemsArray.add(gridItem);
	}
	if(poInfo!=null && poInfo.scene!=null && poInfo.scene_num!=0)
	{
		for(i=0;i<poInfo.scene.length;i++)
		{
			QianpaPbjScene scene=poInfo.scene[i];
			if(scene!=null && scene.scene_id>100)
			{
				gridItem=new GridItem();
				gridItem.id=scene.scene_id;
				gridItem.img_name=scene.name;
				gridItem.img_res=R.drawable.pbj_scene_diy;
				gridItemsArray.add(gridItem);
			}
		}
	}
	return listToArrayGridItem(gridItemsArray);
}

/**
 * The order must match qp_pbj_scenes. The first 8 images belong to ids 1..8, and the next 16 to
 * ids 21..36.
 */
private static int[] getScenesImgRes()
{
	ArrayList<Integer> arr_imgs=new ArrayList<Integer>();
	arr_imgs.add(R.drawable.pbj_mode_gz);
	arr_imgs.add(R.drawable.pbj_mode_yemh);
	arr_imgs.add(R.drawable.pbj_mode_mh);
	arr_imgs.add(R.drawable.pbj_mode_dj);
	arr_imgs.add(R.drawable.pbj_mode_bs);
	arr_imgs.add(R.drawable.pbj_mode_xz);
	arr_imgs.add(R.drawable.pbj_mode_zt);
	arr_imgs.add(R.drawable.pbj_mode_jr);

	
	arr_imgs.add(R.drawable.pbj_tang_zsdd);
	arr_imgs.add(R.drawable.pbj_tang_nyng);
	arr_imgs.add(R.drawable.pbj_tang_srdg);
	arr_imgs.add(R.drawable.pbj_tang_dfqy);
	arr_imgs.add(R.drawable.pbj_hu_lbm);
	arr_imgs.add(R.drawable.pbj_hu_ymm);
	arr_imgs.add(R.drawable.pbj_hu_ngm);
	arr_imgs.add(R.drawable.pbj_hu_ymtd);
	arr_imgs.add(R.drawable.pbj_hu_zsnn);
	arr_imgs.add(R.drawable.pbj_hu_lzhs);
	arr_imgs.add(R.drawable.pbj_zhi_xcg);
	arr_imgs.add(R.drawable.pbj_zhi_mtnn);
	arr_imgs.add(R.drawable.pbj_zhi_qyg);
	arr_imgs.add(R.drawable.pbj_zhi_nmxl);
	arr_imgs.add(R.drawable.pbj_zhi_lhfm);
	arr_imgs.add(R.drawable.pbj_zhi_cmnm);
	return listToArrayInt(arr_imgs);
}
/**
 * err_no is a 1-based index into qp_pbj_errs, so it must lie between 1 and the array length. Zero
 * gives the generic unknown-error string.
 */
public static String getErrDespByErrNo(int err_no)
{
	Resources res=CLibApplication.getAppContext().getResources();
	String err_desp;
	String[] err_desps=res.getStringArray(R.array.qp_pbj_errs);
	if(err_no!=0)
		err_desp=err_desps[err_no-1];
	else
		err_desp=CLibApplication.getAppContext().getString(R.string.common_err_unknow);
	return err_desp;
}
/**
 * work_stat indexes qp_pbj_states when in range, except that state 1 is replaced by the hot label
 * when cur_mode is 1 and the mix label otherwise. Out-of-range states or a null info give an empty
 * string.
 */
public static String getStateDesp(QianpaPbjInfo info)
{
	Resources res=CLibApplication.getAppContext().getResources();
	String desp="";
	String[] desps=res.getStringArray(R.array.qp_pbj_states);
	if(info!=null && info.work_stat>=0 && info.work_stat<=desps.length-1)
	{
		if(info.work_stat==1)
			if(info.cur_mode==1)
				desp=res.getString(R.string.qp_pbj_hot);
			else
				desp=res.getString(R.string.qp_pbj_mix);
		else
			desp=desps[info.work_stat];
	}
	return desp;
}
/**
 * Values up to 0 give an empty string, and 91..99 give a fixed DIY label. 1..8 index cur_scene-1,
 * and 21..36 index cur_scene-13, so 21 maps to index 8. Values above 36 return an empty string.
 */
public static String getWorkSceneDesp(int cur_scene)
{
	Resources res=CLibApplication.getAppContext().getResources();	
	String desp="";
	String[] desps=res.getStringArray(R.array.qp_pbj_scenes);
	if(cur_scene<=0)
		desp="";
	else if(cur_scene>90 && cur_scene<100)
		desp="DIY菜谱";
	else if(cur_scene<=8)
		desp=desps[Math.abs((cur_scene-1))];
	else if(cur_scene<=8+8+20)
		desp=desps[Math.abs((cur_scene-20+8-1))];
	return desp;
}
/**
 * data_type 2 builds the mix label with gear, time and count. data_type 1 builds the hot label
 * with temperature and minutes. Each value carries a unit suffix and is separated by
 * qp_pbj_action_despapce. Any other type gives an empty string.
 */
public static String getActionDesp(QianpaPbjAction action)
{
	Context con=CLibApplication.getAppContext();
	StringBuffer sb=new StringBuffer("");
	if(action==null)
		return "";
	if(action.data_type==2)//M
	{
		sb.append(con.getString(R.string.qp_pbj_mix));
		if(action.m_info!=null)
		{
			sb.append(con.getString(R.string.qp_pbj_action_despapce));
			sb.append(action.m_info.gear+"档");
			sb.append(con.getString(R.string.qp_pbj_action_despapce));
			sb.append(action.m_info.time+"秒");
			sb.append(con.getString(R.string.qp_pbj_action_despapce));
			sb.append(action.m_info.freq+"次");
		}
	}
	else if(action.data_type==1)//H
	{
		sb.append(con.getString(R.string.qp_pbj_hot));
		if(action.h_info!=null)
		{
			sb.append(con.getString(R.string.qp_pbj_action_despapce));
			sb.append(action.h_info.temp+"度");
			sb.append(con.getString(R.string.qp_pbj_action_despapce));
			sb.append(action.h_info.time+"分");
		}
	}
	return sb.toString();
}

/**
 * Uses the same id-to-index mapping as the scene names, for example 36 to index 23. Ids outside
 * 1..8 and 21..36 get the DIY drawable.
 */
public static int getSceneimgIdById(int scene_id)
{
	int rid=R.drawable.pbj_scene_diy;
	int[] scenes_img=getScenesImgRes();
	if(scene_id>0 && scene_id<=8)
	{
		rid=scenes_img[scene_id-1];
	}
	else if(scene_id>20 && scene_id<=8+8+20)
	{
		rid=scenes_img[(scene_id-20+8-1)];
	}
	return rid;
}
public static String getSceneNameById(int scene_id,boolean is_phone_user,int handle)
{
	// This local array shadows the static field of the same name, so the field is not assigned
	// here.
	String[] SCENES_DEFUALT_IMG_DESPS=CLibApplication.getAppContext().getResources().getStringArray(R.array.qp_pbj_scenes);
	String sname=CLibApplication.getAppContext().getResources().getString(R.string.qp_pbj_custom);
	if(scene_id>0 && scene_id<=8)
	{
		sname=SCENES_DEFUALT_IMG_DESPS[scene_id-1];
	}
	else if(scene_id>20 && scene_id<=8+8+20)
	{
		sname=SCENES_DEFUALT_IMG_DESPS[((scene_id-20)+8-1)];
	}
	else if(scene_id>=100 && scene_id<=120)
	{
		QianpaPbjInfo pbjInfo=getPobijiInfo(is_phone_user,handle);
		if(pbjInfo!=null && pbjInfo.scene!=null)
			for (int i = 0; i < pbjInfo.scene.length; i++) 
			{
				if(pbjInfo.scene[i].scene_id==scene_id)
				{
					return pbjInfo.scene[i].name;
				}
			}
	}
	return sname;
}

/**
 * A new action defaults to the heating type at temperature 35 for time 1.
 */
public static QianpaPbjAction getActionDefualt()
{
	QianpaPbjAction action=new QianpaPbjAction();
	action.data_type=1;
	action.h_info=new QianpaPbjHotInfo();
	action.h_info.temp=35;
	action.h_info.time=1;
	return action;
}

/**
 * A new scene gets a literal placeholder name, warm_temp 40 and warm_time 0.
 */
public static QianpaPbjScene getSceneDefualt()
{
	QianpaPbjScene scene=new QianpaPbjScene();
	scene.name="创建名称";
	scene.warm_temp=40;
	scene.warm_time=0;
	return scene;
}
/**
 * These helpers copy in order and return null for a null list. Here each Integer is unboxed.
 */
public	static int[] listToArrayInt(ArrayList<Integer> arrayList)
	{
		if(arrayList==null)
			return null;
		int[] array=new int[arrayList.size()];
		for(int i=0;i<arrayList.size();i++)
			array[i]=arrayList.get(i);
		return array;
	}
	public	static String[] listToArrayString(ArrayList<String> arrayList)
	{
		if(arrayList==null)
			return null;
		String[] array=new String[arrayList.size()];
		for(int i=0;i<arrayList.size();i++)
			array[i]=arrayList.get(i);
		return array;
	}
	public static GridItem[] listToArrayGridItem(ArrayList<GridItem> arrayList)
	{
		if(arrayList==null)
			return null;
		GridItem array[]=new GridItem[arrayList.size()];
		for(int i=0;i<arrayList.size();i++)
			array[i]=arrayList.get(i);
		return array;
	}
	
}
