/*
 * Shows the users stored on a lock device as pages of fragments in a ViewPager, with a row of dot
 * indicators that follows the current page. onResume and some callback events call refreshUI,
 * which reloads the user list from the slave found by the handle passed in the intent. Only when
 * the filtered, sorted list differs from the previous one are the page count, dots and fragments
 * rebuilt. Each page shows a slice of the shared users list of PAGE_SIZE entries. Choosing a user
 * opens UserDetailsActivity with the user's index, create id and the device handle.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 门锁中的用户管理列表界面
 */
public class HutlonUserManageActivity extends BaseActivity implements HutlonUserFragment.OnUserSelectedListener{
	/**
	 * Stays 0 when the intent carries no "handle" extra.
	 */
	private int handle=0;
	private Obj obj;

	private LinearLayout				dotContainer;
	private ViewPager 					vpUsers;//显示用户的 viewpager

	private List<ImageView> mDots = new ArrayList<ImageView>();
	private List<HtlUserManageStat> users = new ArrayList<HtlUserManageStat>();
	private int mTotalPageSize = 1; //总页数,默认为1
	/**
	 * Starts true and is then set by initDevInfo to whether the last load changed the user list,
	 * so unchanged data skips rebuilding the pages.
	 */
	private boolean isDataChange = true;//数据是否改变
	/**
	 * Kept across refreshes so the same page is shown again after rebuilding; initDotViewData
	 * clamps it when pages are removed.
	 */
	private int mCurPageIndex = 0;

	private MyPagerAdapter mViewPagerAdapter = null; //viewpager Adapter
	private List<HutlonUserFragment> mViewPagerData = new ArrayList<HutlonUserFragment>(); //viewpager 数据
	public static int	PAGE_SIZE	= 6;	// 默认的分页大小为6

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtasData();
		setContentView(R.layout.page_user_manage);
		setTitleVisibility(false);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		vpUsers = (ViewPager)  subFindViewById(R.id.users_manage_viewpager);
		dotContainer = (LinearLayout) findViewById(R.id.users_dot_container);

        // Keeps two pages on each side of the current one alive instead of recreating them while
        // swiping.
        vpUsers.setOffscreenPageLimit(2);
		vpUsers.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				mCurPageIndex = index;
				// Bounded by both the dot list and the container's children, so getChildAt never
				// goes past the views that exist.
				for (int i = 0; i < mDots.size() && i < dotContainer.getChildCount(); i++) {
					if (i == index) {
						((ImageView) dotContainer.getChildAt(i)).setSelected(true);
					} else {
						((ImageView) dotContainer.getChildAt(i)).setSelected(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int index,float arg1,int arg2){
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	/**
	 * 获得传递过来的参数设备handle值
	 */
	private void getExtasData() {
		Bundle Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle",0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}

	private void refreshUI(){
		// Views are rebuilt only when the device data was read and it differs from the previous
		// list; otherwise the existing fragments stay.
		if(initDevInfo() &&  isDataChange){
			initViews();
		}
		if(obj != null) {
			checkStatus(0, handle, obj.dev_info);
		}
		// Restores the remembered page after the adapter may have been refreshed.
		vpUsers.setCurrentItem(mCurPageIndex);
	}

	/**
	 * 读取当前设备的用户信息
	 * @return 初始化设备成功?
	 */
	private boolean initDevInfo(){
		HtlUserManageStat[] infos = null;
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if(obj != null && obj instanceof Slave){
			Slave s = (Slave) obj;
			// 13: 门锁设备类型
			if(s.rfdev != null && s.rfdev.dev_priv_data != null && s.rfdev.dev_type == 13){
				HtlLockInfo info = (HtlLockInfo) s.rfdev.dev_priv_data;
				infos = info.user_manage;
			}
			if(infos != null){
				List<HtlUserManageStat> tempUser = new ArrayList<HtlUserManageStat>();
				for(int i = 0;i < infos.length;i++){
					// Keeps only entries with a nonzero create_id whose pindex equals their own
					// index.
					if(infos[i].create_id != 0  && infos[i].pindex == infos[i].index){
						tempUser.add(infos[i]);
					}
				}
				// Sorting by the element type's natural ordering fixes the order in which users
				// are compared with the previous list and split into pages.
				Collections.sort(tempUser);
				if(HtlHelper.isEquals(users, tempUser)){
					isDataChange = false;
				}else{
					isDataChange = true;
					users.clear();
					users.addAll(tempUser);
				}
				Log.Activity.d("user size = " + users.size() + " ,isDataChange = " + isDataChange);
				// Returns true whenever the user array exists, even if no entry passed the filter.
				return true;
			}
		}
		// Reached when the handle finds no slave, the slave is not a lock, or it has no user
		// array.
		return false;
	}

	/**
	 * 初始化 viewpager 数据
	 */
	private void initViews(){
		//如果用户记录只有一页的话,不显示分页按钮
		mTotalPageSize = (int) Math.ceil(users.size()*1.0F/PAGE_SIZE);
		// For example, 13 users with PAGE_SIZE 6 give ceil(2.17) = 3 pages; no users give 0 pages
		// and so no fragments.
		initDotViewData();
		initViewPageData();
	}

	/**
	 * 初始化 Viewpager 数据
	 */
	@SuppressLint("InflateParams")
	private void initViewPageData(){
		mViewPagerData.clear();
		for (int i = 0; i < mTotalPageSize; i++) {
			// obj is non-null here because initViews runs only after initDevInfo found the slave.
			mViewPagerData.add(new HutlonUserFragment(getCurPageUsers(i),obj.sn,this));
		}
		if (null == mViewPagerAdapter) {
			mViewPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
			vpUsers.setAdapter(mViewPagerAdapter);
		} else {
			// Together with getItemPosition returning POSITION_NONE, this drops the old pages and
			// builds them again from the new fragment list.
			mViewPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据viewPager 当前显示的索引值获得显示的数据
	 * @param curPageIndex 当前显示的页数索引
	 * @return 当前显示的数据
	 */
	public List<HtlUserManageStat> getCurPageUsers(int curPageIndex){
		List<HtlUserManageStat> list = new ArrayList<HtlUserManageStat>();
		// An index at or past the page count yields an empty list.
		if(curPageIndex < mTotalPageSize){
			// For example, page 2 with 13 users starts at 12 and takes only users[12].
			int startPos = curPageIndex * PAGE_SIZE;
			for(int i = startPos;i < users.size() && (i -startPos) < PAGE_SIZE;i++){
				list.add(users.get(i));
			}
		}
		return list;
	}

	/**
	 * 初始化分页的小圆点数据
	 */
	private void initDotViewData() {
		// With a single page or none, no indicator is shown at all.
		if(mTotalPageSize <= 1){
			dotContainer.removeAllViews();
			mDots.clear();
			Log.Activity.d("init dot view data....size <= 1");
		}else{
			int dotSize = mDots.size();
			Log.Activity.d("dotSize = " + dotSize + " ,mTotalPageSize = " + mTotalPageSize);
			if(dotSize < mTotalPageSize){//动态增加 indicator view
				for (int i = dotSize; i < mTotalPageSize; i++) {
					ImageView imageView = new ImageView(this);
					imageView.setBackgroundResource(R.drawable.page_indiator);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setMargins(10, 10, 10, 10);
					imageView.setLayoutParams(lp);
					dotContainer.addView(imageView);
					mDots.add(imageView);
					Log.Activity.d("add dot view....");
				}
			}else if(dotSize > mTotalPageSize){//delete
				// Keeps the first mTotalPageSize dots, then refills the container with only those.
				List<ImageView> list = new ArrayList<ImageView>();
				list.addAll(mDots.subList(0, mTotalPageSize));
				mDots.clear();
				dotContainer.removeAllViews();
				for(ImageView iView : list){
					dotContainer.addView(iView);mDots.add(iView);
				}
				Log.Activity.d("delete view,mDots.size = " + mDots.size());
			}
			dotSize =  mDots.size();
			// For example, if page index 2 was shown and only 2 pages remain, the index becomes 1.
			mCurPageIndex = mCurPageIndex >= dotSize ? (dotSize -1) : mCurPageIndex;
			mDots.get(mCurPageIndex).setSelected(true);
		}
	}
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 11:
				// Events 1, 2, 3 and 11 look the device up again and pass the event to
				// checkStatus; events 4 and 1297 reload the whole list.
				obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
				if (obj != null) {
					checkStatus(event,obj_handle,obj.dev_info);
				}
				break;
			case 4:
			case 1297:
				refreshUI();
				break;
		}
	}

	/**
	 * Viewpager 的adapter
	 */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mViewPagerData.get(position);
		}

		@Override
		public int getCount() {
			return mViewPagerData.size();
		}

		@Override
		public int getItemPosition(Object object) {
			super.getItemPosition(object);
			// Reporting every page as gone makes notifyDataSetChanged recreate all pages, so new
			// user slices are shown.
			return POSITION_NONE;
		}
	}

	/**
	 * 用户选中项
	 */
	@Override
	public void onSelected(HtlUserManageStat userManageStat) {
		Intent intent = new Intent(this, UserDetailsActivity.class);
		// Passes the user's index, create id and the device handle so the detail screen can find
		// this user on the same device.
		intent.putExtra("index",userManageStat.index);
		intent.putExtra("createId", userManageStat.create_id);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}
}
