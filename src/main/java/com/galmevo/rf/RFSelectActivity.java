/*
 * Lists the RF devices for the current account and opens the add-group page for the device the
 * user taps. onCreate reads the "handle" extra. initListItemData then fills devlist, from the
 * native library for that handle for phone users or from the user manager otherwise, and the
 * RFGWDev type class is looked up to build row titles. ParaItemAdapter renders devlist through
 * recycled ParaItemHodler views. Each row's bar gets a listener that refuses offline devices and
 * otherwise wraps the device handle in an RFAddGroup for UIHelper.showAddGroupPage.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.List;

public class RFSelectActivity extends BaseActivity{
	private ListView listview;
	/**
	 * Handle from the "handle" extra; it stays 0 when no extras arrive, and it is used to look up
	 * the user and its RF devices.
	 */
	private int handle;
	private UserInfo user = null;
	private RFGWDev rfWuDev;
	private List<DevInfo> devlist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle Extras = getIntent().getExtras();
		if (Extras != null)
			handle = Extras.getInt("handle");
		// devlist is filled here, before the layout is set, because the adapter reads it without a
		// null check.
		initListItemData();							
		setContentView(R.layout.ele_adjust_activity);
		setTitle(R.string.rf_select_title);
        setTitleVisibility(true);
        
        // Without the RFGWDev type class the page cannot build row titles, so it shows the offline
        // alert and closes.
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWDev.class);
        if (wudev == null) {
        	AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        } else 
            rfWuDev = (RFGWDev) wudev;		
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		listview = (ListView)findViewById(R.id.listview_para);
		listview.setAdapter(new ParaItemAdapter());
	}
	
	private void initListItemData() {
		if (isPhoneUser) {
			// Only phone users get a user record, so the nickname fallback in getView never
			// applies to other users.
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			devlist = CLib.getAllRFDevInfo(handle);
		}else{
			devlist=UserManager.sharedUserManager().getAllRFDevInfo();
		}
	}
	
	private class ParaItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devlist.size();
		}

		@Override
		public Object getItem(int position) {
			return devlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ParaItemHodler hodler;
			if(convertView != null) {
				hodler = (ParaItemHodler) convertView.getTag();
			} else {
				hodler = new ParaItemHodler(parent);
				convertView = hodler.itemRoot;
				convertView.setTag(hodler);
			}
			DevInfo dev = devlist.get(position);
			// Title preference: the gateway type's list title when both it and the device exist,
			// else the user's non-empty local nickname, else the device's own display name, else
			// null.
			if (rfWuDev != null && dev != null) {
				String nickName = rfWuDev.getDevListItemTitle(getBaseContext(), dev).toString();
				hodler.title.setText(nickName);
			} else {
				String show_name = null;
				if (user != null && user.local_nickname != null && user.local_nickname.length() > 0)
					show_name = user.local_nickname;
				else if(dev != null)
					show_name = dev.getShowNickorName();
				hodler.title.setText(show_name);
			}
			
			if(dev != null) {	
				
				// The icon and the description are both set on every pass because recycled rows
				// keep the previous device's state.
				if (dev.is_online) {
					hodler.rightIcon.setVisibility(View.VISIBLE);
					hodler.rightDesc.setText("");
				} else {
					hodler.rightIcon.setVisibility(View.GONE);
					hodler.rightDesc.setText(RFSelectActivity.this.getString(R.string.sys_dev_state_offline));
				}
			}
			
			hodler.itemExt.setVisibility(View.GONE);
			hodler.setBarOnclickListenre(dev);
			return convertView;
		}
		

	}
	
	private class ParaItemHodler {
		private View itemRoot;
		private View bar, rightIcon;
		private TextView title,rightDesc;
		private RelativeLayout itemExt;
		
		public ParaItemHodler(ViewGroup parent) {
			LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
			itemRoot = mLayoutInflater.inflate(R.layout.liststyle_para_item_style, parent, false);
			
			bar = itemRoot.findViewById(R.id.item_content);
			title = (TextView)itemRoot.findViewById(R.id.item_title);
			rightIcon = itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (RelativeLayout)itemRoot.findViewById(R.id.item_ext_content);
			rightDesc=(TextView)itemRoot.findViewById(R.id.item_desc);
			// Gray description text with 16 dp of right padding, converted to pixels for the
			// current screen.
			rightDesc.setTextColor(getResources().getColor(R.color.read_gray));
			rightDesc.setPadding(0, 0, ScreenUtil.dp2px(getApplication(),16),0);
		}
		
		private void setBarOnclickListenre(final DevInfo d) {
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Offline devices only get a centered toast; the add-group page opens just for
					// online ones.
					if(!d.is_online){
						AlertToast.showAlertCenter(getBaseContext(),getString(R.string.sys_dev_offline));
						return;
					}
					
					RFAddGroup rfAddGroup=new RFAddGroup(d.handle, (byte)0);
					UIHelper.showAddGroupPage(RFSelectActivity.this,rfAddGroup);
				}
			});
		}
	}
	
	
}
