/*
 * Shows a lock's history on two pages: unlock records and alarm records. Raw records come from
 * CommHistoryQueryHelper and are copied into mAllHistories. divideNewHistory splits them into the
 * door and alarm lists; for unlock rows it resolves each record's create id against the lock's
 * user-manage table to get a name and icon. Each list is shown in its own HistoryFragment, and
 * only one fragment is visible at a time. The door page can also be filtered by date, category and
 * name. Lifecycle calls start the query, flag leaving the page and save the results, and native
 * callback 1286 rebuilds both lists.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.rf.hutlon.view.CatagoryDialogPicker;
import com.galmevo.rf.hutlon.view.DateDialogPicker;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 
 *    开锁记录分为：开锁，报警
 *    1.开锁记录需要获取锁使用者的名字和头像
 *    
 *    报警记录则只需要 时间和 类型进行显示即可
 *
 */
public class HutlonHistoryActivity extends BaseActivity implements TextWatcher{
	/**
	 * Page indices held in mCurPageIndex; they choose which fragment is shown and whether the
	 * filter bar is visible.
	 */
	private static final int PAGE_DOOR_HISTORY = 0;
	private static final int PAGE_WARN_HISTORY = 1;
	
	/**
	 * Comes from the intent extra "handle" (0 if absent) and is the key for every slave lookup.
	 */
	private int handle = 0;
	
	private DevInfo devInfo = null;
	private CommHistoryQueryHelper mHistoryQueryHelper = null;
	private Obj obj;

	private List<RfCommHistoryItem> mAllHistories = new ArrayList<RfCommHistoryItem>();
	
	//用户列表
	private List<HtlUserManageStat> mUserList = new ArrayList<HtlUserManageStat>();
	//需要获取锁的名字
	private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();
	
	/**
	 * divideNewHistory clears and refills these two list objects instead of replacing them. The
	 * same objects are the ones handed to the adapters when each fragment is first created.
	 */
	private List<HutlonHistory> mDoorHisList = new ArrayList<HutlonHistory>();
	private List<HutlonHistory> mWarnHisList = new ArrayList<HutlonHistory>();

	private RelativeLayout opendoorRl,warmingRl;
	private ImageView historyIcon1 ,historyIcon2;
	private TextView warmingTv,opendoorTv;
	private TextView historyDateTv;
	private TextView historyCategoryTv;
	private EditText findByName;
	private RelativeLayout opendoorDateRl, opendoorCategoryRl;
	private LinearLayout filterBar;
	private int main_color ;
	private int white;
	/**
	 * Label order defines the category index. The index, as a string, is the middle field of the
	 * door filter string: 0 all, 1 finger, 2 password, 3 card.
	 */
	private String[] categoryName = new String[4];
	
	private int mCurPageIndex = PAGE_DOOR_HISTORY;
	private String mCurFilterDate = "";
	private String mCurFilterName = "";
	/**
	 * "0" is the index of the "all" label; showCatagoryDialog parses this value to preselect a
	 * label.
	 */
	private String mCurFilterCatagory = "0";
	
	private HutlonHistoryAdapter mHistoryAdapter = null;
	private HutlonWarnAdapter mWarnAdapter = null;
	
	private HistoryFragment mDoorFragment = null;
	private HistoryFragment mWarnFragment = null;
	
	/**
	 * Holds the last picked filter date. It is reset to the current time when the date filter is
	 * cleared.
	 */
	private Calendar mFilterCalendar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before initData, because initDevInfo looks up the slave by handle.
		getExtas();
		setContentView(R.layout.page_history);
		setTitleVisibility(false);
		// finish() does not return early, so the helper below is still created when device info is
		// missing.
		if(!initData()){
			finish();
		}
		try {
			// If construction throws, the helper stays null, and every later use checks for null
			// before calling it.
			mHistoryQueryHelper = new CommHistoryQueryHelper(this, handle, isPhoneUser);
		} catch (Exception e) {
			e.printStackTrace();
			mHistoryQueryHelper = null;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		opendoorRl = (RelativeLayout) findViewById(R.id.history_opendoor_rl);
		warmingRl = (RelativeLayout) findViewById(R.id.history_warming_rl);
		historyIcon1 = (ImageView) findViewById(R.id.history_icon1);
		opendoorTv = ((TextView) findViewById(R.id.history_opendoor));// 开门记录
		historyIcon2 = (ImageView) findViewById(R.id.history_icon2);
		warmingTv = ((TextView) findViewById(R.id.history_warming));// 报警记录
		
		opendoorDateRl = (RelativeLayout) findViewById(R.id.history_opendoor_date);
		opendoorCategoryRl = (RelativeLayout) findViewById(R.id.history_opendoor_category);
		
		filterBar = (LinearLayout) findViewById(R.id.ll_filter_bar);
		
		historyDateTv = (TextView) findViewById(R.id.history_opendoor_date_tv);
		historyCategoryTv = (TextView) findViewById(R.id.history_opendoor_category_tv);

		findByName = (EditText) findViewById(R.id.history_opendoor_name_et);

		setSubViewOnClickListener(opendoorRl);
		setSubViewOnClickListener(warmingRl);
		setSubViewOnClickListener(opendoorDateRl);
		setSubViewOnClickListener(opendoorCategoryRl);
		findByName.addTextChangedListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(mHistoryQueryHelper != null){
			mHistoryQueryHelper.startQueryHistory();
		}
	}
	
	private void getExtas(){
		Bundle Extras = getIntent().getExtras();
		if (Extras != null){
			handle = Extras.getInt("handle",0);
		}
	}
	
	public boolean initData(){
		main_color = getResources().getColor(R.color.main_blue);
		white = getResources().getColor(R.color.white);
		historyIcon1.setColorFilter(main_color);
		
		categoryName[0] = getResources().getString(R.string.all);
		categoryName[1] = getResources().getString(R.string.finger_unlock);
		categoryName[2] = getResources().getString(R.string.pwd_unlock);
		categoryName[3] = getResources().getString(R.string.card_unlock);
		
		mFilterCalendar = Calendar.getInstance();
		return initDevInfo();
	}
	
	/**
	 * History lists are rebuilt only when a non-empty user-manage table is available. The device
	 * status check runs independently of that.
	 */
	private void refreshUI(){
		if(initUserManages()){
			//拼接和过滤历史
			combineAndDivideHistory();
			//刷新列表
			refreshHistoryListView();
		}
		if(initDevInfo()){
			checkStatus(0, handle, devInfo);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mHistoryQueryHelper != null){
			// Clears the leaving flag that onPause sets, before the query restarts.
			mHistoryQueryHelper.setLeaveHistoryPage(false);
			mHistoryQueryHelper.startQueryHistory();
		}
		
		refreshUI();
		
		// Keeps the soft keyboard closed when returning to the page, even though the name field
		// exists.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(findByName.getWindowToken(), 0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mHistoryQueryHelper != null){
			mHistoryQueryHelper.setLeaveHistoryPage(true);
		}
	}
	
	//刷新List
	private void refreshHistoryListView(){
		// Each page's adapter and fragment are created the first time that page is shown and added
		// to the same container; afterwards the other page's fragment is only hidden. The door
		// page refreshes through doFilter, which reloads the adapter's data. The alarm page calls
		// notifyDataSetChanged only when its fragment already exists.
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction transaction = fManager.beginTransaction();
		if(mCurPageIndex ==  PAGE_DOOR_HISTORY){
			if(mDoorFragment == null){
				mHistoryAdapter = new HutlonHistoryAdapter(this, obj.sn, mDoorHisList);
				mDoorFragment = new HistoryFragment(mHistoryAdapter);
				transaction.add(R.id.history_fragment, mDoorFragment);
			}
			if(mWarnFragment != null){
				transaction.hide(mWarnFragment);
			}
			transaction.show(mDoorFragment);
			
			doFilter();
		}else if(mCurPageIndex == PAGE_WARN_HISTORY){
			if(mWarnFragment == null){
				mWarnAdapter = new HutlonWarnAdapter(this, mWarnHisList);
				mWarnFragment = new HistoryFragment(mWarnAdapter);
				transaction.add(R.id.history_fragment, mWarnFragment);
			}else{
				mWarnAdapter.notifyDataSetChanged();
			}
			if(mDoorFragment != null){
				transaction.hide(mDoorFragment);
			}
			transaction.show(mWarnFragment);
		}
		// This can run from CallbackHandler at any time. commitAllowingStateLoss avoids the
		// exception a plain commit throws after the activity state has been saved.
		transaction.commitAllowingStateLoss();
	}
	
	//拼接和过滤数据
	private void divideNewHistory(){
		mDoorHisList.clear();
		mWarnHisList.clear();
		
		for(RfCommHistoryItem history : mAllHistories){
			// Type 5 is an unlock record; every other type becomes an alarm row.
			if(history.type == 5){
				//添加开锁记录
				//需要头像和昵称
				short createId = (short) ((history.value << 8) | history.ex_value);
				
				// Lookup order: first the lock list by create id, then that lock's owner by
				// pindex. Next comes the user list by create id. Failing both, a placeholder is
				// used if HtlHelper accepts the id; otherwise the record is dropped.
				HtlUserManageStat lock = getLockByCreateId(createId);
				HtlUserManageStat user = null;
				
				boolean isValidLock = true;
				if(lock == null){
					//不存在于锁列表中,那么就是用户列表呢
					isValidLock = false;
					user = getUserLockByCreateId(createId);
					if(user == null){
						//通过CreateId判断是否是合法的值
						boolean valid = HtlHelper.isCreateIdValid(createId);
						if(!valid){
							//非法值,可能是旧锁上传的信息
							Log.Activity.e("lost item -->" + history.toString() + ",create Id = " + createId);
							continue;
						}
					}
				}
				
				if(user == null && isValidLock){
					// A lock entry points to its owning user through pindex, which matches the
					// user's own index.
					user = getUsersByPIndex(lock.pindex);
				}
				
				if(user == null){ //可能是旧锁
					// The placeholder keeps the default pic_id and takes its name from
					// HtlHelper.getLockDesc for this id.
					user = new HtlUserManageStat();
					user.name = HtlHelper.getLockDesc(this, createId);
				}
				
				HutlonHistory htlHistory = new HutlonHistory();
				htlHistory.date = history.timestamp;
				htlHistory.icon = user.pic_id;
				htlHistory.name =  TextUtils.isEmpty(user.name)?getString(R.string.no_user_nickname) : user.name;
				// The top four bits of the create id give the category number, matched against the
				// filter's category index; for example, 0x3005 >> 12 gives "3".
				htlHistory.category = String.valueOf(createId >> 12);
				mDoorHisList.add(htlHistory);
			}else{
				// Alarm rows carry only a date and a type label; icon and name are left unset.
				HutlonHistory htlHistory = new HutlonHistory();
				htlHistory.date = history.timestamp;
				htlHistory.category = getNewHisCategoryDesc(history.type);
				mWarnHisList.add(htlHistory);
			}
		}
		Log.Activity.i("door history size = " + mDoorHisList.size() + " ,warn history size = " + mWarnHisList.size());
	}
	
	/**
	 * Types 2, 3 and 6 through 11 each map to their own alarm label; any other type gets the
	 * generic error label.
	 */
	public String getNewHisCategoryDesc(byte type) {
		String desc ;
		switch (type) {

		case 2:
			desc = getString(R.string.pry_alarm);
			break;

		case 3:
			desc = getString(R.string.low_electric_alarm);
			break;

		case 6:
			desc = getString(R.string.not_lock_alarm);
			break;

		case 7:
			desc = getString(R.string.error_pwd_alarm);
			break;

		case 8:
			desc = getString(R.string.rob_alarm);
			break;

		case 9:
			desc = getString(R.string.mechanical_lock_alarm);
			break;

		case 10:
			desc = getString(R.string.error_finger_alarm);
			break;

		case 11:
			desc = getString(R.string.error_card_alarm);
			break;
		default:
			desc = getString(R.string.error_alarm);
			break;
		}
		return desc;
	}
	
	/**
	 * Returns the first user whose index equals pindex, or null if none matches.
	 */
	private HtlUserManageStat getUsersByPIndex(short pindex){
		for(HtlUserManageStat user : mUserList){
			if(user.index == pindex){
				return user;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first lock entry with this create id, or null.
	 */
	private HtlUserManageStat getLockByCreateId(short createId){
		for(HtlUserManageStat lock : mLockList){
			if(lock.create_id == createId){
				return lock;
			}
		}
		return null;
	}
	
	/**
	 * Same search as getLockByCreateId, but over the user list.
	 */
	private HtlUserManageStat getUserLockByCreateId(short createId){
		for(HtlUserManageStat lock : mUserList){
			if(lock.create_id == createId){
				return lock;
			}
		}
		return null;
	}
	
	private boolean initDevInfo(){
		// obj is re-fetched on each call. A failed lookup leaves devInfo at its previous value.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null  && obj instanceof Slave) {
			this.devInfo = obj.dev_info;
		}
		return devInfo != null;
	}
	
	/**
	 * Reads the user-manage array only from a slave whose rfdev has private data and dev_type 13.
	 * On false, both lists keep their old contents.
	 */
	private boolean initUserManages(){
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		HtlUserManageStat[] users = null;
		if (obj != null && obj instanceof Slave) {
			Slave slave = (Slave) obj;
			if (slave != null && slave.rfdev != null) {
				if (slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type == 13) {
					HtlLockInfo info = (HtlLockInfo)(slave.rfdev.dev_priv_data);
					users = info.user_manage;
				}
			}
		}
		if(users == null || users.length == 0){
			return false;
		}
		
		mUserList.clear();
		mLockList.clear();
		
		for(int i=0;i<users.length;i++){
			// Entries with create id 0 are skipped and never reach either list.
			if (users[i].create_id == 0) {
				continue;
			}
			
			// An entry whose pindex equals its own index is a user; any other entry is a lock
			// entry owned by the user at pindex.
			if(users[i].pindex == users[i].index){
				//用户
				mUserList.add(users[i]);
			}else{
				//锁
				mLockList.add(users[i]);
			}
		}
		
		Log.Activity.i("user memory size = " + mUserList.size());
		Log.Activity.i("lock memory size = " + mLockList.size());
		return true;
	}
	
	/**
	 * 	拼接所有的历史记录,并优化和过滤
	 */
	private void combineAndDivideHistory(){
		// The helper's records are copied into mAllHistories before being split; with no helper,
		// both lists end up empty.
		mAllHistories.clear();
		if(mHistoryQueryHelper != null){
			mAllHistories.addAll(mHistoryQueryHelper.getAllHistories());
		}
		
		divideNewHistory();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mHistoryQueryHelper != null)
			mHistoryQueryHelper.saveAllHistories();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Highlights the selected tab's icon and text in the main colour and resets the other tab.
	 */
	private void setShowColor(boolean isDoorHis) {
		if(isDoorHis){
			historyIcon2.clearColorFilter();
			historyIcon1.setColorFilter(main_color);
			warmingTv.setTextColor(white);
			opendoorTv.setTextColor(main_color);
		}else{
			historyIcon1.clearColorFilter();
			historyIcon2.setColorFilter(main_color);
			warmingTv.setTextColor(main_color);
			opendoorTv.setTextColor(white);
		}
	}
	
	//改变显示列表
	private void changeHisDisplay(){
		switch (mCurPageIndex) {
		case PAGE_DOOR_HISTORY:
			setShowColor(true);
			// The filter bar applies only to the door page, so it is hidden on the alarm page.
			filterBar.setVisibility(View.VISIBLE);
			break;
		case PAGE_WARN_HISTORY:
			setShowColor(false);
			filterBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		//刷新List
		refreshHistoryListView();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if(id == R.id.history_opendoor_rl){
			mCurPageIndex = PAGE_DOOR_HISTORY;
			changeHisDisplay();
		}else if(id == R.id.history_warming_rl){
			mCurPageIndex = PAGE_WARN_HISTORY;
			changeHisDisplay();
		}else if(id == R.id.history_opendoor_date){
			showChoseTime();
		}else if(id == R.id.history_opendoor_category){
			showCatagoryDialog();
		}
	}
	
	private void showChoseTime(){
		DateDialogPicker dateDialogPicker = new DateDialogPicker(this);
		dateDialogPicker.setCalendar(mFilterCalendar, Calendar.DATE, new DateDialogPicker.OnDateSelectListener() {
            @Override
            public void onSelect(Calendar calendar) {
                // A null calendar clears the date filter: the stored date resets to now, the
                // filter field becomes empty and the label shows "all".
                if (calendar == null) {
					mFilterCalendar.setTimeInMillis(System.currentTimeMillis());
					mCurFilterDate = "";
					historyDateTv.setText(getString(R.string.all));
				} else {
					mFilterCalendar.setTime(calendar.getTime());
					// yyyy-MM-dd is the format of the date field in the filter string.
					mCurFilterDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
					historyDateTv.setText(mCurFilterDate);
				}
				historyDateTv.setTextColor(main_color);
				doFilter();
            }
        });
		dateDialogPicker.show();
	}
	
	private void doFilter(){
		//日期,类别,名字
		//2016-10-20#0#hello
		StringBuffer sBuffer = new StringBuffer();
		// With no date, category "0" and no name, the filter string is "#0#".
		sBuffer.append(mCurFilterDate).append("#");
		sBuffer.append(mCurFilterCatagory).append("#");
		sBuffer.append(mCurFilterName);
		
		if(sBuffer.length() == 2){
			//全部清空了
			sBuffer.setLength(0);
		}
		
		Log.Activity.i("filter string = " + sBuffer.toString());
		// The adapter exists only after the door page has been shown. setAllData reloads the
		// current door rows before filtering, so the filter always runs over the latest rebuild.
		if(mHistoryAdapter != null){
			//设置所有数据
			mHistoryAdapter.setAllData(mDoorHisList);
			//过滤数据
			mHistoryAdapter.getFilter().filter(sBuffer.toString());
		}
	}
	
	private void showCatagoryDialog(){
		CatagoryDialogPicker catagoryDialogPicker = new CatagoryDialogPicker(this);
		catagoryDialogPicker.setItems(categoryName);
		// The stored category string is parsed back into an index to preselect its label.
		catagoryDialogPicker.setSelection(categoryName[Integer.valueOf(mCurFilterCatagory)]);
		catagoryDialogPicker.setCatagoryListener(new CatagoryDialogPicker.OnCatagorySelectListener() {
			@Override
			public void onSelect(String item) {
				historyCategoryTv.setText(item);
				historyCategoryTv.setTextColor(main_color);
				int i=0;
				// The position of the chosen label becomes the new category index.
				for(i=0;i<categoryName.length;i++){
					if(item.equals(categoryName[i]))
						break;
				}
				mCurFilterCatagory = String.valueOf(i);
				doFilter();
			}
		});
		catagoryDialogPicker.show();
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);

		Log.Activity.d(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
		// Events 1, 2, 3 and 11 refresh device info and status. Event 4 only rereads the
		// user-manage table and does not redraw the lists. Event 1285 restarts the query. Event
		// 1286 pulls the results and rebuilds both pages.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11: {
			initDevInfo();
			checkStatus(event, obj_handle, devInfo);
			break;
		}
		case 4: {
			initUserManages();
			break;
		}
		case 1285:
			if (mHistoryQueryHelper != null) {
				// 重新开启历史查询
				mHistoryQueryHelper.startQueryHistory();
			}
			break;
		case 1286:
			if (mHistoryQueryHelper != null) {
				// 取出查询到的历史并刷新列表
				mHistoryQueryHelper.obtainHisFromSDK();
				combineAndDivideHistory();
				refreshHistoryListView();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit stores the trimmed text as the name filter and refilters the door list.
		mCurFilterName = s.toString().trim();
		doFilter();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
