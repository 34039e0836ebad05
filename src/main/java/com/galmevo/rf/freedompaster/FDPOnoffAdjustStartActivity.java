/*
 * Runs the first step of the on/off check: the user taps one of two containers to report the
 * current on/off state, which RfWukongStat.uploadAirconCurrentStatus sends for the handle. On a
 * zero return UIHelper opens the next adjust page; otherwise the error code is shown. When a
 * RESULT_OK result comes back, a true SF_ONOFF_ADJUST_RESULT ends this step with a broadcast, and
 * a false one keeps the page open with an error title that asks the user to start again.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPOnoffAdjustStartActivity extends BaseActivity{
	/**
	 * Read from the "handle" extra; stays 0 when the bundle is missing.
	 */
	private int mHandle;
	private Slave mSlave;
	private TextView mTvAjustTitle;
	private View mViewPositivePress;
	private View mViewNegativePress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_fdp_onoff_adjust_step1);
		setTitle(getString(R.string.rf_wukong_onoff_check));
	}
	
	private void getExtraData(){
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			mHandle = extra.getInt("handle", 0);
		}else{
			Log.Activity.e("error param! extra bundle is null!");
		}
	}
	
	private boolean initOrRefreshSlave() {
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		return (mSlave != null);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mTvAjustTitle = (TextView)findViewById(R.id.tv_start_adjust_title);
		mViewPositivePress = findViewById(R.id.lil_positive_container);
		mViewNegativePress = findViewById(R.id.lil_negative_container);
		
		// Both containers get the same pressed and normal background built from the two white
		// shades.
		mViewPositivePress.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, getResources().getColor(R.color.white_40), getResources().getColor(R.color.white_10)));
		mViewNegativePress.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, getResources().getColor(R.color.white_40), getResources().getColor(R.color.white_10)));
		
		setSubViewOnClickListener(mViewPositivePress);
		setSubViewOnClickListener(mViewNegativePress);
		
		// Opens with the normal prompt; the error prompt appears only after a failed result.
		showPageStatus(false);
	}
	
	private void showPageStatus(boolean isError){
		if(isError){
			mTvAjustTitle.setText(R.string.rf_wukong_adjust_error_restart);
		}else{
			mTvAjustTitle.setText(R.string.rf_wukong_adjust_choose_onoff);
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// The positive container sends onoff = true and the negative one sends false.
		if(id == R.id.lil_positive_container){
			sendOnoffstatusAndToNextPage(true);
		}else if(id == R.id.lil_negative_container){
			sendOnoffstatusAndToNextPage(false);
		}
	}
	
	private void sendOnoffstatusAndToNextPage(boolean onoff){
		int ret = RfWukongStat.uploadAirconCurrentStatus(mHandle, onoff);
		// A non-zero return keeps the user on this page with the error shown.
		if(ret == 0){
			UIHelper.showRFWukongNextAdjustActivity(this, mHandle);
		}else{
			CLib.showRSErro(this, ret);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are read; any other result code leaves the title unchanged.
		if(resultCode == RESULT_OK){
			boolean adjustResult = data.getBooleanExtra(FDPOnoffAdjustNextStepActivity.SF_ONOFF_ADJUST_RESULT, false);
			if(adjustResult){
				if(!isFinishing()){
					// On success, sends "com.galmevo.rf.wukong.adjust" with the result set to true,
					// then closes this step.
					Intent intent = new Intent("com.galmevo.rf.wukong.adjust");
					intent.putExtra(FDPOnoffAdjustNextStepActivity.SF_ONOFF_ADJUST_RESULT, true);
					sendBroadcast(intent);
					finish();
				}
			}else{
				// The user stays here and can pick a state again to retry.
				showPageStatus(true);
			}
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch(event){
		case 4:
			initOrRefreshSlave();
			checkStatus(event, obj_handle, mSlave);
			break;
		default :
			break;
		}
	}

}
