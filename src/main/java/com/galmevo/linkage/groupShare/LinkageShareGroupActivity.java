/*
 * Screen that shows a QR code for sharing a community and counts down until that code expires.
 * onCreate reads the extras, then initData builds a code from any share code already held and
 * sends a fresh share request, with a one-second timer that closes the page after 30 ticks without
 * a code. Server callbacks rebuild the QR bitmap from the share code, with the user's head image
 * in its centre, and post messages to mHandler, which changes the views. Showing a code starts a
 * 600-tick countdown; at zero a refresh link appears, and tapping it frees the bitmap and requests
 * again. onDestroy cancels both timers and recycles the bitmap.
 */
package com.galmevo.linkage.groupShare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Zxing.encoding.EncodeHandler;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LinkageShareGroupActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes handled by mHandler; the timer tasks post the time-based ones from their own
	 * threads.
	 */
	private static final int MSG_SHOW_QR = 1;
	private static final int MSG_ENABLE_REFRESH = 2;
	private static final int MSG_UPDATE_TIME = 3;
	private static final int MSG_REQUSTQR_TIMEOUT = 4;
	private static final int MSG_SHOW_QR_MOD=5;
	/**
	 * Seconds to wait for a share code before the page gives up.
	 */
	private static final int REQUSTQR_TIME_OUT = 30;
	/**
	 * Seconds a shown code counts down; this matches the 600 * 1000 ms used for the expiry time.
	 */
	private static final int REFRESH_GAP = 600;

	private ImageView mIvQrCode, mIvQrCodeBorder;
	private ProgressBar mPbLoading;
	private TextView mTvRefreshQr;
	private TextView txt_qrshare_desp;
	private TextView tv_linkshare_tip;
	private TextView tv_linkshare_time_desp;
	private TextView tv_linkshare_time;
	/**
	 * Current community handle, used unless the page was opened from the member list with a
	 * nonzero handle.
	 */
	private int mHandle;
	/**
	 * Countdown ticks left; decremented on the countdown Timer's thread.
	 */
	private int mTimeCount;
	private Timer mQrTimer;
	private Timer mInvitedTimer;

	/**
	 * The QR bitmap, recycled both on refresh and in onDestroy.
	 */
	private Bitmap mScanImg;
	/**
	 * Seconds left before the request timeout fires; decremented on the request Timer's thread.
	 */
	private int mRequstCount;
	private Timer mQrRestTimer;
	private Bitmap mIcon;
	private DevInfo mDev;
	private Bundle mExtras;
	/**
	 * Pads to two digits, e.g. 7 becomes "07".
	 */
	private DecimalFormat nf = new DecimalFormat("00");
	private int mInvitedRefreshCount = REFRESH_GAP;
	private boolean mFromMemberList = false;
	private int mMemberListHandle = 0;

	private Button btn_cancel;

	LinkageManager linkageManager;
	/**
	 * Absolute expiry time in milliseconds.
	 */
	private long qrCodeShowTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stops the screen from sleeping while the code is on display.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.page_linkage_qr);
		linkageManager = LinkageManager.getInstance();

		// Extras must be read before initData, because the handle choice in refreshQr and
		// reqeustQr depends on them.
		initExtras();

		initData();
	}

	private void initExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFromMemberList = extras.getBoolean("IsFromMemberList", false);
			mMemberListHandle = extras.getInt("MemberListCurHandle", 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void QrRestTimerCancel() {
		if (mQrRestTimer != null) {
			mQrRestTimer.cancel();
			mQrRestTimer = null;
		}
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.linage_qrshare_title));
		mIvQrCode = (ImageView) findViewById(R.id.img_linkshare_qr_code);
		mIvQrCodeBorder = (ImageView) findViewById(R.id.img_linkshare_qr_code_border);
		mTvRefreshQr = (TextView) findViewById(R.id.tv_linkshare_invalide);
		mPbLoading = (ProgressBar) findViewById(R.id.pb_linkshare_loading);
		// Starting state: spinner on, and the QR and refresh link hidden until a code arrives.
		mPbLoading.setVisibility(View.VISIBLE);
		mIvQrCode.setVisibility(View.INVISIBLE);
		mTvRefreshQr.setVisibility(View.INVISIBLE);
		mTvRefreshQr.setOnClickListener(this);
		txt_qrshare_desp = (TextView) findViewById(R.id.txt_qrshare_desp);
		tv_linkshare_tip = (TextView) findViewById(R.id.tv_linkshare_tip);
		tv_linkshare_time_desp = (TextView) findViewById(R.id.tv_linkshare_time_desp);
		tv_linkshare_time = (TextView) findViewById(R.id.tv_linkshare_time);
		tv_linkshare_tip.setVisibility(View.INVISIBLE);
		tv_linkshare_time.setVisibility(View.INVISIBLE);
		tv_linkshare_time_desp.setVisibility(View.INVISIBLE);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setVisibility(View.INVISIBLE);
		
		setViewsByScreen();
	}

	 private void setViewsByScreen() {
	 LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupDespFont(),txt_qrshare_desp,btn_cancel);
	 LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupImgDespFont(),tv_linkshare_tip);
	 LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupTimeDespFont(),tv_linkshare_time_desp,mTvRefreshQr);
	 LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupTimeFont(),tv_linkshare_time);
	
	 int imgQRW=LinkageViewByScreenUtils.getShareGroupQRWidth();
	 LinkageViewByScreenUtils.setLayoutParams(imgQRW, imgQRW, mIvQrCode);
	 // The border view is the QR width plus a border on both sides, e.g. 200 + 2 * 10 = 220.
	 int imgQRBorderW=LinkageViewByScreenUtils.getShareGroupQRWidth()+LinkageViewByScreenUtils.getShareQRImgBorder()*2;
	 LinkageViewByScreenUtils.setLayoutParams(imgQRBorderW, imgQRBorderW, mIvQrCodeBorder);
	 }

	private void initData() {
		mHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
		// Shows a code at once if the manager already holds one; an empty code leaves the spinner
		// showing.
		refreshQr(false);
		reqeustQr();
	}

	private void reqeustQr() {
		// A nonzero member-list handle takes precedence over the current community handle.
		if (mFromMemberList && mMemberListHandle != 0)
			LinkageManager.getInstance().communityShareRequest(mMemberListHandle);
		else
			LinkageManager.getInstance().communityShareRequest(mHandle);
		// Each request restarts the 30-second timeout.
		startRequstQrTimer();

	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The Handler was created when the activity was built, so these cases run on the main
			// thread even when posted from Timer threads.
			switch (msg.what) {
			case MSG_SHOW_QR:
				mPbLoading.setVisibility(View.GONE);
				// Once an image exists, the request timeout is cancelled and the validity
				// countdown begins.
				if (mScanImg != null) {
					mIvQrCode.setImageBitmap(mScanImg);
					QrRestTimerCancel();
					startQrTimer();
				}
				
				// The description is filled in only when both the member record and the current
				// community are found.
				if (LinkageCommunityUtils.getMyMemberInfo() != null
						&& LinkageCommunityUtils.getCurrentCommunity() != null) {
					String str_desp = fillDesp(getString(R.string.linage_qrshare_qrdesp),
							LinkageCommunityUtils.getMyMemberInfo().desc,
							LinkageCommunityUtils.getCurrentCommunity().name);
					tv_linkshare_tip.setText(str_desp);
				}

				mIvQrCode.setVisibility(View.VISIBLE);
				mIvQrCodeBorder.setVisibility(View.VISIBLE);
				tv_linkshare_tip.setVisibility(View.VISIBLE);
				// Expiry is now plus 600 s, e.g. shown at 14:05 it reads "14:15" in local time.
				qrCodeShowTime = System.currentTimeMillis() + (600 * 1000);
				Date date = new Date(qrCodeShowTime);
				String timeShow = nf.format(date.getHours()) + ":"
						+ nf.format(date.getMinutes());
				tv_linkshare_time.setText(timeShow);

				break;
			// Stopping and nulling the countdown timer here lets the next startQrTimer create a
			// new one, since that method only schedules when the field is null.
			case MSG_ENABLE_REFRESH:
				mTvRefreshQr.setText(R.string.scan_invite_refresh);
				mTvRefreshQr.setVisibility(View.VISIBLE);
				mTvRefreshQr.setEnabled(true);
				tv_linkshare_time.setVisibility(View.INVISIBLE);
				tv_linkshare_time_desp.setVisibility(View.INVISIBLE);
				if (mQrTimer != null) {
					mQrTimer.cancel();
					mQrTimer = null;
				}
				break;
			// Every nonzero tick keeps the expiry time visible and the refresh link hidden.
			case MSG_UPDATE_TIME: // 刷新二维码到二维码显示时间
				mTvRefreshQr.setVisibility(View.INVISIBLE);
				tv_linkshare_time.setVisibility(View.VISIBLE);
				tv_linkshare_time_desp.setVisibility(View.VISIBLE);
				break;
			// Reached when no code arrived within REQUSTQR_TIME_OUT seconds.
			case MSG_REQUSTQR_TIMEOUT:
				AlertToast.showAlert(LinkageShareGroupActivity.this,
						getString(R.string.linage_linkserver_err_time_out));
				finish();
				break;
			// The refresh-only path updates the description text but neither swaps the image nor
			// touches the timers.
			case MSG_SHOW_QR_MOD:
				mPbLoading.setVisibility(View.GONE);
				if (LinkageCommunityUtils.getMyMemberInfo() != null
						&& LinkageCommunityUtils.getCurrentCommunity() != null) {
					String str_desp = fillDesp(getString(R.string.linage_qrshare_qrdesp),
							LinkageCommunityUtils.getMyMemberInfo().desc,
							LinkageCommunityUtils.getCurrentCommunity().name);
					tv_linkshare_tip.setText(str_desp);
				}
				break;
			}

			return true;
		}
	});

	/**
	 * Each literal 'A' in the template becomes desc and each 'B' becomes name, e.g. "A invites you
	 * to B" with "Dad" and "Home" gives "Dad invites you to Home"; a null argument appends "null".
	 */
	private static String fillDesp(String template, String desc, String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < template.length(); i++) {
			char c = template.charAt(i);
			if (c == 'A')
				sb.append(desc);
			else if (c == 'B')
				sb.append(name);
			else
				sb.append(c);
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		if (v == mTvRefreshQr) {
			refreshQrImg();
		}

	}

	private void refreshQrImg() {
		// The old bitmap is detached from the view before recycling, so the view does not draw a
		// recycled bitmap.
		if (mScanImg != null) {
			mIvQrCode.setImageBitmap(null);
			mScanImg.recycle();
			mScanImg = null;
		}
		reqeustQr();
		// Disabling the link blocks repeat taps; startQrTimer then resets the count to 600 before
		// the new code arrives.
		mTvRefreshQr.setEnabled(false);
		startQrTimer();
	}

	private void startRequstQrTimer() {
		// Restarting resets the count; a second Timer is created only when none exists.
		mRequstCount = REQUSTQR_TIME_OUT;
		if (mQrRestTimer == null) {
			mQrRestTimer = new Timer();
			mQrRestTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The task keeps running after zero with a negative count, but posts the
					// timeout only once.
					--mRequstCount;
					if (mRequstCount == 0) {
						mHandler.sendEmptyMessage(MSG_REQUSTQR_TIMEOUT);
					}
				}
			}, 0, 1000);
		}
	}

	private void startQrTimer() {
		mTimeCount = REFRESH_GAP;
		if (mQrTimer == null) {
			mQrTimer = new Timer();
			mQrTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					--mTimeCount;
					// Zero posts the enable-refresh message; every other tick posts a time update.
					if (mTimeCount == 0) {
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
		// Cancelling the timers stops their tasks from posting more messages after the page is
		// gone.
		if (mScanImg != null) {
			mScanImg.recycle();
			mScanImg = null;
		}
		if (mQrTimer != null) {
			mQrTimer.cancel();
			mQrTimer = null;
		}

		QrRestTimerCancel();

	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		System.out.println("---xxxddd link share group event:" + event);
		switch (event) {
		// Event 2102 rebuilds only the code, 2113 rebuilds it and shows the full view, and 2133
		// shows a toast without rebuilding.
		case 2102:
			refreshQr(true);
			break;
		case 2113:
			refreshQr(false);
			break;
		case 2133:
			// 提示网络异常
			AlertToast.showAlert(this,
					getString(R.string.linage_scanqr_nolink_server));
			break;
		}
	}

	private void refreshQr(boolean refreshQrOnly) {
		String str_share;
		// Uses the same handle choice as reqeustQr, so the code matches the request that was sent.
		if (mFromMemberList && mMemberListHandle != 0)
			str_share = linkageManager.getShareCode(mMemberListHandle);
		else
			str_share = linkageManager.getShareCode(mHandle);

		System.out.println("---str_share: " + str_share);
		// With no share code nothing changes, and the pending request timeout can still close the
		// page.
		if (str_share == null || str_share.equals("")) {

		} else {
			// toConformBitmap supplies the centre image drawn into the code.
			mScanImg = EncodeHandler.encode(str_share,
					toConformBitmap(), false);
			if (refreshQrOnly)
				mHandler.sendEmptyMessage(MSG_SHOW_QR_MOD);
			else
				mHandler.sendEmptyMessage(MSG_SHOW_QR);
			// The spinner is shown here, and the posted message hides it again when it is handled.
			mPbLoading.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Draws the head image centred on the background, e.g. a 120x120 background and an 80x80 head
	 * put the head at (20, 20); returns null if either image fails to decode.
	 */
	private Bitmap toConformBitmap() {
		Bitmap foreground = LinkageCommunityUtils.getMyHeadBitmap();
		Bitmap background = BitmapFactory.decodeResource(getResources(),
				R.drawable.link_member_bg);
		if ((background == null) || (foreground == null)) {
			return null;
		}

		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		int fgWidth = foreground.getWidth();
		int fgHeight = foreground.getHeight();

		Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight,
				Bitmap.Config.ARGB_8888);

		Paint p = new Paint();
		p.setAntiAlias(true);

		Canvas cv = new Canvas(newbmp);
		// Smooths edges and bitmap filtering for everything drawn on this canvas.
		cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));

		cv.drawBitmap(background, 0, 0, p);
		cv.drawBitmap(foreground, (bgWidth - fgWidth) / 2,
				(bgHeight - fgHeight) / 2, p);

		cv.save(Canvas.ALL_SAVE_FLAG);

		cv.restore();
		return newbmp;
	}
}
