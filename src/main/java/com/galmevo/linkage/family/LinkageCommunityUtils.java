/*
 * Static helpers that turn the LinkageManager singleton's current community state into things
 * screens can show. They give head images chosen by role id, the user's own member record and head
 * bitmap, community lookups, and a toast for server error codes. The role-to-image table is built
 * once, on first use, and both head getters share it. getMyHeadBitmap works through getMyHeadRes
 * and getMyMemberInfo, so it follows whichever community LinkageManager reports as current.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageCommunityExport;
import com.galmevo.linkage.data.LinkageCommunityMemberExport;
import com.galmevo.linkage.data.LinkageManager;

import java.util.ArrayList;

public class LinkageCommunityUtils {
	/**
	 * Stays null until first read; the index into it is the member's role id.
	 */
	private static int[] mHeadResIds = null;
	private static void initHeadResIds(){
		mHeadResIds = new int[]{R.drawable.family_role_father,R.drawable.family_role_mother,R.drawable.family_role_elder_sister,R.drawable.family_role_little_sister};
	}
	public static int[] getAllHeadResId(){
		if(mHeadResIds == null){
			initHeadResIds();
		}
		return mHeadResIds;
	}
	public static int getMemberHeadRes(int roleId){
		if(mHeadResIds == null){
			initHeadResIds();
		}
		// A role id past the table end falls back to the first image, e.g. roleId 7 with four
		// entries returns index 0.
		return roleId<mHeadResIds.length ? mHeadResIds[roleId] : mHeadResIds[0];
	}
	
	/**
	 * 获取我的头像资源
	 */
	public static int getMyHeadRes(){
		LinkageCommunityMemberExport myInfo = getMyMemberInfo();
		// With no member record for the current community, the role-0 image is used.
		return myInfo!=null ? getMemberHeadRes(myInfo.roleId) : getMemberHeadRes(0);
	}

	/**
	 * 获取我的头像图片
	 */
	public static Bitmap getMyHeadBitmap(){
		int headRes = getMyHeadRes();
		// Decodes through the application's resources, so no activity context is needed.
		return BitmapFactory.decodeResource(CLibApplication.getInstance().getResources(), headRes);
	}
	
	/**
	 * 获取我的用户成员信息
	 */
	public static LinkageCommunityMemberExport getMyMemberInfo(){
		int curId = LinkageManager.getInstance().getCurrentCommunityId();
		return LinkageManager.getInstance().getMemberInfoOfMe(curId);
	}
	
	/**
	 * 获取当前圈子
	 */
	public static LinkageCommunityExport getCurrentCommunity(){
		int curId = LinkageManager.getInstance().getCurrentCommunityId();
		LinkageCommunityExport com = null;
		ArrayList<LinkageCommunityExport> communitys = LinkageManager.getInstance().getCommunitys();
		// Linear scan by id; the result stays null when no community matches the current id.
		for(LinkageCommunityExport com1 : communitys){
			if(com1.id == curId){
				com = com1;
				break;
			}
		}
		return com;
	}
	
	/**
	 * 获取默认的圈子
	 * @return 圈子id
	 */
	public static int getDefaultCommunityId(){
		ArrayList<LinkageCommunityExport> communitys = LinkageManager.getInstance().getCommunitys();
		// A null or empty list gives 0; otherwise the first community in the manager's list is the
		// default.
		return communitys!=null && communitys.size()>0 ? communitys.get(0).id : 0;
	}

	public static LinkageCommunityExport getCommunityById(int comId){
		ArrayList<LinkageCommunityExport> communitys = LinkageManager.getInstance().getCommunitys();
		if(communitys!=null){
			// If ids repeat, the first match in list order wins.
			for(LinkageCommunityExport com : communitys){
				if(comId==com.id){
					return com;
				}
			}
		}
		return null;
	}
	
	/**显示联动服务器错误信息
	 * @param errNo 错误码
	 */
	public static String showLinkageErrMsg(Context context,int errNo){
		String errMsg = null;
		// Codes 1 and 5 share one message, as do 2 and 7; any other code leaves errMsg null.
		switch (errNo) {
		case 1:
			errMsg = context.getString(R.string.linage_err_account_exist);
			break;
		case 2:
			errMsg = context.getString(R.string.linage_err_session_offline);
			break;
		case 3:
			errMsg = context.getString(R.string.linage_err_already_logged_in);
			break;
		case 4:
			errMsg = context.getString(R.string.linage_err_account_not_exist);
			break;
		case 5:
			errMsg = context.getString(R.string.linage_err_account_exist);
			break;
		case 7:
			errMsg = context.getString(R.string.linage_err_session_offline);
			break;
		case 8:
			errMsg = context.getString(R.string.linage_err_pwd_err);
			break;
		default:
			break;
		}
		// Only known codes toast, and a null return tells the caller the code was not recognised.
		if(!TextUtils.isEmpty(errMsg)){
			AlertToast.showAlert(context, errMsg);
		}
		return errMsg;
	}

}
