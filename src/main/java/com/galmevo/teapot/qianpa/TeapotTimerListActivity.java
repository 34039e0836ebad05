/*
 * Shows the period timers of one device, picked by the "handle" int in the launching intent, and
 * lets the user add, open, delete or switch them on and off. While the activity is started, a
 * background java.util.Timer asks the library every five seconds to refresh timers. Device
 * callbacks then reach CallbackHandler, which either reloads the list through getAndRefreshDev or
 * shows a failure toast. getAndRefreshDev reads the timers from the device's TimerApi, sorts them
 * and hands the array to TimerListAdapter, whose row listeners open TeapotTimerActivity, send a
 * delete or send an enable change. The skipRefrsh flag links the enable switch to
 * getAndRefreshDev, so one reload is skipped after a successful switch.
 */
package com.galmevo.teapot.qianpa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.clib.QianpaTeaSenceItem;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TeapotTimerListActivity extends BaseActivity implements View.OnClickListener 
{
	/**
	 * Looked up again on each getAndRefreshDev; null until a lookup succeeds.
	 */
	private DevInfo dev = null;
	/**
	 * Timer API for dev; it keeps its earlier value when a later lookup finds no device type
	 * class.
	 */
	private TimerApi timerObj;
 	private int handle;
 	/**
 	 * Length of the last loaded timer array; onClick compares it with maxTimerNum before opening
 	 * the add screen.
 	 */
 	private int timerCount = 0;
 	/**
 	 * Set when the add screen is launched so that a second tap does nothing; onResume clears it
 	 * again.
 	 */
 	private boolean addClicked = false;
 	private boolean showTitle = true;
 	private int maxTimerNum = MAX_TIMER_COUNT;
 	private ListView lv_timer_list;
 	private RelativeLayout rlNoContent;
 	private TextView tvNoContent;
 	private View topPad;
 	private TimerListAdapter myTimerAdapter;
 	private DevTimer[] timers;
 	/**
 	 * Periodic refresh timer; non-null only between refreTimers and onStop.
 	 */
 	private Timer mTimer;
 	public static final int ADD_TIMER_REQUEST_CODE = 0xff;
 	public static final int MAX_TIMER_COUNT = 20;
 	/**
 	 * Set after a successful enable switch; the next getAndRefreshDev leaves the list untouched
 	 * and clears the flag.
 	 */
 	private boolean skipRefrsh=false;
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.plug_timer_list);
    	setTitle(getString(R.string.air_timer));
    	// Without extras the handle stays 0 and the empty-panel click listener is never installed.
    	Bundle receiveBundle=getIntent().getExtras();
    	if(receiveBundle!=null){
    		handle=receiveBundle.getInt("handle", 0);
    		setTitleVisibility(false);
    		if(!showTitle){
    			setStatusErrFullScreenEnabled(true);
    		}
    		// Relies on initSubView having already found rlNoContent; otherwise this call throws.
    		initClick();
    	}
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    }
    private void refreTimers() {
    	// Creates at most one refresh timer: the first run comes after 200 ms, then one every 5000
    	// ms. The task runs on the Timer's own thread and only asks the library to refresh;
    	// results come back through CallbackHandler.
    	if(mTimer == null){
    		mTimer = new Timer();
    		mTimer.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				CLib.ClCommUdpRefreshTimer(handle);
    			}
    		}, 200, 5000);
    	}
    }
    

    @Override
    protected void onResume() {
    	super.onResume();
    	// Returning from the add screen makes the empty panel tappable again.
    	addClicked = false;
    	refreTimers();
    	getAndRefreshDev();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onStop() {
    	super.onStop();
		// Cancelling and nulling the timer lets refreTimers build a new one on the next onResume,
		// since a cancelled java.util.Timer cannot schedule again.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
    }

    @Override
	protected void initSubView()
    {
    	super.initSubView();
    	lv_timer_list=(ListView) findViewById(R.id.lv_timer_list);
    	rlNoContent=(RelativeLayout) findViewById(R.id.rel_no_content);
    	tvNoContent=(TextView) findViewById(R.id.txt_no_content);
    	topPad=findViewById(R.id.top_pad);
    	topPad.setVisibility(View.GONE);
    }
    
    private void initClick()
    {
    	rlNoContent.setOnClickListener(this);
    }


    /**
     * Reloads dev and timerObj, then, unless a skip was requested, shows either the sorted list or
     * the empty panel. With one or more timers the list is shown; with none, or a null array, the
     * panel text tells whether the device is online. timerCount keeps its old value when getTimers
     * returns null.
     */
    private void getAndRefreshDev(){
    	dev=TeapotQpDev.getTeaDevInfo(isPhoneUser, handle);
    	if(dev !=null){
    		WuDev wuDev=ShareData.getDevTypeCallback().getDevTypeClass(dev);
    		if(wuDev !=null){
    			timerObj=wuDev.getTimerApi(dev);
    		}
    		if (timerObj != null&&!skipRefrsh)
    		{
    			timers = timerObj.getTimers();
        		if(timers != null){
        			timerCount = timers.length;
        		}
        		if(timers != null&&timers.length>0){
        			rlNoContent.setVisibility(View.GONE);
        			lv_timer_list.setVisibility(View.VISIBLE);
        			getTimerList();
        		}else{
        			if(dev.is_online){
        				lv_timer_list.setVisibility(View.GONE);
        				rlNoContent.setVisibility(View.VISIBLE);
        				tvNoContent.setText(getString(R.string.air_timer_no_content));
        			}else{
        				lv_timer_list.setVisibility(View.GONE);
        				rlNoContent.setVisibility(View.VISIBLE);
        				tvNoContent.setText(getString(R.string.sys_dev_offline));
        			}
        		}
    		}else{
    			// Reached when timerObj is null or a skip was requested; either way the flag is
    			// cleared here, so only one reload is skipped.
    			skipRefrsh=false;
    		}
    	}
    }

    protected void getTimerList()
    {
    	// The adapter is created once and afterwards just receives the activity's array again.
    	if (myTimerAdapter == null)
    	{
    		myTimerAdapter = new TimerListAdapter(this);
    		myTimerAdapter.setData(timers);
    		lv_timer_list.setAdapter(myTimerAdapter);
    	}
    	// Sorting happens in place before the list is told to redraw; Arrays.sort throws
    	// ClassCastException unless DevTimer is Comparable.
    	if (timers != null){
        	Arrays.sort(timers);
    	}
    	myTimerAdapter.setData(timers);
    	myTimerAdapter.notifyDataSetChanged();
    }

	@Override
	 public void CallbackHandler(int event,int obj_handle,int callback_handle)
	 {
		 super.CallbackHandler(event,obj_handle,callback_handle);
		 // Callbacks for other handles are ignored.
		 if(handle==obj_handle){
			 System.out.println("-Timelist--event: "+event);
			 if(dev!=null){
				 checkStatus(event,dev.handle,dev);
			 }
			 switch(event){
			 case 1297:
			 case 4:
				 // These two events reload the timers; every other listed event only shows a
				 // toast.
				 getAndRefreshDev();
				 break;
			 case 1804:
				 // When the list already holds maxTimerNum or more timers, the failure is reported
				 // as the limit, otherwise as a general modify failure. For example, 20 loaded
				 // timers show the max-timer text with 20 formatted in. Events 1298 and 1250 below
				 // make the same choice.
				 if (timers != null && (timers.length>=maxTimerNum)) {
					 AlertToast.showAlert(this,String.format(getString(R.string.v3_board_max_timer),maxTimerNum ));
				 } else {
					 AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
				 }
				 break;
			 case 62:
				 AlertToast.showAlert(this, "已达自定义最大个数！");
				 break;
			 case 1255:
				 AlertToast.showAlert(this, getString(R.string.v3_board_del_timer_failed));
				 break;
				 
			 case 1298:
			 case 1250:
				 if (timers != null && (timers.length>=maxTimerNum)) {
					 AlertToast.showAlert(this,String.format(getString(R.string.v3_board_max_timer),maxTimerNum ));
				 } else {
					 AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));;
				 }
				 break;
			 }
		 }
	 }


    @Override
    public void onClick(View v) {
    	// Returns early while an add screen is already opening or when checkLoginType returns
    	// false.
    	if (addClicked || !DevInfo.checkLoginType(handle, this,
				getBaseContext())) {
			return;
		}
		// Example: with 20 timers loaded, timerCount 20 >= 20, so only the limit toast shows.
		if (timerCount >= maxTimerNum) {
			AlertToast.showAlert(this,
					String.format(
							getString(R.string.v3_board_max_timer),
							maxTimerNum));
			return;
		}
		addClicked = true;
		Intent i1 = new Intent(TeapotTimerListActivity.this,
				TeapotTimerActivity.class);
		Bundle bundle = new Bundle();
		// Only the handle is passed, so the timer screen gets no id or scene_id here, unlike a row
		// tap.
		bundle.putInt("handle", handle);
		i1.putExtras(bundle);
		startActivity(i1);
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Reloads the timers before passing the result to the base class; requestCode and
    	// resultCode are not checked.
    	getAndRefreshDev();
    	super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Holds a row's views, stored on the row View through setTag, so recycled rows skip
     * findViewById.
     */
    public class ViewHolder{
    	View bar;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		TextView txt_desp_line3;
		CheckBox enable;
    	  
		public void initSubView(View view){
	    	  bar=view.findViewById(R.id.rel_list_defualt);
	    	  img=(ImageView) view.findViewById(R.id.img_list_defualt);
	    	  txt_desp_line1=(TextView) view.findViewById(R.id.txt_list_defualt_desp1);
	    	  txt_desp_line2=(TextView) view.findViewById(R.id.txt_list_defualt_desp2);
	    	  txt_desp_line3=(TextView) view.findViewById(R.id.txt_list_defualt_desp3);
	    	  enable=(CheckBox) view.findViewById(R.id.checkbox_switch);
      	}
  	}
	/**
	 * Renders the activity's timer array. setData stores the reference only, so the activity calls
	 * notifyDataSetChanged after changing it.
	 */
	private class TimerListAdapter extends BaseAdapter {
 		private final Context mContext;
 		private final LayoutInflater mInflater;
 		private DevTimer[] timers;

 		private TimerListAdapter(Context context) {
 			mContext = context;
 			mInflater = LayoutInflater.from(mContext);
 		}

 		public void setData(DevTimer[] timers) {
 			this.timers = timers;
 		}

 		@Override
 		public int getCount() {
 			// A null array shows an empty list.
 			return timers == null ? 0 : timers.length;
 		}

 		@Override
 		public Object getItem(int i) {
 			return timers[i];
 		}

 		@Override
 		public long getItemId(int i) {
 			return i;
 		}

 		@Override
 		public View getView(final int i, View view, ViewGroup viewGroup) {
 			ViewHolder holder;

 			// Inflates only when no recycled row is offered; recycled rows carry their ViewHolder
 			// as the tag.
 			if (view == null) {
 				view = mInflater.inflate(R.layout.liststyle_main, null);
 				holder = new ViewHolder();
 				holder.initSubView(view);
 				view.setTag(holder);
 			} else {
 				holder = (ViewHolder) view.getTag();
 			}

 			DevTimer curTimer = timers[i];
 			QianpaTeaSenceItem senceItem=null;
 			if (curTimer != null) {
 				// Only period timers are drawn; for any other API the row keeps what the recycled
 				// view last showed.
 				if (timerObj.isPeriodTimer()) {
 					final PeriodTimer periodTimer = (PeriodTimer) curTimer;
 					if (periodTimer != null) {
 						holder.img.setImageDrawable(null);
 						holder.txt_desp_line1.setText("");
 						holder.txt_desp_line2.setText("");
 						holder.txt_desp_line3.setText("");
 						// A scene_id of 0 leaves the row's texts and image cleared.
 						if (periodTimer.scene_id != 0) {
 							holder.txt_desp_line1.setVisibility(View.VISIBLE);
 							holder.txt_desp_line2.setVisibility(View.VISIBLE);
 							holder.txt_desp_line3.setVisibility(View.VISIBLE);
 							holder.enable.setVisibility(View.VISIBLE);
 							Bitmap bitimg = bitmapUtils
 									.resBitmapCacheManager(
 											TeapotQpDev.getSceneimgIdById(periodTimer.scene_id),
 											null);
 							// Falls back to loading the resource directly when the bitmap cache
 							// returns nothing.
 							if(bitimg!=null){
								holder.img.setImageBitmap(bitimg);
							}else{
								holder.img.setImageResource(TeapotQpDev.getSceneimgIdById(periodTimer.scene_id));
							}
 							senceItem = TeapotQpDev.getSceneById(periodTimer.scene_id, isPhoneUser, handle);
 							String scene_name = TeapotQpDev.getSceneNameById(periodTimer.scene_id, senceItem);
 							holder.txt_desp_line1.setText(periodTimer
 									.getOnTimeDesc() + "   " + scene_name);
 							holder.txt_desp_line2.setText(TeapotQpDev.getSceneDesp(senceItem));
 							String week_desp = curTimer
 									.getRepeatDesc(TeapotTimerListActivity.this);
 							// An empty repeat description hides the third line instead of leaving
 							// it blank.
 							if (week_desp.equals("")) {
 								holder.txt_desp_line3.setVisibility(View.GONE);
 							} else {
 								holder.txt_desp_line3.setText(week_desp);
 								holder.txt_desp_line3.setVisibility(View.VISIBLE);
 							}
 						} 				
 					}
 					holder.enable.setChecked(periodTimer.enable);
 				}
 			}
 			// senceItem stays null unless a non-zero scene was drawn; in that case the switch
 			// sends the default scene parameters.
 			addClickListener(holder, i, senceItem);
 			return view;
 		}

 		private void addClickListener(final ViewHolder holder, final int position, final QianpaTeaSenceItem senceItem) {

 			// 点击项
 			holder.bar.setOnClickListener(new View.OnClickListener() {
 				/**
 				 * 功能:跳转到定时器详细界面
 				 */
 				@Override
 				public void onClick(View v) {
 					if (!DevInfo.checkLoginType(handle,
							TeapotTimerListActivity.this, getBaseContext())) {
						return;
					}
 					// Bounds are checked again at tap time because setData may have replaced the
 					// array since this row was drawn.
 					if (timers != null && position < timers.length) {
						DevTimer dTimer = timers[position];
						if (dTimer  != null&& dTimer instanceof PeriodTimer) {
							PeriodTimer periodTimer = (PeriodTimer) dTimer;
							Intent i1 = new Intent(TeapotTimerListActivity.this,
									TeapotTimerActivity.class);
 		 					Bundle bundle = new Bundle();
 		 					bundle.putInt("handle", handle);
 		 					bundle.putInt("id", periodTimer.id);
 		 					// id and scene_id let TeapotTimerActivity open this timer for editing.
 		 					bundle.putInt("scene_id", periodTimer.scene_id);			
 		 					i1.putExtras(bundle);
 		 					startActivity(i1);
						}
 					}
 				}
 			});

 			// 点击项 的 长按动作
 			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
 				@Override
 				public boolean onLongClick(View v) {
 					if (timers != null && position < timers.length) {
 						// The id is captured now, so the delete targets this timer even if rows
 						// move before a dialog item is chosen.
 						final int timerId = timers[position].id;
 						CustomSlidDialog dialog = new CustomSlidDialog(
 								TeapotTimerListActivity.this);

 						// 指定背景
 						dialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
 						dialog.setImageFilterColor(getResources().getColor(R.color.dialog_text_grayer));
 						dialog.setItemTextColor(getResources().getColor(R.color.dialog_text_grayer));
						dialog.setCancelable(true);


 						String[] labels = { getString(R.string.common_del_dev) };
 						int[] icons = { R.drawable.air_plug_list_del_dev };

 						// 设定每一项的标题和图标,并且给出点击事件
 						dialog.setIconItems(labels, icons,
 								new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
 									@Override
 									public void onItemClick(
 											CustomSlidDialog dialog,
 											String item, int witch) {
 										// The delete is sent only for the delete label. The list
 										// changes only when a later callback reloads it, and event
 										// 1255 reports a failed delete.
 										if (item.equals(getString(R.string.common_del_dev))&&
 										      timers != null && position < timers.length)
 										{
 											// 删除性定时
 											CLib.ClCommUdpPeriodTimerDel(handle, timerId);
 										}
 										dialog.dismiss();
 									}
 								});
 						dialog.show();
 					}
 					// Returning true consumes the long press.
 					return true;
 				}
 			});

 			// 开关
 			holder.enable.setOnClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					if (DevInfo.checkLoginType(handle, TeapotTimerListActivity.this, getBaseContext())) {
 						if (timers != null && position < timers.length) {
 							DevTimer curTimer = timers[position];
 							// The checkbox has already flipped when onClick runs, so its new state
 							// is copied into the timer before sending.
 							curTimer.enable = holder.enable.isChecked();
 							if (curTimer instanceof PeriodTimer) {
 								int ret = 0;
 								if (senceItem!=null&&senceItem.com_param != null) {
 									ret = QianpaTeaInfo
											.CommUdpExtPeriodTimerSet(handle, (PeriodTimer) curTimer,
													senceItem.com_param);
 								} else {
 									ret = QianpaTeaInfo
 											.CommUdpExtPeriodTimerSet(handle,(PeriodTimer) curTimer,
 															TeapotQpDev.setSceneDefualtParams());
 								}
 								// A non-zero return rolls back both the timer field and the
 								// checkbox and shows a failure toast. A zero return sets
 								// skipRefrsh, so the next reload does not redraw the list.
 								if (ret != 0) {
 									curTimer.enable = !curTimer.enable;
 									holder.enable.setChecked(curTimer.enable);
 									AlertToast.showAlert(TeapotTimerListActivity.this,getString(R.string.common_fail));
 								} else {
 									skipRefrsh=true;
 								} 
 							}
 						}
 					}
 				}
 			});
 		}
 	}
 }
