/*
 * Shows the timers of one device or sub-device as a list and lets the user add, edit, delete and
 * switch each one on or off. Intent extras pick one of three sources: a TimerApi that yields a
 * DevTimer array shown by TimerListAdapter, a general timer list from the device's UDP info, or an
 * RF list from a Slave or common RF object, the last two shown by RFTimerListAdapter.
 * getAndRefreshDev reloads the device, sets the cap and fills the list through getTimerList; it
 * runs on create, on callback event 4 and after an edit page returns. A 5 s Timer drives TimerApi
 * refreshes, while controlCounter and controlNum hold back reloads that follow a local toggle.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomSlidDialog.CustomSlidDialogItemOnClickListener;
import com.galmevo.common.CommTimerEditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class SmartSocketTimerListActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Request code for edit pages opened from the RF list; onActivityResult clears addClicked and
	 * updates the counts for results carrying this code.
	 */
	public static final int	ADD_TIMER_REQUEST_CODE	= 255;
	/**
	 * Default cap on timers per device; getAndRefreshDev lowers it to MAX_TIMER_COUNT_HTCHP for
	 * HtchpDev, sets MAX_TIMER_COUNT_RF in the RF modes and 32 for general timers.
	 */
	public static final int MAX_TIMER_COUNT = 20;
	private static final int MAX_TIMER_COUNT_HTCHP = 3;
	public static final int MAX_TIMER_COUNT_RF = 8;
	/**
	 * Extra key that turns on general timer mode; the same key forwards isCommTimer to the edit
	 * page.
	 */
	public static final  String SF_KEY_COMM_TIMER_LIST = "com.timer.list.comm";
	/**
	 * Handle of the device or slave from the extras (0 when absent); every library call and lookup
	 * here uses it.
	 */
	private int handle;
	/**
	 * Device-mode toggles that the library accepted but no callback has settled yet; while above
	 * zero getTimerList leaves the adapter's rows as they are.
	 */
	private int controlCounter = 0;
	/**
	 * Device-mode timers from timerObj, sorted in place by getTimerList; stays null in the other
	 * modes, which the cap checks in CallbackHandler rely on.
	 */
	private DevTimer	timers[];
	private ListView	lv_timer_list;
	private TimerListAdapter myTimerAdapter;
	private DevInfo dev = null;
	/**
	 * Set only when the handle resolves to a Slave; its type then picks the edit page class in
	 * RFTimerListAdapter.
	 */
	private Slave slave = null;  ///< 从子设备数据
	private RFTimerListAdapter rfTimerListAdapter;
	/**
	 * Holds the CommTimer list read into commTimers, taken from the device's UDP info in general
	 * mode or from the slave in RF mode.
	 */
	private CommTimerInfo rfTimerInfo;

	private TextView tvNoContent;
	private RelativeLayout rlNoContent;
	private boolean isRefreshTimer = false;
	private View topPad;
	private Timer refreshTimer;
	private TimerTask refreshTask;
	private Handler refreshHandler;

	/**
	 * TimerTask.run executes on the Timer's own thread, so it only posts message 0; the Handler is
	 * built here on the calling thread, which in onCreate is the UI thread, and does the refresh
	 * there. The Handler is assigned before schedule, and the task checks it for null in case
	 * releaseRefreshTask has cleared it.
	 */
	private void initRefreshTask()
	{
		refreshTimer = new Timer();
		refreshTask = new TimerTask()
		{
			@Override
			public void run() {
				if (refreshHandler != null)
					refreshHandler.sendEmptyMessage(0);
			}
		};

		refreshHandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg) {
				boolean ret = false;

				if (msg.what == 0)
				{
					ret = true;
					// Only the TimerApi mode has a timerObj to refresh; RF lists are refreshed
					// with ClRfTimerRefresh in onCreate and onResume instead.
					if(!rfSlave && !isCommRFTimer && timerObj != null) {  ///< 不是通用的定时器
						timerObj.refreshTimer(handle);
					}
				}
				return ret;
			}
		});

		// First run after 200 ms, then every 5000 ms until releaseRefreshTask cancels the timer.
		refreshTimer.schedule(refreshTask, 200, 5000);
	}

	/**
	 * Cancelling stops further runs; clearing the Handler makes a task already in progress drop
	 * its message through the null check in run.
	 */
	private void releaseRefreshTask()
	{
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		refreshHandler = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		releaseRefreshTask();
	}

	/**
	 * Pending local changes in the RF modes: a toggle adds 3 and a saved edit adds 5, and each
	 * event 4 in those modes takes one off before a reload is allowed.
	 */
	private int controlNum = 0;

	/**
	 * Timer count from the last load, compared with maxTimerNum before the add page opens;
	 * onActivityResult raises it at once for a newly saved timer.
	 */
	private int timerCount = 0;
	/**
	 * While true the add action is ignored; ADD_TIMER_REQUEST_CODE results clear it, and
	 * setAddClicked is its only setter.
	 */
	private boolean addClicked = false;
	private boolean showTitle = true;
	private boolean rfSlave = false;
	private boolean isCommTimer = false; ///< 是否是通用定时器
	private boolean isCommRFTimer = false;
	private ArrayList<CommTimer> commTimers; ///< 通用射频定时器列表
	private int maxTimerNum = MAX_TIMER_COUNT;
	private TimerApi timerObj;
	private boolean isHtchp = false;
	/**
	 * Without extras the activity shows an error and finishes before any view is set. Otherwise
	 * the content view is set before initClick and getAndRefreshDev, which both use views looked
	 * up in initSubView. getAndRefreshDev may finish the activity, but the refresh timer is still
	 * started, and onDestroy cancels it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle receiveBundle = getIntent().getExtras();
		if (receiveBundle == null){
			AlertToast.showAlert(this, this.getString(R.string.error_param));
			Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
			finish();
			return;
		} else {
			handle = receiveBundle.getInt("handle", 0);
			showTitle = receiveBundle.getBoolean("ShowTitle", true);
			rfSlave = receiveBundle.getBoolean("rfSlave", false);
			isCommRFTimer = receiveBundle.getBoolean("isCommRFTimer", false);
			isCommTimer = receiveBundle.getBoolean(SF_KEY_COMM_TIMER_LIST, false);
			boolean isImmerse = receiveBundle.getBoolean("immerse",false); ///< 是否是沉浸模式
			setImmerseAdjustEnable(isImmerse);  ///< 设置键盘模式
			setTabImmerseStyle(isImmerse);								  ///< 设置顶部栏适应状态栏
		}
		setContentView(R.layout.plug_timer_list);
		setTitle(getString(R.string.air_timer));
		setTitleVisibility(showTitle);
		if (!showTitle) {
			setStatusErrFullScreenEnabled(true);
		}
		initClick();
		getAndRefreshDev();
		// RF modes ask the library to refresh the RF timers of this handle; the list itself is
		// reread from rfTimerInfo by getAndRefreshDev.
		if(rfSlave || isCommRFTimer) {
			CLib.ClRfTimerRefresh(handle);
		}

		initRefreshTask();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Repeated on every resume, so coming back from an edit page requests the RF timers again.
		if(rfSlave || isCommRFTimer) {
			CLib.ClRfTimerRefresh(handle);
		}
		checkStatus(0, handle, dev);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pending toggle counts are dropped on pause, so the first refresh after returning redraws
		// the device rows.
		handleCounter(true);
	}

	/**
	 * Looks up the list, the empty-state panel and its text; tapping the error status bar closes
	 * the page.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
		rlNoContent = (RelativeLayout) findViewById(R.id.rel_no_content);
		tvNoContent = (TextView) findViewById(R.id.txt_no_content);
		topPad = findViewById(R.id.top_pad);
		topPad.setVisibility(View.GONE);
		setErrStausClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Both the title add button and the empty-state panel go to this activity's onClick, so
	 * tapping the empty panel also starts adding a timer.
	 */
	private void initClick()
	{
		addTitleButton(R.drawable.com_title_add, this);
		rlNoContent.setOnClickListener(this);
	}

	/**
	 * Resolves the device for the current mode, closes the page if it is missing or offline, then
	 * reads the timer source, sets timerCount and maxTimerNum, and shows either the list or the
	 * empty panel. In device mode a device type with no TimerApi also closes the page with a
	 * not-supported message. Fields set by an earlier call are reused when the new lookup yields
	 * nothing, as rfTimerInfo and commTimers are only assigned when non-null.
	 */
	private void getAndRefreshDev() 
	{
		if (!rfSlave && !isCommRFTimer)
        {
			if (isCommTimer) {
				dev = MyUtils.getDevByHandle(handle, isPhoneUser);
				if (dev != null && dev.com_udp_info != null) {
					rfTimerInfo = dev.com_udp_info.comm_timer;
				}
			} else {
				dev = MyUtils.getDevByHandle(handle, isPhoneUser);
			}
        }else
        {
			// RF modes look up a generic object; dev comes from its dev_info, while slave and
			// rfTimerInfo are filled only when the object is a Slave.
			Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
			if (obj != null && obj.dev_info != null) {
				dev = obj.dev_info;
				if(obj instanceof Slave) {
					slave = (Slave) obj;
					rfTimerInfo = slave.comm_timer;
					android.util.Log.i("msg", String.valueOf(rfTimerInfo));
				}

			}
        }
		
		if (dev == null)
		{
			AlertToast.showAlert(this, this.getString(R.string.error_param));
			Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
			finish();
			return;
		}
		
		// An offline device closes the page, so the code below only runs for an online device.
		if (dev.is_online==false)
		{
			AlertToast.showAlert(this, this.getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		
		if(!rfSlave && !isCommRFTimer)
		{
			if (isCommTimer) {  ///< 通用定时器
				if(rfTimerInfo != null) {
					commTimers = rfTimerInfo.getTimerList();
				}
				if(commTimers != null) {
					timerCount = commTimers.size();
				}
				// General timers use a fixed cap of 32 instead of the constants above.
				maxTimerNum = 32; ///< 最大通用定时器上限
			} else {
				// The device type class gives the TimerApi; an HtchpDev lowers the cap to 3 and
				// sets isHtchp, which changes how rows are drawn.
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if (wuDev != null) {
					if (wuDev instanceof HtchpDev) {
						maxTimerNum = MAX_TIMER_COUNT_HTCHP;
						isHtchp = true;
					}
					timerObj = wuDev.getTimerApi(dev);
				}
				if (timerObj == null) {
					AlertToast.showAlert(this, getString(R.string.not_support_timer));
					finish();
					return;
				}
				timers = timerObj.getTimers();
				if(timers != null) {
					timerCount = timers.length;
				}
			}
		}else {
			if(rfTimerInfo != null) {
				commTimers = rfTimerInfo.getTimerList();
			}
			if(commTimers != null) {
				timerCount = commTimers.size();
			}
			maxTimerNum = MAX_TIMER_COUNT_RF;
		}
		// The list is shown when either source has entries; in RF modes timers is never set, so
		// only commTimers counts there.
		if ((timers != null && timers.length > 0) || (commTimers != null && commTimers.size() > 0))
		{
			rlNoContent.setVisibility(View.GONE);
			lv_timer_list.setVisibility(View.VISIBLE);
			
			getTimerList();
		}else
		{
			if(dev.is_online)
			{
				lv_timer_list.setVisibility(View.GONE);
				rlNoContent.setVisibility(View.VISIBLE);
				tvNoContent.setText(getString(R.string.air_timer_no_content));
			}else
			{
				lv_timer_list.setVisibility(View.GONE);
				rlNoContent.setVisibility(View.VISIBLE);
				tvNoContent.setText(getString(R.string.sys_dev_offline));
			}
		}
	}

	/**
	 * Fills the list adapter for the current mode, creating it on the first call and reusing it
	 * after that. Both lists are sorted in place by the natural order of their elements before
	 * display. Device mode skips the data swap while controlCounter is above zero; the RF adapter
	 * is updated on every call, because RF reloads are already held back in CallbackHandler.
	 */
	protected void getTimerList()
	{
		if(!rfSlave && !isCommTimer && !isCommRFTimer)
        {
			//refresh time
			if (myTimerAdapter == null)
			{
				myTimerAdapter = new TimerListAdapter(this);
				myTimerAdapter.setData(timers);
				lv_timer_list.setAdapter(myTimerAdapter);
			}
			if (timers != null)
			{
				Arrays.sort(timers);
			}
			// With toggles still pending, a reload leaves the rows untouched, so a switch the user
			// just flipped is not redrawn from data read before its change settled.
			if (controlCounter <= 0)
			{
				myTimerAdapter.setData(timers);
				myTimerAdapter.notifyDataSetChanged();
			}
        }else
        {
        	if (rfTimerListAdapter == null)
    		{
				rfTimerListAdapter = new RFTimerListAdapter(this);
				rfTimerListAdapter.setData(commTimers);
				lv_timer_list.setAdapter(rfTimerListAdapter);
				
			}
			if (commTimers != null)
			{
				Collections.sort(commTimers);
			}
			rfTimerListAdapter.setData(commTimers);
			rfTimerListAdapter.notifyDataSetChanged();
        }
		
	}

	/**
	 * Binds the DevTimer array to list rows; it keeps its own reference, which setData replaces.
	 */
	private class TimerListAdapter extends BaseAdapter
	{
		private final Context	mContext;
		private final LayoutInflater	mInflater;
		private DevTimer timers[];

		private TimerListAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void setData(final DevTimer timers[])
		{
			this.timers = timers;
		}

		@Override
		public int getCount()
		{
			// A null array gives an empty list rather than an exception.
			return timers == null ? 0 : timers.length;
		}

		@Override
		public Object getItem(int i)
		{
			return timers[i];
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		/**
		 * Rows are recycled through the ViewHolder in the view's tag, so each branch below sets
		 * visibility on the views it uses. For period timers a duration other than 0xFFFF, or any
		 * Htchp timer, shows both start and end times; with 0xFFFF only the start half (onoff
		 * true) or the end half (onoff false) is shown. Other timers show only their text
		 * description.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			final ViewHolder holder;
			if (view == null)
			{
				view = mInflater.inflate(R.layout.liststyle_smart_socket_timer_item, null);
				holder = new ViewHolder();
				holder.initSubView(view);
				AppStyleManager.setListItemClickSelectorStyle(SmartSocketTimerListActivity.this, holder.bar);
				view.setTag(holder);
			} else
			{
				holder = (ViewHolder) view.getTag();
			}
			final DevTimer curTimer = timers[i];
			if(timerObj.isPeriodTimer())
			{
				PeriodTimer periodTimer = (PeriodTimer)curTimer;
				if(periodTimer.duration!=0xFFFF || isHtchp)
				{
					holder.tvBeginOnOff.setVisibility(View.VISIBLE);
					holder.tvbeginTime.setVisibility(View.VISIBLE);
					holder.tvEndTime.setVisibility(View.VISIBLE);
					holder.tvEndOnOff.setVisibility(View.VISIBLE);
					holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
					holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
					holder.tvbeginTime.setText(periodTimer.getOnTimeDesc());
					holder.tvEndTime.setText(periodTimer.getOffTimeDesc());
					holder.tvBeginOnOff.setPadding(0,0,0,holder.getPeriodPaddingSize());
					holder.tvEndOnOff.setPadding(0,0,0,holder.getPeriodPaddingSize());
					if(periodTimer.isCrossDay()) {
						holder.tvEndCrossDay.setVisibility(View.VISIBLE);
						holder.tvEndCrossDay.setPadding(0,0,0,0);
					}else {
						holder.tvEndCrossDay.setVisibility(View.GONE);
					}
				}
				else
				{
					if(periodTimer.onoff)
					{
						holder.tvBeginOnOff.setVisibility(View.VISIBLE);
						holder.tvbeginTime.setVisibility(View.VISIBLE);
						holder.tvEndTime.setVisibility(View.GONE);
						holder.tvEndOnOff.setVisibility(View.GONE);
						holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
						holder.tvbeginTime.setText(periodTimer.getOnTimeDesc());
						holder.tvEndCrossDay.setVisibility(View.GONE);
					}
					else
					{
						holder.tvBeginOnOff.setVisibility(View.GONE);
						holder.tvbeginTime.setVisibility(View.GONE);
						holder.tvEndTime.setVisibility(View.VISIBLE);
						holder.tvEndOnOff.setVisibility(View.VISIBLE);
						holder.tvEndCrossDay.setVisibility(View.GONE);
						holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
						holder.tvEndTime.setText(periodTimer.getOffTimeDesc());
					}
				}
			}else
			{
				holder.tvEndTime.setVisibility(View.GONE);
				holder.tvEndOnOff.setVisibility(View.GONE);
				holder.tvEndCrossDay.setVisibility(View.GONE);
				holder.tvbeginTime.setText(curTimer.getTimerDesc(SmartSocketTimerListActivity.this));
			}
			// LED timers get a state icon; the others leave imgvListIcon as inflated.
			if(timerObj.isLedTimer()){
				setTimerIconStyle(timers[i], holder.imgvListIcon);
			}
			// The start label reads on or off after the timer's onoff flag; the end label is the
			// off text.
			if(curTimer.onoff)
				holder.tvBeginOnOff.setText(curTimer.getOnDesc(SmartSocketTimerListActivity.this));
			else
				holder.tvBeginOnOff.setText(curTimer.getOffDesc(SmartSocketTimerListActivity.this));
			holder.tvEndOnOff.setText(curTimer.getOffDesc(SmartSocketTimerListActivity.this));
			String weekDesc= curTimer.getRepeatDesc(SmartSocketTimerListActivity.this);
			// The repeat line is hidden when its text is null or empty, and for every Htchp timer.
			if(weekDesc!=null && weekDesc.length()!=0 && !isHtchp) {
				holder.week.setVisibility(View.VISIBLE);
				holder.week.setText(weekDesc);
			}else {
				holder.week.setVisibility(View.GONE);
			}
			holder.enable.setChecked(curTimer.enable);
			setTextColor(holder, curTimer);
			
			// Listeners are rebound on each bind, so they capture the position this recycled row
			// now shows.
			addClickListener(holder, i);

			return view;
		}
		
		/**
		 * Picks the LED icon: a disabled timer gets the na icon and an enabled one that switches
		 * off gets the off icon. An enabled on timer with action 1 or a non-zero modeId gets the
		 * white icon when cold is above 50 and the light icon otherwise; else it gets the white
		 * icon for a white colour, or the light icon tinted with r, g, b. Example: enabled, on,
		 * action 0, modeId 0, not white, r=255 g=0 b=0 gives the light icon tinted red. The filter
		 * is cleared first because a recycled view may still carry an earlier tint.
		 */
		private void setTimerIconStyle(DevTimer devTimer, ImageView img)
		{
			int img_lede_timer_list_icon_light=R.drawable.img_lede_timer_list_icon_light,
				img_lede_timer_list_icon_off=R.drawable.img_lede_timer_list_icon_off,
				img_lede_timer_list_icon_white=R.drawable.img_lede_timer_list_icon_white,
				img_lede_timer_list_icon_na=R.drawable.img_lede_timer_list_icon_na;
			img.clearColorFilter();
			int resId = img_lede_timer_list_icon_light;
			if(devTimer.enable)
			{
				// The cast requires LED timers to be LedeLampTimerInfo; this method is only called
				// when timerObj.isLedTimer() is true.
				LedeLampTimerInfo lampTimerInfo = (LedeLampTimerInfo)devTimer;
				
				if(lampTimerInfo.onoff)
				{
					resId=img_lede_timer_list_icon_light;
					if(lampTimerInfo.action==1 || lampTimerInfo.modeId!=0)
					{
						if (lampTimerInfo.cold>50) {
							resId = img_lede_timer_list_icon_white;
						}
					}else
					{
						if(lampTimerInfo.isWhiteColor())
						{
							resId = img_lede_timer_list_icon_white;
						}else
						{
							img.setColorFilter(Color.rgb(lampTimerInfo.r,lampTimerInfo.g,lampTimerInfo.b));
						}
					}
				}else
					resId=img_lede_timer_list_icon_off;
			}
			else
				resId=img_lede_timer_list_icon_na;

			img.setImageResource(resId);
			img.setVisibility(View.VISIBLE);
		}

		/**
		 * Maps the row to an edit-page style: 0 for non-period timers, 1 for duration 0xFFFF with
		 * onoff true, 2 for 0xFFFF with onoff false, 3 for any other duration. timerObj opens the
		 * page with the timer id and that style.
		 */
		private void timerListItemToEditPage(int postion) {
			int style = 0;
			DevTimer timer = timers[postion];
			if (timerObj.isPeriodTimer() && timer instanceof PeriodTimer) {
				PeriodTimer pTimer = (PeriodTimer)timer;
				if (pTimer.duration == 0xFFFF) {
					if (pTimer.onoff) {
						style = 1;
					} else {
						style = 2;
					}
				} else {
					style = 3;
				}
			}
			timerObj.gotoTimerEditPage(SmartSocketTimerListActivity.this, handle, timer.id, style);
		}

		/**
		 * Tap opens the editor and long press offers deletion; both check that the position still
		 * fits timers, which a reload may have replaced with a shorter array. The checkbox writes
		 * enable locally, recolours the row, then sends modify.
		 */
		private void addClickListener(final ViewHolder holder, final int position)
		{
			holder.bar.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					// A failed login-type check stops the tap before any edit page opens; the
					// checkbox applies the same check.
					if(!DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext())) 
						return;
					if(timers!=null && position < timers.length && timerObj != null){
						timerListItemToEditPage(position);
					}
				}
			});
			
			holder.bar.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					if(timers!=null && position < timers.length)
					{
						final CustomSlidDialog dialog = new CustomSlidDialog(SmartSocketTimerListActivity.this);
				    	dialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
				    	dialog.setImageFilterColor(getResources().getColor(R.color.dialog_text_grayer));
				    	dialog.setItemTextColor(getResources().getColor(R.color.dialog_text_grayer));
				    	dialog.setCancelable(true);
				    	final String[] labels = {getString(R.string.common_del_dev)};
				        int[] icons = new int[]{R.drawable.air_plug_list_del_dev};
				        dialog.setIconItems(labels, icons, new CustomSlidDialogItemOnClickListener()
				        {
				            @Override
				            public void onItemClick(CustomSlidDialog dialog, String item, int witch)
				            {
				            	if(item.equals(getString(R.string.common_del_dev)))
				            	{
				            		// A non-zero return from del means the delete failed and shows
				            		// a toast; nothing in the local array is changed here.
				            		if(timers!=null && position < timers.length && timers[position].del(handle)!=0)
				            		{
				            			AlertToast.showAlert(SmartSocketTimerListActivity.this, getString(R.string.v3_board_del_timer_failed));
				            		}
				            	}
				            		
				        		// The dialog closes for any item, including after a failed delete.
				        		dialog.dismiss();
				            }
				        });
		                dialog.show();
					}
					// Returning true consumes the long press, so the tap listener does not also
					// open the editor.
					return true;
				}
			});
			
			holder.enable.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(!DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext())) 
						return;
					if (timers != null && position < timers.length)
					{
						final DevTimer curTimer = timers[position];
						// The new state is written into the shared timer object and the row
						// recoloured before the request, so the row reflects the checkbox at once.
						curTimer.enable = holder.enable.isChecked();
						setTextColor(holder, curTimer);
						int ret = curTimer.modify(handle);
						if (ret != 0)
						{
							AlertToast.showAlert(SmartSocketTimerListActivity.this, getString(R.string.common_fail));
						}else{
							// Each accepted toggle adds one; CallbackHandler events 1203, 1250,
							// 1297 and 1298 take one off, and getTimerList holds the rows while
							// the count is above zero.
							controlCounter++;
						}
						if(timerObj.isLedTimer()){
							setTimerIconStyle(timers[position], holder.imgvListIcon);
						}
						
					}
				}
			});
		}

	}
	
	/**
	 * Enabled timers use dark text on white and disabled ones gray text on the timer background; a
	 * null holder or timer leaves the row unchanged.
	 */
	private void setTextColor(final ViewHolder vHolder, final DevTimer curTimer) {
		if(vHolder == null || curTimer == null) return ;
		final int txtColor, bkgColor;
		if(curTimer.enable){
			txtColor = getResources().getColor(R.color.dark);
			bkgColor = getResources().getColor(R.color.white);
		}else {
			txtColor = getResources().getColor(R.color.timer_gray);
			bkgColor = getResources().getColor(R.color.timer_background);
		}
		vHolder.week.setTextColor(txtColor);
		vHolder.tvbeginTime.setTextColor(txtColor);
		vHolder.tvBeginOnOff.setTextColor(txtColor);
		vHolder.tvEndTime.setTextColor(txtColor);
		vHolder.tvEndOnOff.setTextColor(txtColor);
		vHolder.tvEndCrossDay.setTextColor(txtColor);
		vHolder.bar.setBackgroundColor(bkgColor);
	}

	/**
	 * Same colour scheme as the DevTimer overload, read from a CommTimer's enable flag.
	 */
	private void setTextColor(final ViewHolder vHolder, final CommTimer curTimer) {
		if(vHolder == null || curTimer == null) return ;
		final int txtColor, bkgColor;
		if(curTimer.enable){
			txtColor = getResources().getColor(R.color.dark);
			bkgColor = getResources().getColor(R.color.white);
		}else {
			txtColor = getResources().getColor(R.color.timer_gray);
			bkgColor = getResources().getColor(R.color.timer_background);
		}
		vHolder.week.setTextColor(txtColor);
		vHolder.tvbeginTime.setTextColor(txtColor);
		vHolder.tvBeginOnOff.setTextColor(txtColor);
		vHolder.tvEndTime.setTextColor(txtColor);
		vHolder.tvEndOnOff.setTextColor(txtColor);
		vHolder.tvEndCrossDay.setTextColor(txtColor);
		vHolder.bar.setBackgroundColor(bkgColor);
	}

	/**
	 * Binds the CommTimer list used in the RF and general modes; delete and toggle requests go
	 * through a different library call for each mode.
	 */
	private class RFTimerListAdapter extends BaseAdapter
	{
		private final Context	mContext;
		private final LayoutInflater	mInflater;
		private ArrayList<CommTimer> commtimers;
		
		public RFTimerListAdapter(Context context)
		{
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		public void setData(ArrayList<CommTimer> timers)
		{
			this.commtimers = timers;
		}
		@Override
		public int getCount()
		{
			// Needs a non-null list; in these modes getTimerList is only reached with a non-empty
			// commTimers.
			return commtimers.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return commtimers.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.liststyle_smart_socket_timer_item, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				AppStyleManager.setListItemClickSelectorStyle(SmartSocketTimerListActivity.this, holder.bar);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			CommTimer timer = commtimers.get(position);
			
			// Layout by timer type: 1 shows a start time labelled on, 2 an end time labelled off,
			// and 3 both times with a cross-day mark. Type 0 with duration 0 is drawn like type 2,
			// and any other duration like type 3. Types 4 and 5 show the start with the timer's
			// own on text, and 5 also hides the end half.
			if (timer.type==1)
			{
				holder.tvBeginOnOff.setVisibility(View.VISIBLE);
				holder.tvbeginTime.setVisibility(View.VISIBLE);
				holder.tvEndTime.setVisibility(View.GONE);
				holder.tvEndOnOff.setVisibility(View.GONE);
				holder.tvEndCrossDay.setVisibility(View.GONE);
				holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
				holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
				holder.tvBeginOnOff.setText(getResources().getString(R.string.state_on));
			}else if (timer.type==2)
			{
				holder.tvBeginOnOff.setVisibility(View.GONE);
				holder.tvbeginTime.setVisibility(View.GONE);
				holder.tvEndTime.setVisibility(View.VISIBLE);
				holder.tvEndOnOff.setVisibility(View.VISIBLE);
				holder.tvEndCrossDay.setVisibility(View.GONE);
				holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
				holder.tvEndTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
				holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
			}else if (timer.type==3)
			{
				holder.tvBeginOnOff.setVisibility(View.VISIBLE);
				holder.tvbeginTime.setVisibility(View.VISIBLE);
				holder.tvEndTime.setVisibility(View.VISIBLE);
				holder.tvEndOnOff.setVisibility(View.VISIBLE);
				holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
				holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
				holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
				holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));
				holder.tvBeginOnOff.setPadding(0,0,0,holder.getPeriodPaddingSize());
				holder.tvEndOnOff.setPadding(0,0,0,holder.getPeriodPaddingSize());
				holder.tvBeginOnOff.setText(getResources().getString(R.string.state_on));
				holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
				if(timer.isCrossDay()) {
					holder.tvEndCrossDay.setVisibility(View.VISIBLE);
					holder.tvEndCrossDay.setPadding(0,0,0,0);
				}else {
					holder.tvEndCrossDay.setVisibility(View.GONE);
				}
			} else if (timer.type==0) {
				if (timer.duration==0) {
					holder.tvBeginOnOff.setVisibility(View.GONE);
					holder.tvbeginTime.setVisibility(View.GONE);
					holder.tvEndTime.setVisibility(View.VISIBLE);
					holder.tvEndOnOff.setVisibility(View.VISIBLE);
					holder.tvEndCrossDay.setVisibility(View.GONE);
					holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
					holder.tvEndTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
					holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
				} else {
					holder.tvBeginOnOff.setVisibility(View.VISIBLE);
					holder.tvbeginTime.setVisibility(View.VISIBLE);
					holder.tvEndTime.setVisibility(View.VISIBLE);
					holder.tvEndOnOff.setVisibility(View.VISIBLE);
					holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
					holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
					holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
					holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));
					holder.tvBeginOnOff.setPadding(0,0,0,holder.getPeriodPaddingSize());
					holder.tvEndOnOff.setPadding(0,0,0,holder.getPeriodPaddingSize());
					holder.tvBeginOnOff.setText(getResources().getString(R.string.state_on));
					holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
					if(timer.isCrossDay()) {
						holder.tvEndCrossDay.setVisibility(View.VISIBLE);
						holder.tvEndCrossDay.setPadding(0,0,0,0);
					}else {
						holder.tvEndCrossDay.setVisibility(View.GONE);
					}
				}
			} else if (timer.type==4 || timer.type==5) {
				holder.tvBeginOnOff.setVisibility(View.VISIBLE);
				holder.tvbeginTime.setVisibility(View.VISIBLE);
				if(timer.type==5) {
					holder.tvEndTime.setVisibility(View.GONE);
					holder.tvEndOnOff.setVisibility(View.GONE);
				} else {
					holder.tvEndTime.setVisibility(View.VISIBLE);
					holder.tvEndOnOff.setVisibility(View.VISIBLE);
				}
				holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
				holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
				holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
				holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));
				holder.tvBeginOnOff.setPadding(0,0,0,holder.getPeriodPaddingSize());
				holder.tvEndOnOff.setPadding(0,0,0,holder.getPeriodPaddingSize());
				holder.tvBeginOnOff.setText(timer.getListTimerOnDesc(SmartSocketTimerListActivity.this));
				holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
				if(timer.isCrossDay()) {
					holder.tvEndCrossDay.setVisibility(View.VISIBLE);
					holder.tvEndCrossDay.setPadding(0,0,0,0);
				}else {
					holder.tvEndCrossDay.setVisibility(View.GONE);
				}
			}

			// In general mode this replaces the on and off labels set above; in the RF modes it
			// returns at once.
			holder.setTimerOnOffDesp(timer);
			// The week value becomes text through TimeUtils; a null or empty result hides the
			// repeat line.
			String str=TimeUtils.getWeek(timer.week, SmartSocketTimerListActivity.this);
			if(str==null || str.length()==0) {
				holder.week.setVisibility(View.GONE);
			}else {
				holder.week.setVisibility(View.VISIBLE);
				holder.week.setText(str);
			}
			
			holder.enable.setChecked(timer.enable); 
			setTextColor(holder, timer);
			
			addClickListener(holder,position);
			return convertView;
		}
		/**
		 * Style starts as 1 for types 1 and 5, 2 for type 2, 3 for types 3 and 4, else 0. When a
		 * device type class is found, the raw type is sent instead and the page comes from that
		 * class; the mapped style only reaches the PeriodTimerEditActivity fallback. Example: type
		 * 4 sends style 4 to the type's page, or 3 to the fallback.
		 */
		private void timerListItemToEditPage(int postion) {
			int style = 0;
			CommTimer timer = commtimers.get(postion);
			if (timer.type == 1 || timer.type==5) {
				style = 1;
			}else if (timer.type == 2) {
				style = 2;
			}else if (timer.type == 3 || timer.type==4) {
				style = 3;
			}
			
			Intent intent = new Intent();
			WuDev wuDev;
			// A slave is typed by its dev_type and ext_type; otherwise the device itself gives the
			// type class.
			if (slave != null){
				wuDev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
			} else {
				wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			}
			if (wuDev != null) {
				style = timer.type;
				intent.setClass(SmartSocketTimerListActivity.this, wuDev.getTimerEditPageClass());
			} else {
				intent.setClass(SmartSocketTimerListActivity.this, PeriodTimerEditActivity.class);
			}
			Bundle b = new Bundle();
			b.putInt("handle", handle);
			b.putInt("id", timer.id);
			b.putInt("style", style);
			b.putBoolean("rfSlave", rfSlave);
			b.putBoolean(SF_KEY_COMM_TIMER_LIST, isCommTimer);
			intent.putExtras(b);
			// Started for a result so onActivityResult can clear addClicked, adjust the counts and
			// reload.
			startActivityForResult(intent, ADD_TIMER_REQUEST_CODE);
		}
		
		private void addClickListener(final ViewHolder holder, final int position)
		{
			holder.bar.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					if(!DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext())) 
						return;
					// Besides the bounds check, a tap needs rfTimerInfo, which is only set when a
					// timer source was found.
					if(commtimers!=null && position < commtimers.size() && rfTimerInfo!=null)
					{
						timerListItemToEditPage(position);
					}
				}
			});
			
			holder.bar.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					if(commtimers!=null && position < commtimers.size())
					{
						final CustomSlidDialog dialog = new CustomSlidDialog(SmartSocketTimerListActivity.this);
				    	dialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
				    	dialog.setImageFilterColor(getResources().getColor(R.color.dialog_text_grayer));
				    	dialog.setItemTextColor(getResources().getColor(R.color.dialog_text_grayer));
				    	dialog.setCancelable(true);
				    	final String[] labels = {getString(R.string.common_del_dev)};
				        int[] icons = new int[]{R.drawable.air_plug_list_del_dev};
				        dialog.setIconItems(labels, icons, new CustomSlidDialogItemOnClickListener()
				        {
				            @Override
				            public void onItemClick(CustomSlidDialog dialog, String item, int witch)
				            {
				            	if(item.equals(getString(R.string.common_del_dev)))
				            	{
				            		if (commtimers!=null && position <commtimers.size())
				            		{
										int ret;
										// The delete route follows the mode: an RF slave uses
										// ClRfTimerDel with the timer id, a common RF timer
										// deletes itself, and general timers use ClCommTimerDel; a
										// non-zero return means failure.
										if(rfSlave) {
											ret =CLib.ClRfTimerDel(handle, commtimers.get(position).id, 0);
										} else if(isCommRFTimer) {
											ret = commtimers.get(position).del(handle, 0);
										} else {
											ret = CommUdpInfo.ClCommTimerDel(handle, commtimers.get(position).id);
										}
										
				            			if (ret!=0)
				            			{
				            				AlertToast.showAlert(SmartSocketTimerListActivity.this, getString(R.string.v3_board_del_timer_failed));
				            			}
									}
				            	}
				            		
				        		dialog.dismiss();
				            }
				        });
		                dialog.show();
					}
					return true;
				}
			});
			
			holder.enable.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(!DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext())) 
						return;
					if (commtimers != null && position <commtimers.size())
					{
						final CommTimer curTimer = commtimers.get(position);
						curTimer.enable = holder.enable.isChecked();
						setTextColor(holder, curTimer);
						int ret;
						// Same mode routing as delete, sending the whole timer with its new enable
						// flag.
						if(rfSlave) {
							ret = CLib.ClRfTimerSet(handle, curTimer, 0);
						} else if(isCommRFTimer) {
							ret = curTimer.modify(handle, 0);
						} else {
							ret = CommUdpInfo.ClCommTimerSet(handle, curTimer);
						}
						if (ret != 0)
						{
							AlertToast.showAlert(SmartSocketTimerListActivity.this, getString(R.string.common_fail));
						} else
						{
							// Holds back RF reloads: with controlNum at 3, event 4 lowers it to 2
							// and then 1 without reloading, and the third event brings it to 0 and
							// reloads.
							controlNum += 3;
						}
						
					}
				}
			});
		}
	}

	/**
	 * View references for one row, plus the period text size and padding, read once per holder on
	 * first use.
	 */
	public class ViewHolder
	{
		public TextView week, tvbeginTime,tvBeginOnOff, tvEndTime, tvEndOnOff, tvEndCrossDay;
		RelativeLayout	bar;
		CheckBox		enable;
		public ImageView	imgvListIcon;
		private float periodTextSize = 0;
		private int periodPaddingSize = 0;
		public void initSubView(View v)
		{
			this.tvbeginTime = (TextView) v.findViewById(R.id.text_main_title);
			this.tvBeginOnOff= (TextView) v.findViewById(R.id.text_sub_title);
			this.tvEndTime = (TextView) v.findViewById(R.id.text_main_title2);
			this.tvEndCrossDay = (TextView) v.findViewById(R.id.text_sub_title4);
			this.tvEndOnOff= (TextView) v.findViewById(R.id.text_sub_title2);
			this.week = (TextView) v.findViewById(R.id.text_sub_title3);
			this.enable = (CheckBox) v.findViewById(R.id.check_box);
			this.bar = (RelativeLayout) v.findViewById(R.id.rl_list_bar);
			this.imgvListIcon=(ImageView)v.findViewById(R.id.imgv_timer_icon);
		}

		/**
		 * Converts the dimension from pixels to sp once, since TextView.setTextSize(float) takes
		 * sp; 0 means not yet computed.
		 */
		public float getPeriodTextSize() {
			if(this.periodTextSize == 0) {
				float s = getResources().getDimension(R.dimen.text_size_period_timer_list);
				this.periodTextSize = ScreenUtil.px2sp(SmartSocketTimerListActivity.this, s);
			}

			return this.periodTextSize;
		}

		/**
		 * Padding is used in pixels, with the fraction truncated by the cast.
		 */
		public int getPeriodPaddingSize() {
			if(this.periodPaddingSize == 0) {
				float s = getResources().getDimension(R.dimen.period_timer_list_text_pad);
				this.periodPaddingSize = (int) s;
			}

			return this.periodPaddingSize;
		}

        /**
         * Only general mode uses the timer's list on text and a rest label, prefixed with a space,
         * for the end.
         */
        public void setTimerOnOffDesp(final CommTimer timer) {
			if(!isCommTimer) {
				return;
			}
			tvBeginOnOff.setText(timer.getListTimerOnDesc(SmartSocketTimerListActivity.this));
			tvEndOnOff.setText(" "+getResources().getString(R.string.plug_rest));
		}
	}

	/**
	 * Handles library events for this page. Events 1, 2, 3 and 11 update the status bar when the
	 * title shows and clear pending toggles for this handle. Event 4 reloads the data, held back
	 * by controlNum in the RF modes. Events 1203, 1297 and 1298 release one pending toggle, 1250
	 * also releases one after a failure toast, and 1255, 2003, 1804 and 2002 only show failure
	 * toasts.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		switch (event)
		{
			case 1:
			case 2:
			case 3:
			case 11:
				if (showTitle) checkStatus(event, obj_handle, dev);
				if (handle == obj_handle)
				{
					handleCounter(true);
				}
				break;
			case 4:
				// Device and general modes reload on every event 4; the RF modes reload only when
				// controlNum has run down to zero, and a negative value is reset to 0 first.
				if(!rfSlave && !isCommRFTimer) {
					getAndRefreshDev();
					if (showTitle) checkStatus(event, obj_handle, dev);
				} else{
					if (controlNum < 0)
					{
						controlNum = 0;
					} else
					{
						controlNum--;
					}
					if (controlNum <= 0)
					{
						controlNum = 0;
						getAndRefreshDev();
					}
				}
				break;
			case 1203:
				handleCounter(false);
				break;
			case 1250:
				// The cap message appears only when the timers array has reached the cap; in the
				// other modes timers is null, so the modify-failed text is shown.
				if (timers != null && timers.length >= maxTimerNum)
				{
					AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
				} else
				{
					AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
				}
				handleCounter(false);
				break;
			case 1255:
			case 2003:
				AlertToast.showAlert(this, getString(R.string.v3_board_del_timer_failed));
				break;

			case 1261:  // board mismatch: open the device edit page
				Intent intentToEditInfo = new Intent(this, SmartSocketEditInfoActivity.class);
		    	intentToEditInfo.putExtra("dev_handle", handle);
		    	intentToEditInfo.putExtra("isFromControlerBar", true);
		    	startActivity(intentToEditInfo);
				AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
				break;

			case 1297:
			case 1298:
				handleCounter(false);
				break;
			case 1804:
				if (timers != null && timers.length >= maxTimerNum)
				{
					AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
				} else
				{
					AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
				}
				break;
			case 2002:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * true clears the pending count and false takes one off, never going below zero. Example: two
	 * accepted toggles give 2, one 1203 event leaves 1 and rows still held, and a second event
	 * brings it to 0 so the next reload redraws.
	 */
	private void handleCounter(boolean isCleaning)
	{
		if (isCleaning)
		{
			controlCounter = 0;
		} else
		{
			controlCounter--;
			if (controlCounter < 0)
			{
				controlCounter = 0;
			}
		}
	}
	
	/**
	 * Opens the add page with id 0 unless addClicked is set or the login check fails; at or over
	 * the cap it shows the limit instead. Device mode passes timerObj, an RF slave uses the period
	 * page, a common RF timer uses CommTimerEditActivity, and general timers use the type's page
	 * or the period page when no type class exists.
	 */
	@Override
	public void onClick(View v) {
		if (!rfSlave && !isCommTimer && !isCommRFTimer) {
			if (!addClicked && DevInfo.checkLoginType(handle, this, getBaseContext())) 
			{
				if(timerCount >= maxTimerNum){
					AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
				}else {
					UIHelper.showPeriodTimerEditPage(this, timerObj, handle, 0);
				}
			}
		} else {
			if (!addClicked && DevInfo.checkLoginType(handle, this, getBaseContext())) 
			{
				if(timerCount >= maxTimerNum){
					AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
				}else {
					if(rfSlave) {
						UIHelper.showPeriodTimerEditPage(this, handle, 0, rfSlave, isCommTimer);
					} else if(isCommRFTimer) {
						UIHelper.showCommPeriodTimerEditPage(this, handle, 0,
								CommTimerEditActivity.class);
					} else {
						WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
						if (wuDev != null) {
							UIHelper.showCommPeriodTimerEditPage(this, handle, 0, wuDev.getTimerEditPageClass());
						} else {
							UIHelper.showPeriodTimerEditPage(this, handle, 0, rfSlave, isCommTimer);
						}
					}
				}
			}
		}
	}
	
	public void setAddClicked(boolean v) {
		addClicked = v;
	}
	
	/**
	 * Clears addClicked and adjusts counts for ADD_TIMER_REQUEST_CODE only; the reload at the end
	 * runs for every request code unless the page shows an RF slave.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) {
			case ADD_TIMER_REQUEST_CODE:
				setAddClicked(false);
				// A result code of 1 means a timer was saved, so the count used for the cap goes
				// up at once for a new timer, before the reload.
				if (resultCode == 1)
				{
					// For an RF slave the saved fields come back in the extras; a timer with the
					// same id is patched in place and redrawn, and the count rises only when no id
					// matched.
					if(rfSlave) {
						// Requires data with extras whenever the result code is 1 in this mode.
						Bundle b = data.getExtras();
						byte id = b.getByte("id");
						byte hour = b.getByte("hour");
						byte min = b.getByte("min");
						byte week = b.getByte("week");
						short duration = b.getShort("duration");
						// Adds 5 pending changes, so with controlNum at 5 the next four event-4
						// callbacks are skipped and the fifth reloads.
						controlNum += 5;
						boolean isEdit = false;
						if(commTimers!=null && commTimers.size()!=0){
							for (int i = 0; i < commTimers.size(); i++) {
								CommTimer ct = commTimers.get(i);
								if(ct.id == id) {
									isEdit = true;
									ct.hour = hour;
									ct.min = min;
									ct.week = week;
									ct.duration = duration;
									getTimerList();
								}
							}
						}
						if (!isEdit) {
							timerCount++;
						}
					} else {
						// Other modes count every saved result, but the reload below resets
						// timerCount from the new list whenever that list is non-null.
						timerCount++;
					}
				}
				break;

			default: break;
		}
		// RF slave mode skips the reload and relies on the in-place patch above and a later event
		// 4.
		if (!rfSlave) {
			getAndRefreshDev();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
