/*
 * Runs the second step of an on/off check: the page opens on a guide with a Next title button, and
 * pressing Next shows a reminder toast and, three seconds later, calls
 * RfWukongStat.checkAirconStepNext. On a zero return the page switches to its adjusting state,
 * which reveals an animation, polls CLib.RfWukongShockQuery once a second and arms a 120-second
 * timeout. The step ends when CallbackHandler gets event 70 or the timeout fires; adjustEventCome
 * then sets RESULT_OK with a boolean under SF_ONOFF_ADJUST_RESULT and finishes. All three
 * runnables share mPostHandler, and leaving the adjusting state or destroying the activity removes
 * them.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPOnoffAdjustNextStepActivity extends BaseActivity{
	
	private Slave mSlave;
	/**
	 * Read from the "handle" extra and left at 0 when the bundle is missing; it keys the slave
	 * lookup and every RfWukongStat and CLib call.
	 */
	private int mHandle;
	/**
	 * Key of the boolean result extra; FDPOnoffAdjustStartActivity reads it back through this same
	 * constant.
	 */
	public static final String SF_ONOFF_ADJUST_RESULT = "com.galmevo.rf.wukong.adjust_result";
	
	/**
	 * 120 * 1000 = 120000 ms, so an adjustment that reports nothing within two minutes ends as a
	 * failure through the timeout runnable.
	 */
	private final int TIME_OUT_SPACE = 120*1000;
	private TextView mTvAjustingTitle;
	private ImageView mImgvAdjustGuide;
	/**
	 * True while the adjusting UI is shown; both back paths use it to return to the guide instead
	 * of leaving.
	 */
	private boolean isAdjustingStatus = false;
	
	/**
	 * The stub is inflated on the first switch into the adjusting state; until then
	 * mRelAnimContainer and the two anim image views stay null.
	 */
	private ViewStub mVsAnimContainer;
	
	private RelativeLayout mRelAnimContainer;
	private ImageView mImgvAdjusting;
	private ImageView mImgvAdjustAnim;
	
	private Handler mPostHandler = new Handler();
	/**
	 * Non-null only during the three-second wait before checkAirconStepNext runs; while set, Next
	 * and both back paths do nothing.
	 */
	private Runnable mPostRunnable = null;
	private Runnable mWaitTimeoutRunnable = null;
	private Runnable mQueryRunable = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_fdp_onoff_adjust_step2);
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
	
	/**
	 * Looks the slave up again on each call so a refresh gets the current object; returns false
	 * when the handle no longer resolves.
	 */
	private boolean initOrRefreshSlave() {
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		return (mSlave != null);
	}
	
	private void setTitleNextStepClickEvent(boolean isAdd){
		if(isAdd){
			addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stops a double tap from queuing a second delayed step.
					if(mPostRunnable == null){
						postToNextStep();
					}
				}
			});
		}else{
			cleranTitleButton();
		}
	}
	
	private void postToNextStep(){
		mPostRunnable = new Runnable() {
			
			@Override
			public void run() {
				int ret = RfWukongStat.checkAirconStepNext(mHandle);
				if(ret == 0){
					switchPageStatus(true);
					startCheckTime();
				}else{
					CLib.showRSErro(getBaseContext(), ret);
				}
				// Cleared whether the call succeeded or not, which re-enables Next and back.
				mPostRunnable = null;
			}
		};
		AlertToast.showAlert(this, getString(R.string.rf_wukong_next_step_remind));
		// Example: tapping Next at t=0 shows the toast at once, and the device call runs at t=3000
		// ms on mPostHandler.
		mPostHandler.postDelayed(mPostRunnable, 3000);
	}
	
	private void startQuery() {
		// The polling runnable is built once and reused; a later call first removes any pending
		// copy so only one poll chain runs.
		if (mQueryRunable == null) {
			mQueryRunable = new Runnable() {

				@Override
				public void run() {
					CLib.RfWukongShockQuery(mHandle);
					// Reschedules itself, so queries repeat every 1000 ms until stopQuery removes
					// it.
					mPostHandler.postDelayed(this, 1000);
				}

			};
		} else {
			stopQuery();
		}
		mPostHandler.postDelayed(mQueryRunable, 1000);
	}
	
	private void stopQuery() {
		if (mQueryRunable != null)
			mPostHandler.removeCallbacks(mQueryRunable);
	}
	
	private void startCheckTime(){
		if(mWaitTimeoutRunnable == null){
			mWaitTimeoutRunnable = new Runnable() {
				
				@Override
				public void run() {
					// a timeout counts as a failed adjustment
					adjustEventCome(1);
				}
			};
		}else{
			// Removing the pending copy first makes the 120 s window count from the latest call.
			mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
		}
		mPostHandler.postDelayed(mWaitTimeoutRunnable, TIME_OUT_SPACE);
	}
	
	private void stopCheckTime(){
		if(mWaitTimeoutRunnable != null){
			mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
		}
	}
	
	private void adjustEventCome(int status){
		// Once finishing, a late timeout or a repeated event is ignored, so the result is set only
		// once.
		if(!isFinishing()){
			boolean isAdjustSuccess = false;
			
			// 0: success, 1: failed, 255: still adjusting
			if (status == 0){
				isAdjustSuccess = true;
			} else if (status == 1) {
				isAdjustSuccess = false;
			} else if (status == 255){
				Log.Activity.d("Rfwukong adjusting");
				return;
			}else {
				// Falls through with isAdjustSuccess still false, so an unknown status is returned
				// as a failure.
				Log.Activity.e("RfWukong onoff adjust status error, errn="+status);
			}
			
			Intent intent = new Intent();
			intent.putExtra(SF_ONOFF_ADJUST_RESULT, isAdjustSuccess);
			setResult(RESULT_OK , intent);
			
			finish();
		}
	}
	
	@Override
	protected void onBackBtnClick() {
		// While the delayed step is pending, back is swallowed; in the adjusting state it returns
		// to the guide instead of closing.
		if(mPostRunnable == null){
			if(isAdjustingStatus){
				switchPageStatus(false);	
				return;
			}
			super.onBackBtnClick();		
		}
	}
	
	@Override
	public void onBackPressed() {
		if(mPostRunnable == null){
			if(isAdjustingStatus){
				switchPageStatus(false);	
				return;
			}
			super.onBackPressed();		
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mTvAjustingTitle = (TextView)findViewById(R.id.txtv_rf_wukong_ajusting_title);
		mImgvAdjustGuide = (ImageView)findViewById(R.id.imgv_rf_wukong_adjust_guide);
		mVsAnimContainer = (ViewStub)findViewById(R.id.vs_rf_wukong_adjusting_container);
		// Starts in the guide state, which also adds the Next title button.
		switchPageStatus(false);
	}
	
	private void initAnimView(){
		mRelAnimContainer = (RelativeLayout)findViewById(R.id.rel_rf_wukong_adjust_container);
		mImgvAdjusting = (ImageView)findViewById(R.id.imgv_rf_wukong_adjusting);
		mImgvAdjustAnim = (ImageView)findViewById(R.id.imgv_rf_wukong_adjusting_anim);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Before the stub is first inflated the container is null, so this only logs and returns.
		startAjustingAnim(true);
		initOrRefreshSlave();
		checkStatus(0, 0, mSlave);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		startAjustingAnim(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every pending runnable so none runs against a destroyed activity.
		if(mPostRunnable != null){
			mPostHandler.removeCallbacks(mPostRunnable);
		}
		stopCheckTime();
		stopQuery();
	}
	
	private void switchPageStatus(boolean isAdjusting){
		isAdjustingStatus = isAdjusting;
		if(isAdjusting){
			mImgvAdjustGuide.setVisibility(View.GONE);
			// Making a ViewStub visible inflates it the first time, which is why initAnimView must
			// come after this line.
			mVsAnimContainer.setVisibility(View.VISIBLE);
			mTvAjustingTitle.setText(R.string.rf_wukong_adjusting);
			initAnimView();
			startAjustingAnim(true);
			startQuery();
		}else{
			// Cancels the timeout and polling so a late timer cannot finish the activity from the
			// guide.
			stopCheckTime();
			stopQuery();
			mImgvAdjustGuide.setVisibility(View.VISIBLE);
			mTvAjustingTitle.setText(R.string.rf_wukong_adjust_press_onoff);
			// Null means the stub was never inflated, so there is nothing to hide or stop.
			if(mRelAnimContainer != null){
				mRelAnimContainer.setVisibility(View.GONE);
				startAjustingAnim(false);
			}
		}
		// The Next button exists only in the guide state.
		setTitleNextStepClickEvent(isAdjusting ? false : true);
	}
	
	private void startAjustingAnim(boolean start){
		if(mRelAnimContainer == null){
			Log.Activity.e("anim container view stub isnot visible!");
			return; 
		}
		// The cast assumes the anim image holds an AnimationDrawable.
		AnimationDrawable animDrawalbe = (AnimationDrawable)mImgvAdjustAnim.getDrawable();
		if(animDrawalbe == null){
			Log.Activity.e("anim drawable is null!");
			return;
		}
		if(start){
			animDrawalbe.start();
		}else{
			animDrawalbe.stop();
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
		case 70:
			// err_no carries the adjust status that adjustEventCome maps to a result.
			adjustEventCome(err_no);
			break;
		default :
			break;
		}
	}
	

}
