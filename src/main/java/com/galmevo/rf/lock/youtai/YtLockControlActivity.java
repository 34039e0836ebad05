/*
 * Drives a door lock control page that shows the door open or closed image, the guard state, and
 * lock and unlock buttons, and sends commands through CLib. Guard, unguard, lock and unlock clicks
 * update the views at once, send the command, and then block refreshUI for 5 s through
 * isCanRefresh and refreshRunnable, so stale device state does not overwrite the change. Lock and
 * unlock also clear isRefreshLock or isRefreshUnLock, which rejects any further lock command until
 * refreshLockRunnable, or a wrong-password callback, restores both flags and turns the buttons
 * green. Locking needs a six-digit password, typed in a dialog or returned by
 * YtSetPasswordActivity when none is set. Device state is re-read from UserManager on resume and
 * on library callbacks.
 */
package com.galmevo.rf.lock.youtai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class YtLockControlActivity extends BaseActivity {
	private LinearLayout llYtlockUnguard,llYtlockGuard,llYtLock,llYtUnLock;
	private ImageView imYtlockState,imYtlockUnguard,imYtlockGuard,imYtLock,imYtUnLock;
	private TextView tvYtlockUnguard,tvYtlockGuard,tvYtLock,tvYtUnLock;
	/**
	 * Device handle from the "handle" extra; it stays 0 without extras and is passed to every CLib
	 * command.
	 */
	private int handle;
	private Bundle Extras;
	private DevInfo devInfo = null;
	private RFDoorLockState doorState = null;
	/**
	 * Local copy of the guard state: refreshUI loads it from doorState.is_guard, and guard clicks
	 * flip it before the device confirms.
	 */
	private boolean protectState = true;
	private SoundUtls soundUtls;
	/**
	 * False while a lock command is pending; isRefreshUnLock does the same for unlock. Either
	 * being false rejects both buttons.
	 */
	private boolean isRefreshLock = true;
	private boolean isRefreshUnLock = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.page_youtai_lock_control);
		setTitleVisibility(false);
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		// Without door state the page cannot work, so it shows an offline toast and closes.
		if(!initDevInfo()){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Sound and vibration settings are applied again on every restart, so changes made while
		// the page was stopped take effect.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending runnables are removed so they cannot touch views or flags after the page is
		// destroyed.
		postHandler.removeCallbacks(refreshRunnable);
		lockPostHandler.removeCallbacks(refreshLockRunnable);
		soundUtls.release();
	}
	
	private void getExtraData(){
		Extras = getIntent().getExtras();
		if(Extras!=null){
			handle=Extras.getInt("handle");
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		imYtlockState =(ImageView)subFindViewById(R.id.im_ytlock_state);
		llYtlockUnguard = (LinearLayout)subFindViewById(R.id.ll_ytlock_unguard);
		imYtlockUnguard =(ImageView)subFindViewById(R.id.im_ytlock_unguard);
		tvYtlockUnguard =(TextView)subFindViewById(R.id.tv_ytlock_unguard);
		llYtlockGuard = (LinearLayout) subFindViewById(R.id.ll_ytlock_guard);
		imYtlockGuard = (ImageView)subFindViewById(R.id.im_ytlock_guard);
		tvYtlockGuard = (TextView) subFindViewById(R.id.tv_ytlock_guard);
		llYtLock = (LinearLayout) subFindViewById(R.id.ll_yt_lock);
		imYtLock = (ImageView) subFindViewById(R.id.im_yt_lock);
		tvYtLock =(TextView) subFindViewById(R.id.tv_yt_lock);
		llYtUnLock = (LinearLayout) subFindViewById(R.id.ll_yt_unlock);
		imYtUnLock =(ImageView) subFindViewById(R.id.im_yt_unlock);
		tvYtUnLock =(TextView) subFindViewById(R.id.tv_yt_unlock);
		
		setSubViewOnClickListener(llYtlockUnguard);
		setSubViewOnClickListener(llYtlockGuard);
		setSubViewOnClickListener(llYtLock);
		setSubViewOnClickListener(llYtUnLock);

		// Colours are cached here, so every method that recolours views depends on initSubView
		// having run first.
		colorGreen = getResources().getColor(R.color.green);
		colorGray = getResources().getColor(R.color.gray_black);
		colorRed = getResources().getColor(R.color.red);
		
	}
	
	private void setLockViewGreen(){
		imYtLock.setColorFilter(colorGreen);
		tvYtLock.setTextColor(colorGreen);
		imYtUnLock.setColorFilter(colorGreen);
		tvYtUnLock.setTextColor(colorGreen);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int vId = v.getId();
		if (vId ==R.id.ll_ytlock_unguard) {
			onClickUnguard();
		} else if (vId ==R.id.ll_ytlock_guard) {
			onClickGuard();
		} else if (vId ==R.id.ll_yt_lock) {
			if(!isRefreshLock){
				AlertToast.showAlert(this, getString(R.string.youtai_locking));
			} else 	if(!isRefreshUnLock) {
				AlertToast.showAlert(this, getString(R.string.youtai_unlocking));
			} else {
				soundUtls.playSound(1);
				// If the lock reports no password, the password setup page opens with request code
				// 200 and onActivityResult sends the lock command. If doorState is null, the
				// password dialog opens instead.
				if(doorState != null && !doorState.has_open_passwd ){
					Intent intent = new Intent(this,YtSetPasswordActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("handle",handle);
					bundle.putBoolean("set_or_change",true);
					intent.putExtras(bundle);
					startActivityForResult(intent,200);
				} else {
					inputPassword();
				}
			}
		} else if (vId ==R.id.ll_yt_unlock) {
			if(!isRefreshLock){
				AlertToast.showAlert(this, getString(R.string.youtai_locking));
			} else 	if(!isRefreshUnLock) {
				AlertToast.showAlert(this, getString(R.string.youtai_unlocking));
			} else {
				soundUtls.playSound(1);
				controlLockState(false,0);
			}
		} 
	}
	
	private void onClickGuard(){
		// Already guarded only shows a toast; otherwise the view updates first, then the command
		// is sent and refresh is paused.
		if (protectState) {
			AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.yt_guard_open));
		} else {
			soundUtls.playSound(1);
			protectState = true;
			setProtectSate();
			CLib.ClRFDoorLockCtrl(handle, (byte) 0, (byte) 2, true);
			setPostHandlerRun();
		}
	}
	
	private void onClickUnguard(){
		if (!protectState) {
			AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.yt_guard_close));
		} else {
			soundUtls.playSound(1);
			protectState = false;
			setProtectSate();
			CLib.ClRFDoorLockCtrl(handle, (byte) 0, (byte) 2, false);
			setPostHandlerRun();
		}
	}
	
	private Handler postHandler = new Handler();
	/**
	 * False during the 5 s after a command; refreshUI returns early until refreshRunnable sets it
	 * back.
	 */
	private boolean isCanRefresh = true;
	private Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			isCanRefresh = true;
			refreshUI();
		}
	};
	
	private Handler lockPostHandler = new Handler();
	private Runnable refreshLockRunnable = new Runnable() {
		
		@Override
		public void run() {
			isRefreshLock = true;
			isRefreshUnLock = true;
			setLockViewGreen();
		}
	};
	
	private void setPostHandlerRun(){
		// Removing first makes repeated clicks restart the window instead of stacking: clicks at 0
		// s and 3 s give one refresh at 8 s.
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 5000L);
		isCanRefresh = false;
	} 
	
	private void inputPassword(){
		final CustomSlidDialog.GridPwdViewDialogUtil dialog=new CustomSlidDialog.GridPwdViewDialogUtil(YtLockControlActivity.this,null);
		final CustomSlidDialog customSlidDialog = CustomSlidDialog.GridPwdViewDialog(YtLockControlActivity.this, dialog);
		customSlidDialog.setTitle(getString(R.string.ytlock_input_pwd));
		customSlidDialog.setTitleTextColor(getResources().getColor(R.color.main_blue));
		customSlidDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a six-character entry is accepted, and the dialog stays open otherwise;
				// parseInt drops leading zeros, so "012345" is sent as 12345.
				if(dialog.getPwdViewString() != null && dialog.getPwdViewString().length() == 6){
					customSlidDialog.dismiss();
					controlLockState(true,Integer.parseInt(dialog.getPwdViewString()));
				}
			}
		});
		customSlidDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customSlidDialog.dismiss();
				
			}
		});
		customSlidDialog.show();
		
		
		
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Runs only for request 200 with result code 1 and data; a missing "pwd" extra sends 0.
		if(arg0 == 200 && arg1 == 1 && arg2 !=null){
			controlLockState(true,arg2.getIntExtra("pwd", 0));
		}
	}
	
	/**
	 * Lock (true) sends the password and unlock (false) sends -1; the pressed button turns grey
	 * and both 5 s timers restart.
	 */
	private void controlLockState(boolean lockState,int pwd){
		
		if(lockState){
			CLib.ClYTRFDoorLockCtrl(handle, (byte) 0, lockState,  pwd);
		}else{
			CLib.ClYTRFDoorLockCtrl(handle, (byte) 0, lockState, -1);
		}
		setLockState(lockState);
		setPostHandlerRun();
		
		lockPostHandler.removeCallbacks(refreshLockRunnable);
		lockPostHandler.postDelayed(refreshLockRunnable, 5000L);
		
		if(lockState){
			isRefreshLock = false;
		} else {
			isRefreshUnLock = false;
		}
		
	}
	
	/**
	 * Same lookup as in the alert page: doorState is set only for a Slave with door lock private
	 * data and is never cleared on failure.
	 */
	private boolean initDevInfo(){
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
					RFDoorLockInfo doorInfo = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
					if (doorInfo != null && doorInfo.stat != null) {
						doorState = doorInfo.stat;
					}
				}
			}
		}
		
		return doorState != null? true:false;
	}
	
	
	private void refreshUI(){
		if(!isCanRefresh){	//控制后5秒内不刷新
			return;
		}
		// Guard colours, door image and lock buttons are all redrawn from the device, which
		// returns both lock buttons to green.
		if(initDevInfo()){
			Log.Activity.d("is_door_open = "+doorState.is_door_open);
			 protectState = doorState.is_guard;
			 setProtectSate();
			 setDoorState(doorState.is_door_open);
			 setLockViewGreen();
		}
	}
	
	private void setProtectSate(){
		// Guarded shows unguard in red and guard in grey; unguarded reverses the two.
		if (protectState){
			imYtlockUnguard.setColorFilter(colorRed);
			tvYtlockUnguard.setTextColor(colorRed);
			imYtlockGuard.setColorFilter(colorGray);
			tvYtlockGuard.setTextColor(colorGray);
		}else {
			imYtlockUnguard.setColorFilter(colorGray);
			tvYtlockUnguard.setTextColor(colorGray);
			imYtlockGuard.setColorFilter(colorRed);
			tvYtlockGuard.setTextColor(colorRed);
		}
	}
	
	/**
	 * The parameter hides the field of the same name; true shows yt_ks and false shows yt_gs.
	 */
	private void setDoorState(boolean doorState){
		if(doorState){
			imYtlockState.setImageResource(R.drawable.yt_ks);
		} else {
			imYtlockState.setImageResource(R.drawable.yt_gs);
		}
	}
	
	/**
	 * Only the pressed button turns grey; the other keeps its colour.
	 */
	private void setLockState(boolean lockState){
		if(lockState){
			imYtLock.setColorFilter(colorGray);
			tvYtLock.setTextColor(colorGray);
		}else{
			imYtUnLock.setColorFilter(colorGray);
			tvYtUnLock.setTextColor(colorGray);
		}
	}

	private int colorRed;
	private int colorGreen;
	private int colorGray;
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = "+event);
		 switch (event) {
	        case 1:
	        case 2:
	        case 3:
	        case 4:
	        case 11:
				refreshUI();
	        	checkStatus(event, obj_handle, devInfo);
	        	break;
	        case 30://门锁状态发生改变
	        	refreshUI();
	        	break;
	        case 1298://控制失败
	        	AlertToast.showAlert(this, getString(R.string.common_fail));
	        	refreshUI();
	        	break;
	        case 1279: //密码错误返回
	        	// A wrong password clears both pending flags at once, so the user can retry
	        	// without waiting for refreshLockRunnable; refreshUI may still return early while
	        	// isCanRefresh is false.
	        	isRefreshLock = true;
				isRefreshUnLock = true;
				setLockViewGreen();
	        	refreshUI();
	        	AlertToast.showAlert(this, getString(R.string.sys_dev_err_pwd));
	        	
	        	break;
	        case 1281://没有设置开锁密码时返回
	        	refreshUI();
	        	AlertToast.showAlert(this, getString(R.string.ytlock_no_set_pwd));
	        	break;
	        }
	}
}
