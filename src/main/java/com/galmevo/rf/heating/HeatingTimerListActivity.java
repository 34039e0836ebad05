/*
 * Shows the timers of one RF slave device as a list and lets the user add, open, enable or delete
 * them. onCreate reads the slave handle from the intent extras. getAndRefreshDev then looks the
 * slave up, copies its timers (skipping type 6) into commTimers and hands that same list to
 * RFTimerListAdapter, which draws each row through a ViewHolder. Changes go to CLib calls keyed by
 * the handle, and the list is rebuilt only when getAndRefreshDev runs again: from a library
 * callback, a failure event or the delayed refreshRunnable. The isCanRefreshUI flag, cleared by
 * setPostHandlerRun, holds off those rebuilds for five seconds after a toggle.
 */
package com.galmevo.rf.heating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Must be started with extras holding an int "handle", and finishes at once when there are no
 * extras at all. Both the title add button and the empty-state panel use this class as their click
 * listener.
 */
public class HeatingTimerListActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rlNoContent;
	private TextView tvNoContent;
	private ListView lv_timer_list;
	/**
	 * Key of the slave object, used for the UserManager lookup and every CLib call; it is 0 when
	 * the extra is absent.
	 */
	private int handle;
	/**
	 * Rebuilt on each refresh. When the slave lookup fails it keeps its previous value, so it
	 * stays null only if no lookup has succeeded yet.
	 */
	private DevInfo dev = null;
	/**
	 * Compared with maxTimerNum before the add page opens; it is reset on each refresh and raised
	 * by one on an add result of 1.
	 */
	private int timerCount = 0;
	/**
	 * While true, onClick ignores taps; the add result clears it.
	 */
	private boolean addClicked = false;
	/**
	 * Comes from the ShowTitle extra; when false, the title bar is hidden and status callbacks
	 * skip checkStatus.
	 */
	private boolean showTitle = true;
	public static final int ADD_TIMER_REQUEST_CODE = 255;
	public static final int EDIT_TIMER_REQUEST_CODE = 256;
	/**
	 * While false, every call to getAndRefreshDev returns without touching the list.
	 */
	private boolean isCanRefreshUI = true;
	/**
	 * This one list is shared by reference with the adapter, so clearing or sorting it here
	 * changes what the ListView shows.
	 */
	private ArrayList<CommTimer> commTimers;
	private CommTimerInfo rfTimerInfo;
	private RFTimerListAdapter rfTimerListAdapter;
	private View topPad;
	/**
	 * Stays 32 until the device reports max_timer_count, then becomes one less than that count.
	 */
	private int maxTimerNum = 32;
	private Handler postHandler = new Handler();
	/**
	 * Lifts the refresh gate and reloads, so once the five-second hold ends the list shows the
	 * device's state.
	 */
	private Runnable refreshRunnable = new Runnable(){

		@Override
		public void run() {
			isCanRefreshUI = true;
			getAndRefreshDev();
		}
	};

	/**
	 * Restarts the five-second hold. Removing the pending run first means rapid toggles push the
	 * reload back instead of stacking reloads: toggles at 0 s and 3 s give a single reload at 8 s.
	 */
	private void setPostHandlerRun() {
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 5000);
		isCanRefreshUI = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commTimers = new ArrayList<CommTimer>();
		Bundle receiveBundle = this.getIntent().getExtras();
		// Without extras there is no handle to look up, so the layout is never set and the screen
		// closes with an error.
		if (receiveBundle == null) {
			AlertToast.showAlert(this, getString(R.string.error_param));
			Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
			finish();
		} else {
			handle = receiveBundle.getInt("handle", 0);
			showTitle = receiveBundle.getBoolean("ShowTitle", true);
			setContentView(R.layout.plug_timer_list);
			setTitle(getString(R.string.air_timer));
			setTitleVisibility(showTitle);
			// With the title hidden, the status error panel is switched to full-screen mode.
			if(!showTitle){
				setStatusErrFullScreenEnabled(true);
			}
			// initClick uses rlNoContent, which initSubView looks up.
			initClick();
			getAndRefreshDev();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkStatus(0, handle, dev);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending delayed reload so it cannot run after the activity is gone.
		postHandler.removeCallbacks(refreshRunnable);
		super.onDestroy();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		lv_timer_list = (ListView)findViewById(R.id.lv_timer_list);
		rlNoContent = (RelativeLayout)findViewById(R.id.rel_no_content);
		tvNoContent = (TextView) findViewById(R.id.txt_no_content);
		topPad = findViewById(R.id.top_pad);
		topPad.setVisibility(View.GONE);
		// Tapping the status error panel closes the screen.
		setErrStausClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	private void initClick() {
		addTitleButton(R.drawable.com_title_add, this);
		rlNoContent.setOnClickListener(this);
	}

	private void getAndRefreshDev() {
		if(isCanRefreshUI == false) {
			return;
		}
		// Clearing first means the list holds only timers from this pass, with no repeats from an
		// earlier one.
		commTimers.clear();
		Slave sd = (Slave)UserManager.getObjByHandle(handle, isPhoneUser);
		if (sd != null) {
			// dev and rfTimerInfo are replaced only when the slave is found; otherwise the values
			// from the last successful lookup remain.
			dev = DevInfo.buildRFSlaveVirtualDevInfo(handle, sd.dev_info);
			rfTimerInfo = sd.comm_timer;
		}

		if (dev == null) {
			AlertToast.showAlert(this, getString(R.string.error_param));
			Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
			finish();
			return;
		}
		// An offline device closes the screen instead of leaving it open with an empty list.
		if (!dev.is_online) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		if (rfTimerInfo != null) {
			// A count of zero or less keeps the previous limit. For example, max_timer_count 10
			// gives maxTimerNum 9, so once 9 timers are listed, adding is refused.
			if (rfTimerInfo.max_timer_count > 0) {
				maxTimerNum = rfTimerInfo.max_timer_count-1;
			}
			if (rfTimerInfo.timers != null && rfTimerInfo.timers.size()!=0) {
				for(CommTimer commExtHv : rfTimerInfo.timers){
					// Timers of type 6 are left out of both the list and timerCount.
					if(commExtHv.type != 6){
						commTimers.add(commExtHv);
					}
				}
				
			}
		}
		Log.Activity.e("commTimers "+commTimers);
		if (commTimers != null) {
			timerCount = commTimers.size();
		}
		// A non-empty list shows the ListView. An empty one shows the no-content panel, and
		// tapping it starts the add flow through onClick.
		if (commTimers != null && commTimers.size() > 0) {
			rlNoContent.setVisibility(View.GONE);
			lv_timer_list.setVisibility(View.VISIBLE);
			getTimerList();
		} else if (dev.is_online) {
			lv_timer_list.setVisibility(View.GONE);
			rlNoContent.setVisibility(View.VISIBLE);
			tvNoContent.setText(getString(R.string.air_timer_no_content));
		} else {
			lv_timer_list.setVisibility(View.GONE);
			rlNoContent.setVisibility(View.VISIBLE);
			tvNoContent.setText(getString(R.string.sys_dev_offline));
		}
	}

	/**
	 * Creates the adapter on first use, then sorts the shared list in place by CommTimer's natural
	 * order before notifying. Rows therefore appear in that order, not in the device's order.
	 */
	protected void getTimerList() {
		if (rfTimerListAdapter == null) {
			rfTimerListAdapter = new RFTimerListAdapter(this);
			rfTimerListAdapter.setData(commTimers);
			lv_timer_list.setAdapter(rfTimerListAdapter);
		}
		
		if(commTimers!=null)
			Collections.sort(commTimers);
		rfTimerListAdapter.setData(commTimers);
		rfTimerListAdapter.notifyDataSetChanged();
	}
	/**
	 * Greys out the row of a disabled timer; enabled rows get dark text on a white bar. A null
	 * holder or timer is ignored.
	 */
	private void setTextColor(ViewHolder vHolder,CommTimer timer) {
		if(vHolder == null || timer == null)
			return;
		int textColor;
		int backgroundColor;
		if(timer.enable){
			textColor = getResources().getColor(R.color.dark);
			backgroundColor = getResources().getColor(R.color.white);
		}else{
			textColor = getResources().getColor(R.color.timer_gray);
			backgroundColor = getResources().getColor(R.color.timer_background);
		}
		vHolder.week.setTextColor(textColor);
		vHolder.tvbeginTime.setTextColor(textColor);
		vHolder.tvBeginOnOff.setTextColor(textColor);
		vHolder.tvEndTime.setTextColor(textColor);
		vHolder.tvEndOnOff.setTextColor(textColor);
		vHolder.tvEndCrossDay.setTextColor(textColor);
		vHolder.bar.setBackgroundColor(backgroundColor);
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		// Events 1, 2, 3 and 11 only run the status check, and only when the title is shown. Event
		// 4 also rebuilds the list, subject to the refresh gate.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			if(showTitle)
				checkStatus(event, obj_handle, dev);
			break;
		case 4:
			getAndRefreshDev();
			if(showTitle)
				checkStatus(event, obj_handle, dev);
			break;
		// These show a failure toast, then lift the gate and reload at once. A row toggled a
		// moment ago then goes back to the state the device holds.
		case 1298:
		case 2002:
		case 2003:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			isCanRefreshUI = true;
			getAndRefreshDev();
			break;
		// A conflict only shows a toast; the list is not reloaded.
		case 2004:
			AlertToast.showAlert(this, getString(R.string.common_timer_conflict));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The login check runs only while addClicked is false. After it, the current timerCount
		// must be below maxTimerNum for the edit page to open.
		if ((addClicked == false) && (DevInfo.checkLoginType(handle, HeatingTimerListActivity.this, getBaseContext()))) {
			if(timerCount >= maxTimerNum){
				AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
			}else{
				// Opens the edit page class that the device type supplies for dev, or passes null
				// when no type class is found.
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if(wuDev != null){
					UIHelper.showHeatingTimerEditPage(this, handle, 0, wuDev.getTimerEditPageClass());
				}else {
					UIHelper.showHeatingTimerEditPage(this, handle, 0, null);
				}
			}
		}
	}

	public void setAddClicked(boolean b) {
		addClicked = b;
	}

	/**
	 * Only add results are handled here. A resultCode of 1 counts one more timer, even when no
	 * data comes back. With data, the listed timer whose id matches the returned id gets the new
	 * hour, min, week and duration, and the list is re-sorted and redrawn. If no id matches, the
	 * list is left as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == ADD_TIMER_REQUEST_CODE) {
			setAddClicked(false);
			if (resultCode == 1) {
				timerCount++;
				if (data == null){
					return;
				}
				Bundle b = data.getExtras();
				byte id = b.getByte("id");
				byte hour = b.getByte("hour");
				byte min = b.getByte("min");
				byte week = b.getByte("week");
				short duration = b.getShort("duration");
				if (commTimers != null && commTimers.size() != 0) {
					for (int i = 0; i < commTimers.size(); i++) {
						if (commTimers.get(i).id == id) {
							commTimers.get(i).hour = hour;
							commTimers.get(i).min = min;
							commTimers.get(i).week = week;
							commTimers.get(i).duration = duration;
							getTimerList();
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the list given to setData without copying it, so changes to commTimers appear on the
	 * next notifyDataSetChanged.
	 */
	private class RFTimerListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		private ArrayList<CommTimer> commtimers;

		public RFTimerListAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void setData(ArrayList<CommTimer> commtimers) {
			this.commtimers = commtimers;
		}

		@Override
		public int getCount() {
			return commtimers == null ? 0 : commtimers.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty or missing list.
			return commtimers != null && commtimers.size() != 0 ? commtimers
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.liststyle_smart_socket_timer_item, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				// The click selector style is applied once, when a row is inflated, not each time
				// it is reused.
				AppStyleManager
						.setListItemClickSelectorStyle(HeatingTimerListActivity.this,
								holder.bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every listed timer must be a CommTimerExtHv, or this cast throws. Type 1 shows only
			// the start line. Type 3 shows start and end lines, plus the cross-day line when
			// isCrossDay is true.
			CommTimerExtHv timer = (CommTimerExtHv) commtimers.get(position);
			if(timer.type == 1){
				holder.tvBeginOnOff.setVisibility(View.VISIBLE);
				holder.tvbeginTime.setVisibility(View.VISIBLE);
				
				holder.tvEndTime.setVisibility(View.GONE);
				holder.tvEndOnOff.setVisibility(View.GONE);
				holder.tvEndCrossDay.setVisibility(View.GONE);
				
				holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
				holder.tvbeginTime.setText(timer.getTimerDesc(HeatingTimerListActivity.this));
				holder.tvBeginOnOff.setText(timer.getListTimerOnDesc(HeatingTimerListActivity.this));
			}else if(timer.type == 3){
				holder.tvBeginOnOff.setVisibility(View.VISIBLE);
				holder.tvbeginTime.setVisibility(View.VISIBLE);
				holder.tvEndTime.setVisibility(View.VISIBLE);
				holder.tvEndOnOff.setVisibility(View.VISIBLE);
				
				holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
				holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
				holder.tvbeginTime.setText(timer.getTimerDesc(HeatingTimerListActivity.this));
				holder.tvEndTime.setText(timer.getOffTimeDesc(HeatingTimerListActivity.this));
				
				holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
				holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
				holder.tvBeginOnOff.setText(timer.getListTimerOnDesc(HeatingTimerListActivity.this));
				holder.tvEndOnOff.setText(timer.getListTimerOffDesc(HeatingTimerListActivity.this));
				
				if(timer.isCrossDay()){
					holder.tvEndCrossDay.setVisibility(View.VISIBLE);
					holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
				}else{
					holder.tvEndCrossDay.setVisibility(View.GONE);
				}
			}
			
			// A null or empty week text hides the week line.
			String weekDesc = TimeUtils.getWeek(timer.week, HeatingTimerListActivity.this);
			if(weekDesc != null && weekDesc.length() != 0){
				holder.week.setVisibility(View.VISIBLE);
				holder.week.setText(weekDesc);
			}else{
				holder.week.setVisibility(View.GONE);
			}
			holder.enable.setChecked(timer.enable);
			setTextColor(holder, timer);
			// Listeners are bound again on every call because a reused row still holds the
			// position from its last use.
			addClickListener(holder, position);
			return convertView;
		}

		/**
		 * Sends the handle, the timer id and the timer type (as "style") to the edit page.
		 */
		private void timerListItemToEditPage(int postion) {
			CommTimer timer = commtimers.get(postion);
			Intent intent = new Intent();
			intent.setClass(HeatingTimerListActivity.this, HeatingTimerEditActivity.class);
			Bundle b = new Bundle();
			b.putInt("handle", handle);
			b.putInt("id", timer.id);
			b.putInt("style", timer.type);
			intent.putExtras(b);
			// The edit page has its own request code, so an edited timer is not counted as added.
			startActivityForResult(intent, EDIT_TIMER_REQUEST_CODE);
		}

		private void addClickListener(final ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DevInfo.checkLoginType(handle, HeatingTimerListActivity.this,
							getBaseContext())) {
						if ((commtimers != null)
								&& (position < commtimers.size())) {
							// With no timer info from the device, the tap does nothing.
							if (rfTimerInfo == null) {
								return;
							}
							timerListItemToEditPage(position);
						}
					}
				}
			});
			
			// A long press opens a one-item delete dialog. Returning true consumes the press, so
			// the bar's click listener does not also fire.
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if ((commtimers != null) && (position < commtimers.size())) {
						CustomSlidDialog dialog = new CustomSlidDialog(HeatingTimerListActivity.this);
						dialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
						dialog.setImageFilterColor(getResources().getColor(R.color.dialog_text_grayer));
						dialog.setItemTextColor(getResources().getColor(R.color.dialog_text_grayer));
						dialog.setCancelable(true);
						String[] labels = new String[1];
						labels[0] = getString(R.string.common_del_dev);
						int[] ids = new int[1];
						ids[0] = R.drawable.air_plug_list_del_dev;
						dialog.setIconItems(labels, ids, new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
							
							@Override
							public void onItemClick(CustomSlidDialog dialog, String item,
									int witch) {
								// The position is checked again because the list may have changed
								// while the dialog was open.
								if (item.equals(getString(R.string.common_del_dev))&& (commtimers != null)	&& (position < commtimers.size())) {
									// Only the delete request is sent here; the row stays until
									// getAndRefreshDev rebuilds the list.
									int ret = CLib.ClRfTimerDel(handle,
											commtimers.get(position).id, 0);
									if (ret != 0) {
										AlertToast.showAlert(HeatingTimerListActivity.this, getString(R.string.v3_board_del_timer_failed));
									}
								}
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					return true;
				}
			});// end bar long click
			
			// The local timer is flipped and recoloured before the device call. The refresh gate
			// then holds for five seconds so a callback arriving meanwhile does not redraw the old
			// state. A nonzero return only shows a toast, and the local change stays until the
			// next reload.
			holder.enable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DevInfo.checkLoginType(handle, HeatingTimerListActivity.this, getBaseContext())) {
						if ((commtimers != null)
								&& (position < commtimers.size())) {
							CommTimer curTimer = commtimers.get(position);
							curTimer.enable = holder.enable.isChecked();
							setTextColor(holder, curTimer);
							int ret = CLib.ClRfTimerSet(handle, curTimer, 0);
							setPostHandlerRun();
							if (ret != 0) {
								AlertToast.showAlert(HeatingTimerListActivity.this,
										getString(R.string.common_fail));
							}
						}
					}

				}
			});

		}

	}

	/**
	 * Holds the row's views plus two sizes computed once per holder; a value of zero means the
	 * size has not been computed yet.
	 */
	public class ViewHolder {

		public TextView tvBeginOnOff;
		public TextView tvbeginTime;
		public TextView tvEndTime;
		public TextView tvEndCrossDay;
		public TextView tvEndOnOff;
		public TextView week;
		CheckBox enable;
		RelativeLayout bar;
		public ImageView imgvListIcon;

		private float periodTextSize = 0f;
		private int periodPaddingSize = 0;
		
		public void initSubView(View v) {
			tvbeginTime = (TextView) v.findViewById(R.id.text_main_title);
			tvBeginOnOff = (TextView) v.findViewById(R.id.text_sub_title);
			
			tvEndTime = (TextView) v.findViewById(R.id.text_main_title2);
			tvEndCrossDay = (TextView) v.findViewById(R.id.text_sub_title4);
			tvEndOnOff = (TextView) v.findViewById(R.id.text_sub_title2);
			
			week = (TextView) v.findViewById(R.id.text_sub_title3);
			enable = (CheckBox) v.findViewById(R.id.check_box);
			bar = (RelativeLayout) v.findViewById(R.id.rl_list_bar);
			imgvListIcon = (ImageView) v.findViewById(R.id.imgv_timer_icon);
		}
		
		/**
		 * getDimension returns pixels, while one-argument setTextSize takes sp, so the value is
		 * converted once and cached.
		 */
		public float getPeriodTextSize() {
			if(periodTextSize == 0f) {
				float sp = getResources().getDimension(R.dimen.text_size_period_timer_list);
				periodTextSize = ScreenUtil.px2sp(HeatingTimerListActivity.this, sp);
			}
			return periodTextSize;
		}
		
		/**
		 * The padding stays in pixels, truncated to an int, because setPadding takes pixels.
		 */
		public int getPeriodPaddingSize() {
			if(periodPaddingSize == 0) {
				float dp = getResources().getDimension(R.dimen.period_timer_list_text_pad);
				periodPaddingSize = (int) dp;
			}
			return periodPaddingSize;
		}
	}

}
