/*
 * Drives an automatic orientation adjustment through four UI states kept in mUiStatus: guide,
 * adjusting, failed and timed out. The single button starts RfWukongStat.codeDirAutoAdjust from
 * the guide state and, from failed or timed out, returns to the guide. While adjusting, a runnable
 * polls CLib.RfWukongStatusQuery once a second, and switchPageStatus is where that polling starts
 * and stops. Results come in through CallbackHandler event 68, and wkairCheckEventCome maps each
 * one to a new state or, on success, to a broadcast and finish.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPOrientationActivity extends BaseActivity {
	private Slave mSlave;
	private int mHandle;

	/**
	 * Set by initOrRefreshSlave; whether it is present decides if onCreate shows the page at all.
	 */
	private RfWukongStat rfWukongStat;

	private TextView mTvStatus;
	private ImageView mIvGuideIc, mIvCenter, mIvCenterAnim;
	private Button mBtnClick;

	private final int ALPHA_ANIM_DURATION = 1000;

	/**
	 * mUiStatus holds one of these four states, and it decides what the button and both back paths
	 * do.
	 */
	private final int UI_STATUE_GUIDE_ADJUST = 1;
	private final int UI_STATUE_AUTO_ADJUST = 2;
	private final int UI_STATUE_FAILED = 3;
	private final int UI_STATUE_OUT_TIME = 4;

	private final int ADJUST_TOP = 1;
	private final int ADJUST_RIGHT = 2;
	private final int ADJUST_BOTTOM = 3;
	private final int ADJUST_LEFT = 4;

	private int mUiStatus = UI_STATUE_GUIDE_ADJUST;
	private int mCurAjustOrientation = ADJUST_TOP;

	private Handler mPostHandler = new Handler();
	private Runnable mQueryRunable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// Without a stat object the activity finishes without setting a layout and shows the
		// offline alert.
		if (!initOrRefreshSlave()) {
			finish();
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		} else {
			setContentView(R.layout.activity_fdp_orientation);
			setTitle(getString(R.string.rf_wukong_adjust_orientation));
		}
	}

	private void getExtraData() {
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			mHandle = extra.getInt("handle", 0);
		}
	}

	private void startQuery() {
		// Built once and reused; a later call first removes any pending copy so only one poll
		// chain runs.
		if (mQueryRunable == null) {
			mQueryRunable = new Runnable() {

				@Override
				public void run() {
					CLib.RfWukongStatusQuery(mHandle);
					// Reschedules itself every 1000 ms until stopQuery removes it.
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

	private boolean initOrRefreshSlave() {
		// Looks up the slave and, when it resolves, its stat object; the return value tells
		// whether rfWukongStat is non-null.
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (mSlave != null) {
			rfWukongStat = RfWukongStat.getRFWukongStat(mSlave);
		}
		return (rfWukongStat != null);
	}

	private void switchPageStatus(int status) {
		// Stored even for an unknown value, which changes no view but still stops polling.
		mUiStatus = status;
		switch (status) {
		case UI_STATUE_GUIDE_ADJUST:
			showGuideStatus();
			break;
		case UI_STATUE_AUTO_ADJUST:
			showAdjustingStatus();
			break;
		case UI_STATUE_FAILED:
			showFailedStatus();
			break;
		case UI_STATUE_OUT_TIME:
			showOutTimeStatus();
			break;
		default:
			break;
		}
		// Polling runs only in the adjusting state; every other switch cancels it.
		if (status == UI_STATUE_AUTO_ADJUST)
			startQuery();
		else
			stopQuery();
	}

	private void showGuideStatus() {
		mTvStatus.setText(R.string.rf_wukong_orient_guide);
		mBtnClick.setText(R.string.rf_wukong_autu_adjust);
		mBtnClick.setVisibility(View.VISIBLE);
		mIvGuideIc.setVisibility(View.VISIBLE);
		mIvCenter.setVisibility(View.GONE);
		setAnimViewVisible(false);
	}

	private void showAdjustingStatus() {
		mTvStatus.setText(R.string.rf_wukong_adjust_orient_ing);
		mBtnClick.setVisibility(View.GONE);
		mIvGuideIc.setVisibility(View.GONE);
		mIvCenter.setVisibility(View.VISIBLE);

		// The adjusting state shows the plain orientation icon with the blinking overlay over it.
		mIvCenter.setImageResource(R.drawable.rf_wukong_orien_ic);
		setAnimViewVisible(true);
	}

	private void showFailedStatus() {
		mTvStatus.setText(R.string.rf_wukong_adjust_failed);
		mBtnClick.setVisibility(View.VISIBLE);
		mIvGuideIc.setVisibility(View.GONE);
		// The failed and timed-out states share one layout and differ only in text and icon; the
		// button stays visible to return to the guide.
		mIvCenter.setImageResource(R.drawable.rf_wukong_orien_failed);
		mIvCenter.setVisibility(View.VISIBLE);
		setAnimViewVisible(false);
	}

	private void showOutTimeStatus() {
		mTvStatus.setText(R.string.rf_wukong_adjust_out_time);
		mBtnClick.setVisibility(View.VISIBLE);
		mIvGuideIc.setVisibility(View.GONE);
		mIvCenter.setImageResource(R.drawable.rf_wukong_orien_out_time);
		mIvCenter.setVisibility(View.VISIBLE);
		setAnimViewVisible(false);
	}

	private void setAnimViewVisible(final boolean visiable) {
		setPageAnimElemStatus(visiable);
		// The animation changes at once, but the visibility change is posted to the view's queue
		// and runs on a later pass of the main loop.
		mIvCenterAnim.post(new Runnable() {

			@Override
			public void run() {
				if (visiable)
					mIvCenterAnim.setVisibility(View.VISIBLE);
				else
					mIvCenterAnim.setVisibility(View.INVISIBLE);
			}

		});
	}

	private void setPageAnimElemStatus(boolean start) {
		if (start) {
			mIvCenterAnim.startAnimation(buildAlphaAnim());
		} else {
			// Cancels and resets any running animation, then detaches it so it does not start
			// again.
			Animation anim = mIvCenterAnim.getAnimation();
			if (anim != null) {
				anim.cancel();
				anim.reset();
			}
			mIvCenterAnim.setAnimation(null);
		}
	}

	private Animation buildAnimation(int orient) {
		int degree = 0;
		switch (orient) {
		case ADJUST_TOP:
			degree = 0;
			break;
		case ADJUST_RIGHT:
			degree = 90;
			break;
		case ADJUST_BOTTOM:
			degree = 180;
			break;
		case ADJUST_LEFT:
			degree = 270;
			break;
		default:
			break;
		}
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(buildRotateAnim(0, degree));
		animationSet.addAnimation(buildAlphaAnim());
		return animationSet;
	}

	private Animation buildRotateAnim(int fromD, int toD) {
		RotateAnimation rAnimation = new RotateAnimation(fromD, toD,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rAnimation.setDuration(1);
		rAnimation.setRepeatMode(0);
		rAnimation.setFillAfter(true);
		return rAnimation;
	}

	private Animation buildAlphaAnim() {
		// Fades from opaque to transparent over 1000 ms and reverses without end, so one full
		// blink lasts 2000 ms.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
		alphaAnimation.setDuration(ALPHA_ANIM_DURATION);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		return alphaAnimation;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mTvStatus = (TextView) findViewById(R.id.tv_rf_wukong_status);
		mIvGuideIc = (ImageView) findViewById(R.id.imgv_rf_wukong_orien_guide);
		mIvCenter = (ImageView) findViewById(R.id.imgv_rf_wukong_sign);
		mIvCenterAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_sign_anim);
		mBtnClick = (Button) findViewById(R.id.btn_rf_wukong_click);
		// Pressed and normal background built from the two white shades, as on the on/off start
		// page.
		mBtnClick.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(
				0, 0, getResources().getColor(R.color.white_40),
				getResources().getColor(R.color.white_10)));
		setSubViewOnClickListener(mBtnClick);
		// Opening in the guide state also makes sure no polling is scheduled.
		switchPageStatus(UI_STATUE_GUIDE_ADJUST);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.btn_rf_wukong_click) {
			// Only the guide state starts a device adjustment; from the failed or timed-out state
			// the button just returns to the guide.
			if (mUiStatus == UI_STATUE_GUIDE_ADJUST) {
				int ret = RfWukongStat.codeDirAutoAdjust(mHandle);
				// A non-zero return keeps the guide state and shows the error code.
				if (ret == 0) {
					switchPageStatus(UI_STATUE_AUTO_ADJUST);
				} else {
					CLib.showRSErro(this, ret);
				}
			} else {
				switchPageStatus(UI_STATUE_GUIDE_ADJUST);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initOrRefreshSlave();
		checkStatus(0, 0, mSlave);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-rescheduling poll so it does not outlive the activity.
		stopQuery();
	}

	@Override
	protected void onBackBtnClick() {
		// Back during adjusting returns to the guide and stops polling rather than leaving; no
		// device call is made here.
		if (mUiStatus == UI_STATUE_AUTO_ADJUST)
			switchPageStatus(UI_STATUE_GUIDE_ADJUST);
		else
			super.onBackBtnClick();
	}

	@Override
	public void onBackPressed() {
		if (mUiStatus == UI_STATUE_AUTO_ADJUST)
			switchPageStatus(UI_STATUE_GUIDE_ADJUST);
		else
			super.onBackPressed();
	}

	private boolean handleBackPage() {
		boolean result = true;
		if (mUiStatus == UI_STATUE_GUIDE_ADJUST) {
			result = false;
		} else {
			switchPageStatus(UI_STATUE_GUIDE_ADJUST);
		}
		return result;
	}

	private void wkairCheckEventCome(int status) {
		// 0: done, 1: timed out, 2: failed, 255: still adjusting
		if (status == 1) {
			switchPageStatus(UI_STATUE_OUT_TIME);
		} else if (status == 2) {
			switchPageStatus(UI_STATUE_FAILED);
		} else if (status == 0) {
			// On success, sends "com.galmevo.rf.wukong.orient" and finishes. The guard stops a
			// repeated event from doing this twice.
			if (!isFinishing()) {
				Intent intent = new Intent("com.galmevo.rf.wukong.orient");
				sendBroadcast(intent);
				finish();
			}
		} else if (status == 255) {
			Log.Activity.d("Rfwukong adjusting");
		} else {
			// Any status not listed above is shown as a failure.
			switchPageStatus(UI_STATUE_FAILED);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 4:
			initOrRefreshSlave();
			checkStatus(event, obj_handle, mSlave);
			break;
		case 68:
			// err_no carries the adjustment status that wkairCheckEventCome maps to a state.
			wkairCheckEventCome(err_no);
			break;
		default:
			break;
		}
	}
}
