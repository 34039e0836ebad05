/*
 * Shows a device's sharing screen: its icon and name, a QR code for a freshly requested share
 * code, and how many phones it has been shared with. CLib requests are answered through
 * CallbackHandler: event 1282 reloads the device and encodes requested_share_code into a bitmap on
 * a worker thread, and event 4 updates the invited count. Two Timers run off the UI thread and
 * reach the views only through mHandler: one polls the share list every REFRESH_GAP seconds while
 * resumed, the other counts down the lockout after a manual QR refresh. mBitmapLock guards mIcon,
 * mScanImg and mDestroyed, which the encoder thread, the refresh click and onDestroy all touch.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShareRecord;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.Zxing.encoding.EncodeHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ScanInviteFamilyActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mIvDevIcon, mIvQrCode, mIvMore;
	private TextView mTvDevName, mTvInvited, mTvRefreshQr, mTvTip;
	private ProgressBar mPbLoading;
	private LinearLayout mLlInvited;
	private int mHandle, mInviteCount = 0;
	private DevInfo mDev;
	private AirPlug mPlug;
	private Bitmap mIcon, mScanImg;
	private final Object mBitmapLock = new Object();
	private boolean mDestroyed = false;
	private Timer mInvitedTimer, mQrTimer;
	/**
	 * Seconds left until the next share-list poll. From 5 it reaches 0 on the fifth one-second
	 * tick, is reset to REFRESH_GAP and polls, so polls come every 5 seconds after the first one
	 * in onResume.
	 */
	private int mInvitedRefreshCount = 5;
	/**
	 * Seconds left before the refresh button is enabled again; a non-zero value on resume means a
	 * countdown was interrupted by onPause.
	 */
	private int mTimeCount;
	private static final int REFRESH_GAP = 5;
	private static final int MSG_SHOW_QR = 1;
	private static final int MSG_ENABLE_REFRESH = 2;
	private static final int MSG_UPDATE_TIME = 3;
	
	/**
	 * Created during field initialisation on the main thread, so its messages run there; timer and
	 * encoder threads post here instead of touching views directly.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_QR:
				if(mScanImg != null){
					mIvQrCode.setImageBitmap(mScanImg);
				}
				break;
				
			case MSG_ENABLE_REFRESH:
				mTvRefreshQr.setText(R.string.scan_invite_refresh);
				mTvRefreshQr.setEnabled(true);
				// The countdown has ended, so its timer is cancelled and cleared, letting
				// startQrTimer create a new one next time.
				if(mQrTimer != null){
					mQrTimer.cancel();
					mQrTimer = null;
				}
				break;
				
			case MSG_UPDATE_TIME:
				String format = getString(R.string.scan_invite_disable_refresh_tip);
				mTvRefreshQr.setText(String.format(format, msg.arg1));
				break;

			default:
				break;
			}
			
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_invite_family);
		initView();
		initData();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Polls at once so the count does not wait for the first timer cycle.
		requestInvited();
		
		if(mInvitedTimer == null){
			mInvitedTimer = new Timer();
			mInvitedTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mInvitedRefreshCount--;
					if(mInvitedRefreshCount == 0){
						mInvitedRefreshCount = REFRESH_GAP;
						requestInvited();
					}
				}
			}, 1000, 1000);
		}
		// Resumes the countdown from where onPause stopped it, without resetting mTimeCount.
		if(mTimeCount > 0){
			startQrTimer();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both timers are dropped so nothing refreshes while the screen is hidden. onResume
		// recreates the invite timer, and the refresh countdown if it was still running.
		if(mInvitedTimer != null){
			mInvitedTimer.cancel();
			mInvitedTimer = null;
		}
		if(mQrTimer != null){
			mQrTimer.cancel();
			mQrTimer = null;
		}
	}
	
	private void initView(){
		setTitle(getString(R.string.scan_invite_title_invite));
		mIvDevIcon = (ImageView) findViewById(R.id.iv_invite_family_dev_icon);
		mTvDevName = (TextView) findViewById(R.id.tv_invite_family_dev_name);
		mTvInvited = (TextView) findViewById(R.id.tv_invite_family_count);
		mIvQrCode = (ImageView) findViewById(R.id.iv_invite_family_qr_code);
		mTvRefreshQr = (TextView) findViewById(R.id.tv_invite_family_invalide);
		mIvMore = (ImageView) findViewById(R.id.iv_invite_family_more);
		mLlInvited = (LinearLayout) findViewById(R.id.ll_invite_family_invited);
		mPbLoading = (ProgressBar) findViewById(R.id.pb_invite_family_loading);
		mTvTip = (TextView) findViewById(R.id.tv_invite_family_tip);
		
		// Kept hidden until refreshQr shows them and hides the progress bar once a share code has
		// arrived.
		mIvQrCode.setVisibility(View.INVISIBLE);
		mTvTip.setVisibility(View.INVISIBLE);
		mTvRefreshQr.setVisibility(View.INVISIBLE);
		mLlInvited.setOnClickListener(this);
		mTvRefreshQr.setOnClickListener(this);
		mIvMore.setColorFilter(getResources().getColor(R.color.foreground));
	}
	
	private void initData(){
		// The default is the current mHandle, which is 0 on a new instance.
		mHandle = getIntent().getIntExtra("handle", mHandle);
		refreshData();
		// With no device found, the icon and name keep their layout defaults.
		if(mDev != null){
			int icon = ShareData.getDevTypeCallback().getDevIcon(mDev);
			// An icon id of 0 falls back to the unknown-device drawable.
			if(icon != 0){
				mIvDevIcon.setImageResource(icon);
			} else {
				mIvDevIcon.setImageResource(R.drawable.device_unknown);
			}
			
			SpannableStringBuilder sb = null;
			WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(mDev);
			if(wudev != null){
				sb = wudev.getDevListItemTitle(getBaseContext(), mDev, UserManager.sharedUserManager().findUserByHandle(mHandle));
			}
			// sb stays null when no type class matches the device.
			mTvDevName.setText(sb);
		}
		reqeustQr();
	}
	
	private void refreshInvited(){
		// If no plug is known, the previous count is kept.
		if(mPlug != null){
			mInviteCount = mPlug.share_info.record_num;
		}
		
		// The text shows one less than record_num: 3 records display 2, and a single record leaves
		// the text unchanged.
		if(mInviteCount > 0){
			String format = getResources().getString(R.string.scan_invite_count_formatter);
			mTvInvited.setText(String.format(format, mInviteCount - 1));
		}
	}
	
	private void reqeustQr(){
		CLib.ClReqShareCode(mHandle);
	}
	
	private void requestInvited(){
		CLib.ClRefreshShareList(mHandle);
	}

	@Override
	public void onClick(View v) {
		// The list opens only with more than one record, matching the count shown above, and only
		// records with a non-zero phone_index are passed on.
		if(v == mLlInvited && mInviteCount > 1){
			ArrayList<ShareRecord> sahredData = new ArrayList<ShareRecord>();
			for(ShareRecord r : mPlug.share_info.records){
				if(r.phone_index != 0){
					sahredData.add(r);
				}
			}
			
			Intent iInvited = new Intent(this, ScanInviteListActivity.class);
			iInvited.putExtra("handle", mHandle);
			iInvited.putExtra("ShareRecords", sahredData);
			startActivity(iInvited);
			
		} else if(v == mTvRefreshQr){
			// Locked so the encoder thread cannot assign mScanImg while it is recycled; the view
			// is cleared first so it never draws a recycled bitmap.
			synchronized (mBitmapLock) {
				if(mScanImg != null){
					mIvQrCode.setImageBitmap(null);
					mScanImg.recycle();
					mScanImg = null;
				}
			}
			reqeustQr();
			mTvRefreshQr.setEnabled(false);
			// With 5 and a timer that fires at once and then every second, the label shows 4, 3,
			// 2, 1 and the button is enabled on the fifth tick, about 4 seconds later.
			mTimeCount = REFRESH_GAP;
			
			startQrTimer();
		}
	};
	
	private void startQrTimer(){
		// Does nothing if a countdown timer is already running.
		if(mQrTimer == null){
			mQrTimer = new Timer();
			mQrTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mTimeCount--;
					if(mTimeCount == 0){
						mHandler.sendEmptyMessage(MSG_ENABLE_REFRESH);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_UPDATE_TIME;
						msg.arg1 = mTimeCount;
						mHandler.sendMessage(msg);
					}
				}
			}, 0, 1000);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		synchronized (mBitmapLock) {
			// Set under the lock so an encoder thread that starts later returns without creating a
			// new bitmap after the recycle below.
			mDestroyed = true;
			if(mIcon != null){
				mIcon.recycle();
				mIcon = null;
			}
			
			if(mScanImg != null){
				mScanImg.recycle();
				mScanImg = null;
			}
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		
		switch (event) {
		case 4:
			refreshData();
			refreshInvited();
			break;
		case 1282:
			refreshData();
			refreshQr();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Phone users look the device up by handle in CLib; otherwise the user's master device is
	 * used, and an unknown user leaves mDev unchanged. mPlug changes only when a device is found.
	 */
	private void refreshData(){
		if(isPhoneUser){
			mDev = CLib.DevLookup(mHandle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(mHandle);
			if(user != null){
				mDev = user.getMasterDeviceInfo();
			}
		}
		
		if(mDev != null){
			mPlug = mDev.airPlug;
		}
	}
	
	private void refreshQr(){
		if(mPlug != null){
			// The count is updated here without redrawing the invited text, which only
			// refreshInvited sets.
			mInviteCount = mPlug.share_info.record_num;
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (mBitmapLock) {
						if(mDestroyed){
							return;
						}
						// The launcher icon is decoded once and reused, together with the share
						// code, for each encoding.
						if(mIcon == null){
							mIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						}
						mScanImg = EncodeHandler.encode(mPlug.requested_share_code, mIcon, false);
					}
					mHandler.sendEmptyMessage(MSG_SHOW_QR);
				}
			}).start();
			Log.Activity.d("share code:" + mPlug.requested_share_code);
			
			// These views appear before encoding finishes; the QR view stays empty or cleared
			// until MSG_SHOW_QR sets the new bitmap.
			mIvQrCode.setVisibility(View.VISIBLE);
			mTvTip.setVisibility(View.VISIBLE);
			mTvRefreshQr.setVisibility(View.VISIBLE);
			mPbLoading.setVisibility(View.GONE);
		}
	}
}
