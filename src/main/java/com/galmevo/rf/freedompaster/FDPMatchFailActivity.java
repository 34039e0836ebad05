/*
 * Shows why code matching failed and one or two suggested remedies, chosen from the errCode extra
 * sent by FDPMatchEncodeActivity. initData picks a reason text and a first remedy with an icon.
 * Only for code 4 does it also pick a second remedy with its own icon, then it fills the views
 * found in initSubView. The retry button reopens the matching screen with the same device handle
 * and closes this one; the back key and back button just close it.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 自由贴板--云匹配失败界面
 *
 */
public class FDPMatchFailActivity extends BaseActivity {

	private TextView mTxtReason = null;
	private TextView mTxtSolveOne = null;
	private TextView mTxtSolveTwo = null;
	private View mTxtLine = null;
	private Button mBtnRetry = null;
	private String mErrorTips = null;
	private String mSolveOne = null;
	private String mSolveTwo = null;
	private Drawable mDrawableOne = null;
	private Drawable mDrawableTwo = null;
	private String mDevName = null;
	private int mErrCodeType = 0;
	private int handle = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtras();
		setContentView(R.layout.activity_fdp_mactch_fail);
		initData();
		setTitle(getString(R.string.mactch_code));
	}

	private void getExtras() {
		Bundle savedInstanceState = getIntent().getExtras();
		if (savedInstanceState != null) {
			// Missing extras or keys leave errCode and handle at 0 and devName null; errCode 0
			// falls to the default branch.
			mErrCodeType = savedInstanceState.getInt("errCode");
			handle = savedInstanceState.getInt("handle");
			mDevName = savedInstanceState.getString("devName");
		}
	}
	
	private void initData() {
		// Cleared first so any branch that sets no second remedy leaves the second row hidden.
		mSolveOne = null;
		mSolveTwo = null;
		mDrawableOne = null;
		mDrawableTwo = null;
		switch (mErrCodeType) {
		case 1:
			mErrorTips = getString(R.string.dev_not_connect_server);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;
		case 2:	
			mErrorTips = getString(R.string.process_matching);
			mSolveOne = getString(R.string.solve_retry_later);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
			break;
		case 3:	
			mErrorTips = getString(R.string.dev_err_waiting_dev_timeout);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;
		case 4:	
			mErrorTips = getString(R.string.wait_ir_timeout);
			// Inserts the device name into the remedy text; the encode screen passes the
			// rf_wukong_name string.
			mSolveOne = String.format(getString(R.string.solve_check_remoter_duizhun), mDevName);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_duizhun);
			mSolveTwo = getString(R.string.solve_check_remoter_power);
			mDrawableTwo = getResources().getDrawable(R.drawable.ic_match_fail_power);
			break;
		case 5:		
			mErrorTips = getString(R.string.dev_err_trans_ir_fail);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;
		case 6:		
			mErrorTips = getString(R.string.dev_err_phone_net);
			mSolveOne = getString(R.string.solve_check_phone);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_signal);
			break;
		case 7:		
			mErrorTips = getString(R.string.wait_server_code_timeout);
			mSolveOne = getString(R.string.solve_retry_later);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
			break;
		case 8:		
			mErrorTips = getString(R.string.dev_err_ir_invalid);
			mSolveOne = getString(R.string.solve_retry_later);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
			break;
		case 9:		
			mErrorTips = getString(R.string.dev_err_dowload_fail);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;
		case 10:		
			mErrorTips = getString(R.string.dev_err_transform_to_device);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;

		default:
			// Unlisted codes, including 0, show the unknown-error text followed by the number,
			// plus the route-check remedy. For example, code 0 gives that text with 0 appended.
			mErrorTips = getString(R.string.dev_err_unknow) + mErrCodeType;
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;
		}
		mTxtReason.setText(mErrorTips);
		mTxtSolveOne.setText(mSolveOne);
		// setCompoundDrawables draws a drawable only within its bounds, so the bounds are first
		// set to its minimum size. The fourth argument places the icon below the text.
		mDrawableOne.setBounds(0, 0, mDrawableOne.getMinimumWidth(), mDrawableOne.getMinimumHeight());
		mTxtSolveOne.setCompoundDrawables(null, null, null, mDrawableOne);
		// Only code 4 sets a second remedy, so every other code hides the divider and the second
		// row. INVISIBLE keeps their space in the layout.
		if (TextUtils.isEmpty(mSolveTwo) && mDrawableTwo == null) {
			mTxtLine.setVisibility(View.INVISIBLE);
			mTxtSolveTwo.setVisibility(View.INVISIBLE);
		}else {
			mTxtLine.setVisibility(View.VISIBLE);
			mTxtSolveTwo.setVisibility(View.VISIBLE);
			mTxtSolveTwo.setText(mSolveTwo);
			mDrawableTwo.setBounds(0, 0, mDrawableTwo.getMinimumWidth(), mDrawableTwo.getMinimumHeight());
			mTxtSolveTwo.setCompoundDrawables(null, null, null, mDrawableTwo);
		}
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		mTxtReason = (TextView) subFindViewById(R.id.txt_match_fail_reason);
		mTxtSolveOne = (TextView) subFindViewById(R.id.txt_match_fail_solve_one);
		mTxtSolveTwo = (TextView) subFindViewById(R.id.txt_match_fail_solve_two);
		mTxtLine = subFindViewById(R.id.line_match_fail);
		mBtnRetry = (Button) subFindViewById(R.id.btn_match_fail_retry);
		// The retry button is the only view this class registers, so the click callback below
		// treats every click as a retry.
		setOnClickListner(mBtnRetry);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Starts a fresh matching screen for the same handle; its onResume sends the start command
		// again.
		Intent intent = new Intent(this, FDPMatchEncodeActivity.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key closes the screen and consumes the event; other keys go to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
		finish();
	}
}
