/*
 * Shows one RF device's detection count, guard switch, battery icon and a horizontal timeline of
 * history times, for the object whose handle arrives in the intent extras. refreshDevInfo loads
 * the object and its HmBodyInfo, and refreshUI copies those values into the views whenever
 * isEventRefresh is set. History follows one of two paths, chosen by mIsSupportNewHistory: the
 * CommHistoryQueryHelper list in mHistoryList, or the old RFDoorHistoryInfo array merged with
 * locally saved records in datalist. Both paths flatten timestamps into mData, which
 * HorizontalAdapter renders. Library events arrive in CallbackHandler, and after a switch command
 * a delayed refreshRunnable redraws the screen 10 seconds later.
 */
package com.galmevo.rf.induction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.AnimSwitchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InductionControlActivity extends BaseActivity {
	
	/**
	 * Read from the "handle" extra and stays 0 when the intent has no extras; CallbackHandler
	 * drops every event whose obj_handle differs from it.
	 */
	private int handle;
	private Bundle Extras;
	private HorizontalListView horList;
	private AnimSwitchView induction_switch;
	private TextView txt_count, txt_unit, txt_title, tv_battery;
	private LinearLayout lin_mid;
	private ImageView img_battery;
	private int screenWidth;
	
	/**
	 * Set only for a Slave whose rfdev has dev_type 7 and non-null private data. refreshUI and
	 * setOldTimes read it directly, so they rely on refreshDevInfo having returned true.
	 */
	private HmBodyInfo bodyInfo;
	private HorizontalAdapter horAdapter;
	SimpleDateFormat simpleTimeFormat = null;
	SimpleDateFormat simpleDateFormat = null;
	/**
	 * One Date reused by setDataToMapList for every timestamp it formats.
	 */
	Date tDate = new Date();
	
	/**
	 * Timeline rows: each map holds a "time" string, and date-header rows also carry "date"=true.
	 * The adapter reads this list directly, so notifyDataSetChanged must follow any rebuild.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();
	private Obj obj;
	private DevInfo devInfo = null;
  private boolean protectState = true;
  public CommHistoryQueryHelper sharedHistoryQueryHelper = null;
  
  private DoorHistoryLocalUtil doorHistory;
  private List<RFDoorHistoryInfo> locallist = new ArrayList<RFDoorHistoryInfo>();
  /**
   * Old-format history: the valid records from the device, sorted by the record type's own
   * ordering, followed by local records appended by getHistoryData.
   */
  private List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();
  /**
   * Loaded from local storage per serial before each old-style query, and written back in onPause.
   */
  private int lastTime = 0;
  private boolean mIsSupportNewHistory = false;
  
  private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
  private List<List<RfCommHistoryItem>> newHischildData = new ArrayList<List<RfCommHistoryItem>>();

  /**
   * Stays true until refreshDevInfo has built the new-history helper; onStop resets it so the next
   * refresh builds a fresh helper.
   */
  private boolean isFrist = true;
  /**
   * Gate for refreshUI, cleared by sendSwitchCmd. refreshDevInfo and refreshRunnable set it back
   * to true.
   */
  private boolean isEventRefresh = true;
  private Handler postHandler = new Handler();
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doorHistory = new DoorHistoryLocalUtil(this);
		simpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		simpleDateFormat = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());
		setContentView(R.layout.page_rf_induction);
		getExtraData();
		initSound();
		// Without body info the screen cannot draw, so it shows an offline toast and closes.
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			refreshUI();
		}
		setTitleVisibility(false);
	}
	
  @Override
  protected void onResume() {
  	super.onResume();
  	// Reloads the device, then reloads history from the helper or sends the old query, and forces
  	// one redraw.
  	if (refreshDevInfo()) {
  	  if (mIsSupportNewHistory && sharedHistoryQueryHelper != null) {
          refreshNewHistoryListItemData();
      } else {
          sendHistoryCmd();
      }
  		isEventRefresh = true;
  		refreshUI();
  		checkStatus(0, handle, devInfo);
  	}
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // Only the old path persists here: at most DOORLOCAL_INFO_NUM leading records and lastTime,
    // keyed by the device serial.
    if (!mIsSupportNewHistory && doorHistory != null && !datalist.isEmpty() && obj != null) {
        if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
            doorHistory.saveNewHistoryToJSON(obj.sn,
                    datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
        } else {
            doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
        }
        doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
        Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = "
                + lastTime);
    }
  }

  @Override
  protected void onStop() {
      super.onStop();
      // Saves the helper's histories and drops it; resetting isFrist makes refreshDevInfo build
      // and start a new helper on the next resume.
      if (sharedHistoryQueryHelper != null) {
          sharedHistoryQueryHelper.saveAllHistories();
          sharedHistoryQueryHelper = null;
          isFrist = true;
      }
  }
  
  @Override
  protected void onDestroy() {
  	super.onDestroy();
  	// Cancels a pending delayed redraw so it cannot run after destruction.
  	postHandler.removeCallbacks(refreshRunnable);
  	soundUtls.release();
  }

  /**
   * Copies every history from the helper into mHistoryList, rebuilds mData, scrolls and notifies
   * the adapter.
   */
  private void refreshNewHistoryListItemData() {
    mHistoryList.clear();
    if (sharedHistoryQueryHelper != null) {
        mHistoryList.addAll(sharedHistoryQueryHelper.getAllHistories());
    }
    setNewTimes();
    horList.scrollTo(horList.getNextX());
    horAdapter.notifyDataSetChanged();
    
  }
  
  /**
   * Recreates the local store and empties datalist, then calls ClRFDevQueryHistory with the stored
   * lastTime for this serial.
   */
  private void sendHistoryCmd() {
  	doorHistory = new DoorHistoryLocalUtil(this);
  	datalist = new ArrayList<RFDoorHistoryInfo>();
    if (doorHistory != null && obj != null) {
        lastTime = doorHistory.getDoorLastTime(obj.sn);
    }
    Log.Activity.e("--DoorHistoryLocalUtil obj = " + lastTime);
    int ret = CLib.ClRFDevQueryHistory(handle, lastTime);
    System.out.println("---cmd ClRFDevQueryHistory: "+ret+", lastTime: "+lastTime);
  }
  
  /**
   * Scratch state for setDataToMapList. day_bak holds the last date header emitted and is reset to
   * "" before each rebuild, so the first record always gets a header.
   */
  String day = "";
  String day_bak = "";
  String time = "";
	private SoundUtls soundUtls;
	
	private void getExtraData() {
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
	}
	
	/**
	 * The sound and vibration flags come from ConfigUtils; sound 1 plays on every switch change.
	 */
	private void initSound() {
		soundUtls = new SoundUtls();
  	soundUtls.initNormalSoundPool(this);
  	soundUtls.setSoundAndViabrate(
  			ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
  }

	@Override
	protected void initSubView() {
		super.initSubView();
		lin_mid = (LinearLayout) findViewById(R.id.lin_mid);
		txt_title = (TextView) findViewById(R.id.txt_center_title);
		txt_unit = (TextView) findViewById(R.id.txt_count_unit);
		txt_count = (TextView) findViewById(R.id.txt_count);
		tv_battery = (TextView) findViewById(R.id.tv_battery);
		img_battery = (ImageView) findViewById(R.id.img_battery);
		induction_switch = (AnimSwitchView) findViewById(R.id.induction_switch);
		induction_switch.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
		induction_switch.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));
		induction_switch.setmCenterDesc(getString(R.string.rf_ds_switch_proteced), getString(R.string.rf_ds_switch_unproteced));
		// A user toggle plays a sound and sends isStopRight as the guard value.
		induction_switch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView switchView, boolean isStopRight) {
				soundUtls.playSound(1);
				sendSwitchCmd(isStopRight);
			}
		});
		
		horList = (HorizontalListView) findViewById(R.id.horList);
		horAdapter = new HorizontalAdapter(this);
		horList.setAdapter(horAdapter);
		
		setViewsByScreen();
	}
	
	/**
	 * Sends 1 for true and 0 for false as the last byte of ClRFDevComCtrl. It then suppresses
	 * event redraws and replaces any pending refreshRunnable with one due in 10000 ms.
	 */
	private void sendSwitchCmd(boolean guardCtrl){
		int i = guardCtrl ? 1 : 0;
		System.out.println("---cmd action: "+i);
		CLib.ClRFDevComCtrl(handle, (byte)0, (byte)0, (byte)1, (byte)i);
		
		postHandler.removeCallbacks(refreshRunnable);
    postHandler.postDelayed(refreshRunnable, 10000);
    isEventRefresh = false;
	}

	/**
	 * Makes the middle block a square at 60% of the screen width, so a 1080 px width gives 648 px.
	 * The count font is width/7 for "en" and width/5 otherwise (154 or 216 px), the title is
	 * width/20 (54) and the unit is width/22 (49). Each size is converted to dip before
	 * setTextSize.
	 */
	private void setViewsByScreen(){
		screenWidth = MyUtils.getGuideScreenWidth();
		int midW =(int) (screenWidth * 0.6f);
		setLayoutParams(midW, midW, lin_mid);
		int FontCenterMax, FontCenterUnit, FontCenterTitle;
        if (language.equals("en")) {
            FontCenterMax = screenWidth / 7;
        } else {
            FontCenterMax = screenWidth / 5;
        }
        txt_count.setTextSize(MyUtils.px2dip(this, FontCenterMax));
        FontCenterTitle = screenWidth / 20;
        txt_title.setTextSize(MyUtils.px2dip(this, FontCenterTitle));
        FontCenterUnit = screenWidth / 22;
        txt_unit.setTextSize(MyUtils.px2dip(this, FontCenterUnit));
	}
	
	/**
	 * Writes the same width and height into each view's existing layout params, so every view
	 * passed here must already have params.
	 */
	private void setLayoutParams(int w, int h, View... views){
		ViewGroup.LayoutParams params;
		for(View view : views){
			params = view.getLayoutParams();
			params.height = h;
			params.width = w;
			view.setLayoutParams(params);
		}
	}
	
	/**
	 * Returns false only when no object matches the handle; otherwise the result is whether
	 * bodyInfo is set, which may come from an earlier call. It also sets isEventRefresh to true on
	 * every call, including calls made from CallbackHandler.
	 */
	private boolean refreshDevInfo() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		isEventRefresh = true;
		if (obj == null) {
			return false;
		}
		if (obj.getObjName() != null) {
			setTitle(obj.getObjName());
		}
		if (obj.dev_info != null) {
			devInfo = obj.dev_info;
		
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null &&
						slave.rfdev.dev_priv_data != null) {
					if (slave.rfdev.dev_type == 7) {
						bodyInfo = (HmBodyInfo) slave.rfdev.dev_priv_data;
						if (bodyInfo != null) {
						    mIsSupportNewHistory = bodyInfo.is_support_new_history;
						      System.out.println("--hhh-mIsSupportNewHistory: "+mIsSupportNewHistory);
			          // Runs once after creation and after each stop. Old history is converted to the new format before
			          // the query helper starts. If the helper constructor throws, it stays null
			          // and the old query path is used.
			          if (isFrist && mIsSupportNewHistory) {
			            isFrist = false;
			            HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);
			            try {
			                sharedHistoryQueryHelper = new CommHistoryQueryHelper(
			                        CLibApplication.getAppContext(), handle,
			                        isPhoneUser);
			            } catch (Exception e) {
			                e.printStackTrace();
			                sharedHistoryQueryHelper = null;
			            }
			            if (sharedHistoryQueryHelper != null) {
			                sharedHistoryQueryHelper.startQueryHistory();
			            }
			          }
						}
					}
				}
			}
		}
		// Runs for every object found, with event 0, whether or not body info exists.
		checkStatus(0, handle, devInfo);
		return bodyInfo != null;
	}
	
	/**
	 * Keeps only valid records, sorts them, and saves at most DOORLOCAL_INFO_NUM of them along
	 * with the first record's timestamp. It then reloads the local records and merges them in.
	 */
	private void getHistoryData(RFDoorHistoryInfo[] historyList) {
		if (bodyInfo == null || obj == null) {
			return;
		}
		if (datalist != null) {
			datalist.clear();
		} else {
			datalist = new ArrayList<RFDoorHistoryInfo>();
		}
		mData.clear();
		if(historyList != null){
		    for(RFDoorHistoryInfo his : historyList){
		        if(his.is_valid){
		            datalist.add(his);
		        }
		    }
		}
		if(datalist.size() > 0){
            Collections.sort(datalist);
            
            if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
                doorHistory.saveHistoryToJSON(obj.sn,
                        datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
            } else {
                doorHistory.saveHistoryToJSON(obj.sn, datalist);
            }
            Log.Activity.e("DoorLockRecordActivity datalist.size = "
                    + datalist.size());
            if(doorHistory != null) {
                doorHistory.saveLastTimeToJSON(obj.sn, datalist.get(0).time_stamp);
            }
        }
		
		locallist = doorHistory.getHistoryJsonData(obj.sn);
    boolean loop_over = false;
    // Appends local records in order until one shares a timestamp with a fresh record, then stops.
    // For example, fresh [300, 200] and local [250, 200, 100] give [300, 200, 250]; 100 is never
    // reached.
    for (RFDoorHistoryInfo history : locallist) {
        boolean isAdd = true;
        for (int i = 0; i < datalist.size(); i++) {
            if (history.time_stamp == datalist.get(i).time_stamp) {
                isAdd = false;
                loop_over = true;
                break;
            }
        }
        if (loop_over) {
            break;
        }
        if (isAdd) {
            datalist.add(history);
        }
    }
	}
	
	/**
	 * Does nothing while a switch command is waiting on refreshRunnable.
	 */
	private void refreshUI(){
	    if(isEventRefresh){
    		setCount(bodyInfo.detectd_num);
    		induction_switch.immeSwitch(bodyInfo.is_guard);
    		setBattery(bodyInfo.battary);
    		setHistorys();
	    }
	}
	
	private void setHistorys() {
	  if (mIsSupportNewHistory) {
        setNewTimes();
    } else {
        setOldTimes();
    }
		horList.scrollTo(horList.getNextX());
		horAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Caps the display at three digits: 1234 shows "999", and 42 shows "42".
	 */
	private void setCount(int count){
		String countStr;
		if(count >= 1000){
			txt_count.setText("999");
		} else {
			countStr = count + "";
			txt_count.setText(countStr);
		}
	}
	
	/**
	 * Skips zero timestamps. Each row gets 80 dp of list width, so three records on one day make
	 * four rows, or 320 dp.
	 */
	private void setNewTimes(){
	  if(mHistoryList != null) {
      day = "";
      day_bak = "";
      time = "";
      mData.clear();
      for (RfCommHistoryItem historyItem : mHistoryList) {
          if (historyItem.timestamp != 0 && historyItem != null) {
              setDataToMapList(historyItem.timestamp);
          }
      }
      setLayoutParams(MyUtils.dip2px(this, 80) * mData.size(), ViewGroup.LayoutParams.MATCH_PARENT, horList);
	  }
	}
	
	/**
	 * getHistoryData clears mData before the rows are rebuilt here from datalist.
	 */
	private void setOldTimes() {
		getHistoryData(bodyInfo.his);
		if(datalist != null){
			day = "";
			day_bak = "";
			time = "";
			for(int i = 0;i < datalist.size();i ++){
				RFDoorHistoryInfo historyInfo = datalist.get(i);
				if (historyInfo != null && historyInfo.time_stamp != 0) {
					setDataToMapList(historyInfo.time_stamp);
				}
			}

		setLayoutParams(MyUtils.dip2px(this, 80) * mData.size(), ViewGroup.LayoutParams.MATCH_PARENT, horList);
		}
	}

	/**
	 * Converts seconds to milliseconds, and inserts a date row whenever the formatted day differs
	 * from day_bak. For example, 09:00 and 10:30 on one day, then 08:15 on the next, give [day1,
	 * 09:00, 10:30, day2, 08:15]. Grouping follows input order, so records that alternate between
	 * days repeat their headers.
	 */
	private void setDataToMapList(int time_stamp) {
		long hisTime = time_stamp * 1000L;
		tDate.setTime(hisTime);
		day = simpleDateFormat.format(tDate);
		time = simpleTimeFormat.format(tDate);
		System.out.println("--hhhh-day； "+day+"，time： "+time);
		if (day_bak.equals("")) {
			day_bak = day;
			Map<String, Object> mapDate = new HashMap<String, Object>();
			mapDate.put("time", day);
			mapDate.put("date", true);
			mData.add(mapDate);

			Map<String, Object> mapTime = new HashMap<String, Object>();
			mapTime.put("time", time);
			mData.add(mapTime);
		} else {
			if (day_bak.equals(day)) {
				Map<String, Object> mapTime = new HashMap<String, Object>();
				mapTime.put("time", time);
				mData.add(mapTime);
			} else {
				Map<String, Object> mapDate = new HashMap<String, Object>();
				mapDate.put("time", day);
				mapDate.put("date", true);
				mData.add(mapDate);

				Map<String, Object> mapTime = new HashMap<String, Object>();
				mapTime.put("time", time);
				mData.add(mapTime);
				day_bak = day;
			}

		}
	}
	
	private void setSwitch(boolean isOpen) {
		induction_switch.animSwitch(isOpen);
	}
	
	/**
	 * Only the values 103 and 102 show an icon, each with its own image; any other value hides it.
	 */
	private void setBattery(int value){
		if(value == 103){
			img_battery.setImageResource(R.drawable.ds_power_0);
			img_battery.setVisibility(View.VISIBLE);
		} else if(value == 102){
			img_battery.setImageResource(R.drawable.ds_power_4);
			img_battery.setVisibility(View.VISIBLE);
		} else {
			img_battery.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Events 1–4 and 11 reload the device and restart the 10 s redraw timer instead of redrawing
	 * at once. 1298 shows a failure toast and redraws, then falls into 1284's background flash.
	 * 1285 restarts the helper query, and 1286 pulls histories through obtainHisFromSDK and
	 * redraws the list.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format(
				"--hhhh--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		if (obj_handle != handle) {
			return;
		}
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
			    checkStatus(event, obj_handle, devInfo);
			    if (refreshDevInfo()) {
			        postHandler.removeCallbacks(refreshRunnable);
			        postHandler.postDelayed(refreshRunnable, 10000);
			    }
			    break;
			case 1298:
			    AlertToast.showAlert(this, getString(R.string.common_fail));
			    if (refreshDevInfo()) {
		              refreshUI();
		          }
			    // falls through
			case 1284:
			    changeMidbgOnce();
			    break;
      case 1285:
          if (mIsSupportNewHistory && sharedHistoryQueryHelper != null) {
              sharedHistoryQueryHelper.startQueryHistory();
          }
          break;
      case 1286:
          if (mIsSupportNewHistory && sharedHistoryQueryHelper != null) {
              sharedHistoryQueryHelper.obtainHisFromSDK();
              refreshNewHistoryListItemData();
          }
          break;
		default:
			break;
		}
	}
	
	/**
	 * Re-enables event redraws and redraws once.
	 */
	private Runnable refreshRunnable = new Runnable() {
    
    @Override
    public void run() {
        isEventRefresh = true;
        refreshUI();
    }
};

	/**
	 * Swaps the middle background for 1000 ms, then restores it, reloads the device and redraws.
	 */
	private void changeMidbgOnce() {
		lin_mid.setBackgroundResource(R.drawable.induction_mid_bg2);
    new Handler().postDelayed(new Runnable() {
      public void run() {
        lin_mid.setBackgroundResource(R.drawable.induction_mid_bg);
        refreshDevInfo();
        refreshUI();
      }
    }, 1000);
	}
	
	/**
	 * Reads the activity's mData directly, and every item id is 0.
	 */
	public class HorizontalAdapter extends BaseAdapter{
		private LayoutInflater mInflater;

		public HorizontalAdapter(Context context){
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		private Context context;

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses rows through ViewHolder tags. The last row hides its vertical connector, and date
		 * rows use the white horizontal line.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.liststyle_rf_induction, null);
				holder.img_hline = (ImageView) convertView.findViewById(R.id.img_line_top);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.img_vline = (ImageView) convertView.findViewById(R.id.img_vline);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();

			}
			if (mData.get(position).get("time") != null) {
				holder.txt_time.setText((String) mData.get(position).get("time"));
			}
			if(position == mData.size() -1){
				holder.img_vline.setVisibility(View.INVISIBLE);
			} else {
				holder.img_vline.setVisibility(View.VISIBLE);
			}
			if (mData.get(position).get("date") != null) {
				holder.img_hline.setImageResource(R.drawable.induction_time_horline_white);
			} else {
				holder.img_hline.setImageResource(R.drawable.induction_time_horline);
			}

			return convertView;
		}
	}
	/**
	 * Row view cache stored as the tag of each inflated row.
	 */
	public final class ViewHolder{
		ImageView img_hline,img_vline;
		TextView txt_time;
	}
}
