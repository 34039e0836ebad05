/*
 * Shows a one-row settings list for an RF induction sensor and lets the user pick its alarm time.
 * onResume and device callbacks both go through refreshData. refreshData looks up the object by
 * the handle from the intent, takes the alarm-time record from a dev_type 7 slave's private data,
 * rebuilds mData and notifies the adapter. ListAdapter draws the mData rows through ViewHolder.
 * Tapping the time row opens a wheel dialog, and the chosen value is sent to the device with
 * CLib.ClRFDevComCtrl. The adapter created in initSubView must exist before refreshDisPlay runs,
 * because that method calls it without a null check.
 */
package com.galmevo.rf.induction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InductionSettingsActivity extends BaseActivity
{
	/**
	 * Device handle read from the intent extras. It stays 0 when there are no extras, and it is
	 * used both for the object lookup and for filtering callbacks.
	 */
	private int handle;
	private int color_2;
	private Obj obj;
	private DevInfo devInfo=null;
	private Bundle Extras;
	private ListAdapter adapter;
    private	ArrayList<Map<String, Object>> mData=new ArrayList<Map<String, Object>>();
    private	ListView list;
	/**
	 * Last alarm-time record read from the sensor. It stays null until refreshData finds one, and
	 * getTimeDesp then falls back to the 15-second text.
	 */
	private CommDetectorAlarmTime alarm_time;
	/**
	 * Pads minute and second counts to two digits, so 5 becomes "05".
	 */
	private DecimalFormat nf = new DecimalFormat("00");
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getExtas();
        initRes();
        setContentView(R.layout.page_list_simple);
        setTitleVisibility(true);
        setTitle(getString(R.string.system_settings));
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
    	refreshData();
	}
    
    private void getExtas() 
    {
    	Extras = getIntent().getExtras();
    	if(Extras!=null)
    	{
    		handle=Extras.getInt("handle", 0); 
    	}
	}
    
    
    private void refreshData()
    {
    	// The object is fetched again on every refresh instead of being cached, so data changed
    	// behind a callback is picked up.
    	obj=UserManager.getObjByHandle(handle, isPhoneUser);
    	if(obj != null)
    	{
    		if(obj.getObjName()!=null)
    		{
				setTitle(obj.getObjName());
    		}
    		if(obj.dev_info!=null)
    		{
    			devInfo=obj.dev_info;
    			if(obj instanceof Slave)
    			{
    				Slave s=(Slave)obj;
    				// dev_type 7: body-check sensor
    				if(s!=null && s.rfdev!=null && s.rfdev.dev_priv_data!=null && s.rfdev.dev_type == 7)
    				{
    					HmBodyInfo info= (HmBodyInfo)s.rfdev.dev_priv_data;
    					if(info!=null)
    					{
    						alarm_time = info.alarm_time;
    					}
    				}
    			}
    		}
    		// Runs whenever the object exists, even without dev_info, so the row still appears
    		// with the default time.
    		refreshDisPlay();
        }
    }
    private void refreshDisPlay()
    {
        if(mData!=null)
        {
        	// The list is rebuilt from scratch each time, so repeated refreshes do not add
        	// duplicate rows.
        	mData.clear();
        }

    	// enable true and chekbox false make getView show the arrow and hide the check box for
    	// this row.
    	addItemMap(getString(R.string.rf_induction_settime), getTimeDesp(), true, false);
    	adapter.notifyDataSetChanged();
    }
 
	private String getTimeDesp() 
	{
		// Default text, kept when there is no record, when the array has fewer than three entries,
		// or when its third entry is 0.
		String strTime = "15"+getString(R.string.timeformat_seconds);
		if(alarm_time!=null && alarm_time.time!=null && alarm_time.time.length>=3)
    	{
			// Only the third element is read, and it is formatted as a number of seconds.
			int time=alarm_time.time[2];
			System.out.println("---time: "+time);
			if(time!=0)
			{
				String mins_unit=getString(R.string.timeformat_mins);
				String secondsUnit=getString(R.string.timeformat_seconds);
				// The singular unit word is picked when the count is 0 or 1.
				if(time/60==0 || time/60==1)
					mins_unit=getString(R.string.timeformat_min);
				if(time%60==0 || time%60==1)
					secondsUnit=getString(R.string.timeformat_second);
				// Example: 90 gives 1 minute and 30 seconds, so the text is "01" + min + "30" +
				// seconds. 120 takes the minutes-only branch as "02" + mins, and 45 takes the
				// seconds-only branch as "45" + seconds.
				if(time/60!=0 && time%60!=0)
				{
					strTime = nf.format(time/60)+mins_unit+nf.format(time%60)+secondsUnit;
				}
				else if(time/60==0)
				{
					strTime = nf.format(time%60)+secondsUnit;
				}
				else if(time%60==0)
				{
					strTime = nf.format(time/60)+mins_unit;
				}
			}
			
    	}
		return strTime;
	}

    private void addItemMap(String title, String desp, boolean enable, boolean chekbox)
    {
        // These keys must match the ones read in getView and in the click listener.
        Map<String, Object> map = new HashMap<String, Object>();
    	map.put("title", title);
    	map.put("desp", desp);
    	map.put("chekbox", chekbox);
    	map.put("enable", enable);
    	mData.add(map);
    }

	
	@Override
	protected void initSubView()
	{
		View page_list_simple=findViewById(R.id.page_list_simple);
        list=(ListView)findViewById(R.id.list);
        adapter=new ListAdapter(this);
        list.setAdapter(adapter);
        page_list_simple.setBackgroundColor(getResources().getColor(R.color.gray_alpha));
    }

	
	@Override
	public void CallbackHandler(int event,int obj_handle,int callback_handle)
	{
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Callbacks for other objects are ignored, and for this object only event 4 reloads the
		// data.
		if(obj_handle==handle)
    	{
    		System.out.println("---event: "+event);
    		switch(event)
    		{
    			case 4:
    				refreshData();
    				break;
    			
    		}
    	}
	}
	
	public class ListAdapter extends BaseAdapter
	{
        private final LayoutInflater mInflater;
        private final Context mContext;
        
        private ListAdapter(final Context context) 
        {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

		@Override
		public int getCount() 
		{
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = new ViewHolder();
			 // A new row is inflated and tagged only when no recycled view is passed in. Otherwise
			 // the holder stored in the tag is reused.
			 if(convertView == null)
	         {
				convertView = mInflater.inflate(R.layout.liststyle_common_space, null);
				holder= new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
	         }
	         else 
	         {
	        	 holder= (ViewHolder) convertView.getTag();
	         }
			 
			 Map<String, Object> itemDataMap = mData.get(position);
			if (itemDataMap != null) {
				if(itemDataMap.get("title") != null) {
					holder.title.setText("" +itemDataMap.get("title"));
					holder.title.setVisibility(View.VISIBLE);
				}
				else {
					holder.title.setVisibility(View.GONE);
				}
				
				if(itemDataMap.get("desp") != null) {
					holder.right_desp.setText("" +itemDataMap.get("desp"));
					holder.right_desp.setVisibility(View.VISIBLE);
				}
				else {
					holder.right_desp.setVisibility(View.GONE);
				}
				
				if(itemDataMap.get("chekbox") != null) {
					holder.cheBox.setChecked((Boolean)itemDataMap.get("chekbox"));
				}
				
				// Enabled rows are clickable and show an arrow. Other rows show the check box, and
				// their bar is disabled.
				if(itemDataMap.get("enable")!=null && (Boolean)itemDataMap.get("enable")) {
					holder.cheBox.setVisibility(View.GONE);
					holder.arrow.setVisibility(View.VISIBLE);
					holder.bar.setEnabled(true);
				}
				else {
					holder.cheBox.setVisibility(View.VISIBLE);
					holder.arrow.setVisibility(View.INVISIBLE);
					holder.bar.setEnabled(false);
				}
				
				// The listener is attached again on every bind, so a recycled view acts on the
				// current row's map.
				addClickListener(itemDataMap, holder, position);
			}
			
			return convertView;
		}
		
		public void addClickListener(final Map<String, Object> itemDataMap,
				ViewHolder holder, int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String title = (String)itemDataMap.get("title");
					// Rows are told apart by comparing their title with the localized label, so
					// addItemMap and this check must use the same string.
					if (title.equals(getString(R.string.rf_induction_settime))) {
						showTimeDialog();
					}
				}
			});
		}
	}
	
	public class ViewHolder 
	{
		View bar;
		TextView title;
		TextView right_desp;
		CheckBox cheBox;
		ImageView arrow;
	      
		public void initViewHolder(View v)
		{
			if(v!=null)
			{
				bar=v.findViewById(R.id.rel_bar);
				title=(TextView)v.findViewById(R.id.txt_item_title);
				right_desp=(TextView)v.findViewById(R.id.txt_item_content);
				cheBox=(CheckBox)v.findViewById(R.id.checkbox_switch);
				arrow=(ImageView)v.findViewById(R.id.arrow_item);
				AppStyleManager.setListItemClickSelectorStyle(InductionSettingsActivity.this,bar);
			}
		}
	}
	
	private void showTimeDialog() {
    	// The ten labels must stay in the same order as the index switch in the listener below.
    	ArrayList<String> strs= new  ArrayList<String>();
        strs.add("05 "+getString(R.string.timeformat_seconds));
        strs.add("10 "+getString(R.string.timeformat_seconds));
    	strs.add("30 "+getString(R.string.timeformat_seconds));
    	strs.add("45 "+getString(R.string.timeformat_seconds));
    	
    	strs.add(" 01"+getString(R.string.timeformat_mins_full));
    	strs.add(" 02"+getString(R.string.timeformat_mins_full));
    	strs.add(" 03"+getString(R.string.timeformat_mins_full));
    	strs.add(" 05"+getString(R.string.timeformat_mins_full));
    	strs.add(" 10"+getString(R.string.timeformat_mins_full));
    	strs.add(" 15"+getString(R.string.timeformat_mins_full));
        
    	final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
    	wheelDialogAttach.centerView.setVisibility(View.GONE);

		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		// The wheel starts on index 3, the 45-second entry, whatever value the sensor currently
		// holds.
		wheelDialogAttach.wheel1.setCurrentItem(3);
		wheelDialogAttach.wheel1.setLabel("");
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(strs, 1));
		wheelDialogAttach.wheel2.setVisibility(View.GONE);
	    View.OnClickListener listener = new View.OnClickListener() 
	    {
			public void onClick(View v) 
			{
				int time=0;
				int index = wheelDialogAttach.wheel1.getCurrentItems();
				// Maps the wheel index to seconds, from 5 at index 0 to 900 at index 9. An index
				// outside 0 to 9 leaves time at 0.
				switch (index) 
				{
					case 0:
						time=5;
						break;
					case 1:
						time=10;
						break;
					case 2:
						time=30;
						break;
					case 3:
						time=45;
						break;
					case 4:
						time=60;
						break;
					case 5:
						time=60*2;
						break;
					case 6:
						time=60*3;
						break;
					case 7:
						time=60*5;
						break;
					case 8:
						time=60*10;
						break;
					case 9:
						time=60*15;
						break;
				}
				
				// Sends the time in 5-second steps, so 45 seconds goes out as 9 and 15 minutes as
				// 180. The byte cast keeps the low 8 bits, which is why 180 prints as -76. The
				// list is not refreshed here; the display changes only when refreshData runs
				// again.
				int ret = CLib.ClRFDevComCtrl(handle, (byte)0, (byte)0, (byte)2, (byte)(time/5));
				System.out.println("----set (byte) (time / 5): " + (byte) (time / 5) + ", ret: " + ret);
			}};
		String title = getString(R.string.rf_induction_settime_set);
		UIHelper.showDefualtDialog(this, wheelDialogAttach, listener, title);
    }
	
	private void initRes() {
		color_2 = getResources().getColor(R.color.dark);
    }
	
}
