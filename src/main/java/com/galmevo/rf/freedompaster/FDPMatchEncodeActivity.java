/*
 * Drives the app side of the device's code-matching flow. Each time the screen resumes, it starts
 * matching through CLib, then reacts to events delivered to CallbackHandler by swapping the status
 * area between a spinner, a GIF, a cloud panel and fragments. Most stage changes are delayed so
 * each stage stays visible at least DELAY_MATCH_TIME after preMatchTime, and count spaces out
 * stages that arrive while earlier ones are still pending. The flow ends by opening the
 * orientation-adjust screen on success or FDPMatchFailActivity on failure. stopMatch, run on
 * pause, sends the stop command and drops any pending stage changes.
 */
package com.galmevo.rf.freedompaster;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongPair;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CloudMatchPanel;
import com.ixnezo.view.CustomRotateLoadingView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 自由贴板--匹配编码类型
 */
public class FDPMatchEncodeActivity extends BaseActivity {

	private TextView mTxtMatchTitileTips = null;
	private LinearLayout mLLStatus = null;
	/**
	 * Minimum time in ms a stage stays visible before a delayed stage replaces it, and also the
	 * gap between stacked pending stages.
	 */
	private static final int DELAY_MATCH_TIME = 2000;
	/**
	 * Time the current stage was shown. startMatch and every stage method except
	 * gotoPressRemoteCtrl reset it, and CallbackHandler reads it to compute the remaining delay.
	 */
	private long preMatchTime = 0L;
	private TextView mTvMatchStatus;
	/**
	 * Number of delayed stage runnables posted but not yet run. Each posting raises it before
	 * scheduling, and each runnable lowers it when it runs.
	 */
	private int count = 0;
	private int mDevHandle = 0;
	private DevInfo devInfo = null;
	/**
	 * True when no match is running on the device side, so stopMatch skips the stop command.
	 * startMatch clears it; cloud-match success and stopMatch set it.
	 */
	private boolean isMatchSucc = true;
	private RfWukongPair rfWukongPair = null;
	/**
	 * Created with the activity on the main thread, so posted stage runnables run on the main
	 * looper; stopMatch empties it.
	 */
	private Handler mDelayHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_fdp_match_encode);
		setTitleVisibility(true);
		setTitle(R.string.match_encode_type);
	}
	
	private void getExtraData() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// Without extras or without this key, the handle stays 0.
			mDevHandle = mBundle.getInt("handle");
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mTxtMatchTitileTips = (TextView) subFindViewById(R.id.fdp_match_encode);
		mLLStatus = (LinearLayout) subFindViewById(R.id.fdp_ll_state);
		mTvMatchStatus = (TextView) findViewById(R.id.fdp_match_status);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Matching restarts from scratch each time the screen comes back, because onPause stops
		// it.
		startMatch();
	}

	private void startMatch() {
		CustomRotateLoadingView rotateLoadingView = new CustomRotateLoadingView(this);
		mLLStatus.removeAllViews();
		mLLStatus.addView(rotateLoadingView);
		mTxtMatchTitileTips.setText(getString(R.string.conect_device));
		// command 5: start matching
		int ret = CLib.ClRfAirIrCtrl(mDevHandle, (byte)5, (byte)0);
		// Reset after the start command so the new run begins with no pending stages and with the
		// delay clock at the current time.
		isMatchSucc = false;
		count = 0;
		preMatchTime = System.currentTimeMillis();
		mTvMatchStatus.setText("");
		Log.Activity.d("开始启动匹配："+ret);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopMatch();
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
		long delayTime = System.currentTimeMillis() - preMatchTime;
		// Remaining part of the 2 s minimum. A stage shown 500 ms ago gives 1500 ms; one shown
		// 3000 ms ago gives 1 ms, so an overdue stage changes almost at once.
		delayTime = delayTime > DELAY_MATCH_TIME ? 1 : (DELAY_MATCH_TIME - delayTime);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			checkStatus(event, obj_handle, devInfo);
			break;
			
		case 1209:		 //进入遥控器手机操作
			mDelayHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mTvMatchStatus.setText("");
					gotoPressRemoteCtrl();
					Log.Activity.d("开始进入遥控器操作.....");
				}
			}, delayTime);
			break;
			
		case 1210:		//启动云匹配
			count += 1;
			mDelayHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					gotoCloudMatch();
					count -= 1;
					Log.Activity.d("开始进入云匹配操作.....");
				}
			}, (count-1)*DELAY_MATCH_TIME + delayTime);
			break;
			
		case 1211:
		case 1212:
			Log.Activity.d("匹配操作状态变化或停止匹配成功：" + event);
			break;
			
		case 1213:		//云匹配成功
			count += 1;
			mDelayHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.Activity.d("云匹配成功.....");
					// Set before finish so the onPause that follows does not send the stop command
					// for a completed match.
					isMatchSucc = true;
					count -= 1;
				    AlertToast.showAlert(FDPMatchEncodeActivity.this, getString(R.string.match_success_title));
				    UIHelper.showRFWukongOrientAdjustActivity(FDPMatchEncodeActivity.this, mDevHandle);
				    finish();
				}	
			}, (count-1)*DELAY_MATCH_TIME + delayTime);
			break;
			
		case 1257:
		case 1258:
		case 1259:		//匹配失败
			// Runs at once, not delayed; gotoMatchFail stops matching, which also discards any
			// pending stage runnables.
			gotoMatchFail();
			break;
			
		case 1287:		//开始从服务器下载编码
			count += 1;
			mDelayHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startDownloadCode();
					count -= 1;
					Log.Activity.d("开始从服务器下载编码.....");
				}
			}, (count-1)*DELAY_MATCH_TIME + delayTime);
			break;
			
		case 1288:		 //开始通知设备学习编码成功
			count += 1;
			mDelayHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startNotifyDev();
					count -= 1;
					Log.Activity.d("开始通知设备学习编码成功.....");
				}
			}, (count-1)*DELAY_MATCH_TIME + delayTime);
			break;
			
		case 1290:		//收到遥控器按下编码
			// Shown at once, not delayed. It restarts the stage clock, so the next delayed stage
			// waits the full 2 s from here.
			gotoRecvIRCode();
			Log.Activity.d("收到遥控器按下编码.....");
			break;
			
		case 1298:
			// Shows a toast only; the screen stays on its current stage.
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;

		default:
			break;
		}
	}
	
	private void gotoMatchFail() {
		// Stops first so the device is told to end matching and no queued stage runs after this
		// screen is replaced.
		stopMatch();
		int errCode = 0;
		// A null pair status leaves errCode at 0. FDPMatchFailActivity shows code 0 through its
		// unknown-error branch.
		rfWukongPair = CLib.ClRfAirGetPairStat(mDevHandle);
		if (rfWukongPair != null) {
			errCode = rfWukongPair.error;
		}
		//进入匹配失败界面
		Intent intent = new Intent(this, FDPMatchFailActivity.class);
		intent.putExtra("handle", mDevHandle);
		intent.putExtra("errCode", errCode);
		intent.putExtra("devName", getString(R.string.rf_wukong_name));
		startActivity(intent);
		// Finishing triggers onPause, where stopMatch finds isMatchSucc already true and sends
		// nothing again.
		finish();
	}
	private void gotoRecvIRCode() {
		mTxtMatchTitileTips.setText(getString(R.string.cloud_match_recv_ir));
		mLLStatus.removeAllViews();
		mTvMatchStatus.setText("");
		getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, new UploadCodeFragment()).commit();
		preMatchTime = System.currentTimeMillis();
	}
	
	private void gotoPressRemoteCtrl() {
		GifMovieView mGifMovieView = new GifMovieView(this);
		mLLStatus.removeAllViews();
		mGifMovieView.setMovieResource(R.drawable.ic_match_start);
		mGifMovieView.startAnimation(new AlphaAnimation(0.5f, 1.0f));
		mLLStatus.addView(mGifMovieView);
		mTxtMatchTitileTips.setText(getString(R.string.cloud_match_point));
	}
	
	private void gotoCloudMatch() {
		mTxtMatchTitileTips.setText("");
		mTvMatchStatus.setText(R.string.match_clouding);
		CloudMatchPanel mCloudMatchPanel = new CloudMatchPanel(this);
		int paddingPx = MyUtils.dip2px(this, 20.0f);
		// The panel fills the status area inset by 20 dp margins on every side, plus 20 dp of
		// inner padding.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 
		params.leftMargin = paddingPx;
		params.rightMargin = paddingPx;
		params.topMargin = paddingPx;
		params.bottomMargin = paddingPx;
		mCloudMatchPanel.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		mCloudMatchPanel.startAnimation(new AlphaAnimation(0.5f, 1.0f));
		mLLStatus.removeAllViews();
		mLLStatus.addView(mCloudMatchPanel, params);
		preMatchTime = System.currentTimeMillis();
	}
	
	private void startDownloadCode() {
		mLLStatus.removeAllViews();
		mTvMatchStatus.setText(R.string.download_code_lib);
		getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, new DownloadCodeFragment()).commit();
		preMatchTime = System.currentTimeMillis();
	}
	
	private void startNotifyDev() {
		mLLStatus.removeAllViews();
		mTvMatchStatus.setText(R.string.notify_dev);
		getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, new NotifyDevFragment()).commit();
		preMatchTime = System.currentTimeMillis();
	}
	
	/**
	 * May run twice on one exit, from gotoMatchFail and then from onPause. Only the first call
	 * while a match is active sends the stop command.
	 */
	private void stopMatch() {
		if (!isMatchSucc) {
			// command 6: stop matching
			CLib.ClRfAirIrCtrl(mDevHandle, (byte)6, (byte)0);
			Log.Activity.d("发送停止匹配命令.....");
		}
		// Drops every pending stage runnable so none fires after pause or failure. Their count
		// decrements never happen, and startMatch resets count to 0 before the next run.
		mDelayHandler.removeCallbacksAndMessages(null);
		isMatchSucc = true;
	}
	
	private void showMatchFailDialog(String msg) {
		final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(this);
		Resources res = getResources();
		customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
		customSlidDialog.setMsg(msg);
		customSlidDialog.setMsgSize(20.0f);
		customSlidDialog.setTitle(getString(R.string.title_match_fail));
		customSlidDialog.setTitleLineColor(res.getColor(R.color.grayer));
		customSlidDialog.setMsgColor(Color.BLACK);
		customSlidDialog.setCancelable(false);
		customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));
		customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
		customSlidDialog.setPositiveButton(res.getString(R.string.retry_match), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customSlidDialog.dismiss();
				startMatch();
			}
		});
		customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
		customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customSlidDialog.dismiss();
				FDPMatchEncodeActivity.this.finish();
			}
		});
		customSlidDialog.show();
	}
	
	/**
	 * Maps the pair-status error code to message text; a null pair counts as code 0, which yields
	 * the success title. Codes 1 to 10 each have their own string. Any other code, for example 12,
	 * gives the unknown-error text with 12 appended.
	 */
	public static String showMatchErrorMsg(Context activity, RfWukongPair rfWukongPair) {
		int errCode = 0;
		if (rfWukongPair != null) {
			errCode = rfWukongPair.error;
		}
		String msg = "";
		switch (errCode) {
		case 0:
			msg = activity.getString(R.string.match_success_title);
			break;
		case 1:
			msg = activity.getString(R.string.dev_not_connect_server);
			break;
		case 2:
			msg = activity.getString(R.string.process_matching);
			break;
		case 3:
			msg = activity.getString(R.string.dev_err_waiting_dev_timeout);
			break;
		case 4:
			msg = activity.getString(R.string.wait_ir_timeout);
			break;
		case 5:
			msg = activity.getString(R.string.dev_err_trans_ir_fail);
			break;
		case 6:
			msg = activity.getString(R.string.dev_net_err);
			break;
		case 7:
			msg = activity.getString(R.string.wait_server_code_timeout);
			break;
		case 8:
			msg = activity.getString(R.string.dev_err_ir_invalid);
			break;
		case 9:
			msg = activity.getString(R.string.dev_err_dowload_fail);
			break;
		case 10:
			msg = activity.getString(R.string.dev_err_transform_to_device);
			break;

		default:
			msg = activity.getString(R.string.dev_err_unknow) + errCode;
			break;
		}
		return msg;
	}
}
