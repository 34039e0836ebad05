/*
 * On/off panel for an RF light that may be a single light slave, a light behind a remote-control
 * key (rmtId) or a gateway group (groupId), with the mode chosen from intent extras. initDevInfo
 * resolves the light state and finishes the activity when none is found. A power tap flips
 * lampInfo.power optimistically and sends it by the group, remote or direct path, rolling back on
 * error. On success, event-driven refreshes are suppressed for SF_REFRESH_SPACE ms through
 * mPostRunable. While the activity is started, single lights are also polled through their device
 * at the same interval.
 */
package com.galmevo.rf.dianwei;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightTabActivity;

import java.util.ArrayList;
import java.util.List;

public class LightSmartSwitchActivity extends BaseActivity {
	private DevInfo        devInfo = null;
	private RFLightState   lampInfo = null;
	
	private int handle;     // 子设备句柄
    private int rmtId;      // 遥控器id
    private int lampType;   // 电位器灯类型
    private byte keyId;     // 遥控器key地址
    private String titleStr; // 标题名
    
    private int groupId;     // 组id
	private Obj        obj;
	/**
	 * Local copy of the power state that drives the status icon; it is reset from lampInfo.power
	 * on every refreshUI.
	 */
	private boolean    mLocalStatus;
    
    private ImageView  imgvStatus;
    private ImageButton imgbPower;
    private SoundUtls   soundUtls;
    
    /**
     * Also the length of the window after a successful command during which library events do not
     * redraw the UI.
     */
    private final static int SF_REFRESH_SPACE = 5000; // 主动查询的间距
    /**
     * Minimum gap in ms between accepted power taps, passed to AppTimerManager.clickInTime.
     */
    private final static int SF_CLICK_SPACE   = 300;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// initDevInfo has already called finish when no light state exists, so no layout is set in
		// that case.
		if (!initDevInfo()) {
			return;
		}
		
		mLocalStatus = lampInfo.power;
		setContentView(R.layout.activity_rf_light_switch_panel);
		refreshUI();
		initMoreMenu();
		
		// 声音初始
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        
        // Reposts itself after every run, so polling continues until onStop removes it.
        queryRunnable = new Runnable() {
			@Override
			public void run() {
				if (devInfo != null) {
					// The query is sent through the device in devInfo and lists this slave's
					// handle as the one to refresh.
					CLib.ClRFGWDevWorkQuery(devInfo.handle,
							new int[]{handle});
				}
				mPostHandle.postDelayed(this, SF_REFRESH_SPACE);
			}
		};
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		imgvStatus = (ImageView) findViewById(R.id.img_rf_light_sw_status);
		imgbPower = (ImageButton) findViewById(R.id.img_rf_light_sw_power);
		
		setSubViewOnClickListener(imgbPower);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (soundUtls != null) {
			soundUtls.setSoundAndViabrate(
					ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		}
		
		// Only single lights are polled; group and remote lights have no handle of their own to
		// query.
		if(isSingleLight()) {
			mPostHandle.post(queryRunnable);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the poll loop while the activity is not visible.
		mPostHandle.removeCallbacks(queryRunnable);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending refresh re-enable so it cannot run after the views are gone.
		mPostHandle.removeCallbacks(mPostRunable);
		super.onDestroy();
		if (soundUtls != null) {
			soundUtls.release();
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		final int id = v.getId();
		if (id == R.id.img_rf_light_sw_power) {
			// Taps that clickInTime flags within the 300 ms window are ignored, which keeps rapid
			// taps from sending repeated toggles.
			if (AppTimerManager.clickInTime(SF_CLICK_SPACE)) {
				return;
			}
			
			// Optimistic toggle; sendCmd reverts these values if the library reports an error, and
			// refreshUI then draws whichever value remains.
			mLocalStatus = !mLocalStatus;
			lampInfo.power = mLocalStatus;
			sendCmd();
			
			refreshUI();
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 4:{		
			// Event 4 re-resolves the state (which may finish the activity), and redraws only
			// outside the suppression window so a state report arriving just after a command does
			// not undo the toggled icon.
			if ((initDevInfo()) && mEnableRefresh==true) {
				refreshUI();				
			}
		}
		}
	}
	
	/**
	 * 该界面是遥控器下的灯还是单灯设备
	 * @return true:该界面是单灯设备
	 */
	private boolean isSingleLight() {
		// Both ids zero means a standalone light; any non-zero remote or group id means a
		// controlled light.
		return (rmtId ==0 && groupId == 0) ? true : false;
	}
	
	private Runnable queryRunnable;
	/**
	 * 发送命令
	 */
	private void sendCmd() {
		lampInfo.ctrl_mode = 13;

		int ret;
		// A group id takes precedence over a remote id when both are set.
		if (!isSingleLight()) {
			if (groupId != 0) {
				ret =  CLib.ClRFGroupCtrl(
						new RFGroupCtrlParam(handle, groupId, lampInfo));
			} else {
				ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
			}
		} else {
			ret = lampInfo.setLightState(handle);
		}
		
		
		// On failure the power flag is flipped back so the UI shows the unchanged state, and the
		// error code is shown to the user.
		if(ret != 0){
			lampInfo.power = !lampInfo.power;
			mLocalStatus = lampInfo.power;
			CLib.showRSErro(getBaseContext(),ret);
		} else {
			soundUtls.playSound(1);
			mEnableRefresh = false;
			// Removing before reposting means repeated successful taps extend the suppression
			// window instead of queuing several re-enables.
			mPostHandle.removeCallbacks(mPostRunable);
			mPostHandle.postDelayed(mPostRunable, SF_REFRESH_SPACE);
		}
	}
	
    private void getExtraData() {
        Bundle extras = this.getIntent().getExtras() ;
        if(extras != null)
        {
        	// Missing keys read as 0, except lamp type which defaults to 2; with no extras at all
        	// every id stays 0, which selects single-light mode.
        	handle = extras.getInt("handle", 0);
        	rmtId = extras.getInt("remote_control_id");
        	lampType = extras.getInt("lamp_type", 2);
        	keyId = extras.getByte("key_id");
        	titleStr = extras.getString("title");
        	groupId = extras.getInt("group_id", 0);
        }else {
        	Log.Activity.e("error extras data!");
        }
    }

    private void refreshUI() {
    	refreshTitle();
    	mLocalStatus = lampInfo.power;
    	int imgRs = R.drawable.rf_light_sw_status_of; 
    	if (mLocalStatus) {
    		imgRs = R.drawable.rf_light_sw_status_on;
    	} 
    	imgvStatus.setImageResource(imgRs);
    }
    
    /**
     * 初始化dev_info
     * @return lampInfo不为空时返回true
     */
    private boolean initDevInfo() {
    	// For remote and group lights the state is built locally once, with power assumed on, and
    	// reused on later calls so the toggled value is not reset by each event.
    	if (!isSingleLight()) {
        	devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (lampInfo == null) {
        		if (devInfo != null) {
        			lampInfo = new RFLightState(lampType);
                	lampInfo.power = true;
        		}
        	}
            
            if(groupId != 0 && devInfo != null){//get the group name
            	RFDevGroupInfo gInfo = RFDevGwInfo.getRFGroupInfoByDev(devInfo ,(byte)groupId);
            	if(gInfo != null){
            		titleStr = gInfo.name;
            	}
            }
        } else { // 单联
        	// For a single light the state comes from the slave's RF private data, read only when
        	// dev_type is 1 or 20; other types leave lampInfo unchanged.
        	obj = UserManager.getObjByHandle(handle, isPhoneUser);
        	if (obj != null) {
        		devInfo = obj.dev_info;
        		if (obj instanceof Slave) {
        			Slave slave = (Slave) obj;
        			if (slave.rfdev != null
        					&& (slave.rfdev.dev_type == 1 || slave.rfdev.dev_type == 20)){

        				lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
        			}
        		}
        	}
        }
        
        // A missing state ends the page with an offline toast, and the false return tells callers
        // to skip UI work.
        if (lampInfo == null) {
        	AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        	Log.Activity.e("RF light status info is null!!");
        	finish();
        } else {
        	// Takes the lamp type from the resolved state so it overrides the extra.
        	lampType = lampInfo.lamp_type;
        }
		
		return lampInfo != null;
    }
    
    /**
     * 初始化更多菜单,只有单灯提供查看设备信息的功能
     */
    private void initMoreMenu() {
		// Same test as isSingleLight, so only standalone lights get the device-info menu entry.
		if(rmtId ==0 && groupId == 0) {
			List<MoreMenuData> data = new ArrayList<MoreMenuData>();
			MoreMenuData MenuData = new MoreMenuData(
					R.drawable.img_rf_light_sw,
					getString(R.string.dev_info_title));
	    	data.add(MenuData);
	    	this.setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
				public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
					// Menu items are matched by their label text.
					if (item.equals(getString(R.string.dev_info_title))) {
						if (obj != null) { // 进入设备信息
							UIHelper.showSlaveInfoPage(LightSmartSwitchActivity.this, obj);
						}
					}
				}
			});
		}
	}
    
    private Handler mPostHandle = new Handler();
    /**
     * Cleared after a successful command and set again by mPostRunable, which also redraws from
     * the latest state.
     */
    private boolean mEnableRefresh = true;
    private Runnable mPostRunable = new Runnable() {
		@Override
		public void run() {
			mEnableRefresh = true;
			refreshUI();
		}
	};
    
    private void refreshTitle() {

    	// Remote-key lights use the title from the extras or a default string; groups and single
    	// lights ask RFLightTabActivity for their stored names.
    	if (rmtId != 0) { // 遥控器下的灯
    		if (!TextUtils.isEmpty(titleStr)) {
    			setTitle(titleStr);
    		} else {
    			setTitle(getString(R.string.rf_light_sw_dev));
    		}
    	} else { // 分组设备或者是单灯设备
    		String title;
    		
    		if(groupId != 0) {
    			title = RFLightTabActivity.getRFGWGroupName( this, (byte)groupId, devInfo);
    		}else{
    			title = RFLightTabActivity.getRFLightName(this, (Slave) obj);
    		}
    		
    		setTitle(title);
    	}
    }
	
}
