/*
 * Holds the linkage state copied from a native CLibLinkageInfo: user ids, user name, language,
 * manifest and communities. clibDataTrans merges each new snapshot into the existing objects, so a
 * community whose home id is still present keeps its instance and is updated in place. The
 * manifest is read from LinkageCache by url, and the cache calls update on this object when that
 * file is refreshed.
 */
package com.galmevo.linkage.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;

public class LinkageInfo implements LinkageCache.CacheRegister{
	
	int manifest_time;
	String manifest_url;
	LinkageManifest manifest;
	byte language;
	
	ArrayList<Integer> myUserId = new ArrayList<Integer>();
	ArrayList<LinkageCommunity> communities = new ArrayList<LinkageCommunity>();
	String userName = null;

	public LinkageInfo(CLibLinkageInfo clibLinkageInfo) {
		clibDataTrans(clibLinkageInfo);
	}

	public void setUserName(String name){
		userName = name;
	}

	void updateUserId(int [] user_id){
		myUserId.clear();
		if(user_id != null) {
			for( int id : user_id) {
				myUserId.add(id);
			}
		}
	}

	/**
	 * Resets every field. With manifest_time back at 0, the next updateManifest treats its
	 * snapshot as a first load.
	 */
	void clean(){
		myUserId.clear();
		communities.clear();
		userName = null;
		manifest = null;
		language = 0;
		manifest_time = 0;
		manifest_url = null;
	}
	
	/**
	 * CacheRegister 回调
	 */
	@Override
	public boolean update(String url, String json) {
		// Only the manifest url is acted on. Any other url is ignored but is still reported as
		// handled by returning true.
		if( url.equals(manifest_url) ) {//manifest url 刷新
			manifest = new LinkageManifest(json);
			if( LinkageManager.getInstance().isNeedReloadInfo() ) {//需要copy数据
				// The cache calls this on its own thread; the reload rebuilds what the screens read, so it runs on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						LinkageManager.getInstance().reloadInfo();
					}
				});
			}
		}
		return true;
	}

	@Override
	public void updateImage(String url, String imagePath) { }
	
	void updateManifest(CLibLinkageInfo clibLinkageInfo) {
		
		// The previous time picks the branch. If it was nonzero and the new time is later, the
		// native side is asked for the manifest again. Otherwise the cached file is read once,
		// only while manifest is null. For example, 0 to 500 reads the cache, and 500 to 600 calls
		// ClLkManifestQuery.
		int tempLastTime = manifest_time;
		manifest_time = clibLinkageInfo.manifest_time;
		manifest_url = clibLinkageInfo.manifest_url;
		Log.CLibService.d("xxxddd manifest last time" + tempLastTime + " cur_time"+manifest_time);
		if( manifest_time > tempLastTime && tempLastTime != 0 ) {//需要更新文件
			CLib.ClLkManifestQuery();
		} else if( manifest_url != null && manifest == null ) {//只更新一次
			// Passing this as the register lets the cache call update later. An empty result
			// leaves manifest null, so the next call tries again.
			String json = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(manifest_url, LinkageCache.TYPE.TYPE_JSON, this, false);
			if( !TextUtils.isEmpty(json) ) {
				manifest = new LinkageManifest(json);
			}
		}
	}
	
	void clearManifest() {
		Log.CLibService.d("xxxddd manifest clear");
		manifest_time = 0;
		manifest_url = null;
		manifest = null;
	}
	
	public void clibDataTrans(CLibLinkageInfo clibLinkageInfo) {
		
		// User ids are cleared before the null check, so a null snapshot empties them and keeps
		// every other field.
		myUserId.clear();
		if( clibLinkageInfo == null ) return;
		
		language = clibLinkageInfo.language;
		updateManifest(clibLinkageInfo);

		userName = clibLinkageInfo.user_name;

		if( clibLinkageInfo.user_id != null) {
			for( int id : clibLinkageInfo.user_id) {
				myUserId.add(id);
			}
		}

		if(clibLinkageInfo.communities == null || clibLinkageInfo.communities.length == 0) {
			communities.clear();
			return ;
		}

		// Communities whose id is absent from the snapshot are removed. i is stepped back so that
		// the element shifted into slot i is still checked.
		for( int i=0; i<communities.size(); i++ ) {
			LinkageCommunity com = communities.get(i);
			boolean isDeleted = true;
			for(CLibLinkageCommunity clibCom : clibLinkageInfo.communities) {
				if( clibCom.home_id == com.id ) {
					isDeleted = false;
					break;
				}
			}
			if( isDeleted ) {
				communities.remove(i);
				i--;
			}
		}

		for( int i=0; i<clibLinkageInfo.communities.length; i++) {
			LinkageCommunity com = findCommunityById(clibLinkageInfo.communities[i].home_id);
			if( com != null ) {
				com.clibDataTrans(clibLinkageInfo.communities[i]);
			} else {
				Log.CLib.d("xxxddd addd community " + clibLinkageInfo.communities[i].home_id);
				com = new LinkageCommunity(clibLinkageInfo.communities[i]);
				communities.add(com);
			}
		}
	}

	public LinkageCommunity findCommunityByHandle(int handle) {
		for( LinkageCommunity com : communities ) {
			if( com.handle == handle ) return com;
		}
		return null;
	}
	
	public LinkageCommunity findCommunityById(int id) {
		for( LinkageCommunity com : communities ) {
			if( com.id == id ) return com;
		}
		return null;
	}
}
