/*
 * Shows a text tip as a popup placed relative to the centre of the activity's window, either
 * centred or pushed toward one edge. The setters store the message, text direction, offset rate,
 * colour and cancel flag. show converts the message between horizontal and vertical form, builds
 * the text view on first use, computes an x or y offset and posts the actual display 500 ms later.
 * cancel clears the pending flag so that a posted display which has not yet run does nothing, and
 * it dismisses a popup that is already visible.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class CustomPopupWindow extends PopupWindow{
    private Activity mActivity 	= null;
    private String mTips 		= null;
    private TextView conentView = null;
    private int showXDelta;
    private int showYDelta;
    private boolean mTextDirection = true; //true:横排；false:竖排，默认横排显示
    /**
     * Records which form mTips is in now (true is horizontal, false is one character per line), so
     * checkTextDirection converts only when this differs from mTextDirection.
     */
    private boolean mCurDirection  = true;
    /**
     * Fraction of the free space between the view and the screen edge that is used as the offset
     * from centre; 0.7 moves the popup 70% of the way toward the edge.
     */
    private float mRateOffset = 0.7f;
    private int mTextColor = Color.WHITE;
    private boolean isCancelable = false;
    /**
     * Set when a display is posted and cleared by cancel; the delayed runnable checks it, so a
     * cancel within the 500 ms delay keeps the popup from appearing.
     */
    private boolean mShowPending = false;

	public CustomPopupWindow(Activity context, String msg, boolean txtDirH) {
		mActivity 		= context;
		mTips  		    = msg;
		mTextDirection 	= txtDirH;
	}

	public CustomPopupWindow(Activity activity) {
		this(activity, "", true);
	}

	public void setMessage(String msg) {
		mTips = msg;
		// A new message is taken to be in horizontal form, so the next show converts it again if
		// vertical text is requested.
		mCurDirection = true;
	}
	
	public void setTextDirection(boolean isHorizontal) {
		mTextDirection = isHorizontal;
	}
	
	public void setViewOffset(int rate) {
		// Only 1 to 99 is accepted, giving a rate of 0.01 to 0.99; any other value keeps the
		// previous rate.
		if (rate > 0 && rate < 100) {
			mRateOffset = rate / 100f;
		}
	}
	
	public void setTextColor(int color) {
		mTextColor = color;
	}
	
	public void setCancelable(boolean isCancel) {
		isCancelable = isCancel;
	}
	
	private void checkTextDirection()
	{
		// Horizontal to vertical puts a newline after every character but the last, so "abc"
		// becomes "a\nb\nc". An empty message stays empty because the loop does not run and
		// substring(0) is empty.
		if(mCurDirection && !mTextDirection){
			int i;
			StringBuilder sBuilder = new StringBuilder();
			for(i=0; i<(mTips.length()-1); i++){
				sBuilder.append(mTips.charAt(i));
				sBuilder.append("\n");
			}
			sBuilder.append(mTips.substring(i));
			mTips = sBuilder.toString();
		}else if(!mCurDirection && mTextDirection){
			// Vertical to horizontal removes every newline, including any that were in the message
			// before it was converted.
			mTips = mTips.replaceAll("\n", "");
		}else{
			return;
		}
		
		// This is reached only after a conversion; when the two forms already match, the method
		// returns before this line.
		mCurDirection = mTextDirection;
	}
	
	private void initView() {
		// The view is built only once, so cancelable is read only on the first show; text and colour
		// are set on each show.
		if (conentView == null) {
			conentView = new TextView(mActivity);
			int padding = ScreenUtil.dp2px(mActivity, 10);
			
			conentView.setGravity(Gravity.CENTER);
			conentView.setMinHeight(ScreenUtil.dp2px(mActivity, 48));
			conentView.setBackgroundResource(R.drawable.shape_round_rectangle);
			conentView.setPadding(padding, padding, padding, padding);
			conentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			setContentView(conentView);
			setWidth(LayoutParams.WRAP_CONTENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setFocusable(isCancelable);
			setOutsideTouchable(isCancelable);
			update();
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			setBackgroundDrawable(dw);
		}
		conentView.setTextColor(mTextColor);
		conentView.setText(mTips);
	}	

	public void showCenter() {
		show(Gravity.CENTER);
	}

	public void cancel() {
		mShowPending = false;
		if (isShowing()) {
			dismiss();
		}
	}

	@SuppressLint("RtlHardcoded")
	public void show(int gravity) {
		// A second show while the popup is visible dismisses it instead, so repeated calls toggle
		// the popup.
		if (!isShowing()) {
			checkTextDirection();
			initView();
			showXDelta = 0;
			showYDelta = 0;
			switch (gravity) {
			case Gravity.RIGHT:
			case Gravity.LEFT:
				int widthScreen = ScreenUtil.getScreenWidth();
				int widthView = conentView.getMeasuredWidth();
				if(widthView == 0){
				    // Before the first display the view has not been laid out and its measured
				    // width is 0, so it is measured with unbounded specs to get its natural size.
				    int w = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);  
				    int h = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);    
				    conentView.measure(w, h);	
				    widthView = conentView.getMeasuredWidth();
				}
				
				// Half of the space left beside the view, scaled by the rate. For a 1080 px
				// screen, a 200 px view and a rate of 0.7, this is (int)(0.7 * 880 / 2) = 308 px
				// right of centre, or -308 for LEFT.
				showXDelta = (int)(mRateOffset * (widthScreen - widthView) / 2f);
				if(gravity == Gravity.LEFT)
				{
					showXDelta = -showXDelta;
				}
				break;
			case Gravity.BOTTOM:
			case Gravity.TOP:
				int heightSreen = ScreenUtil.getScreenHeight();
				int heightView = conentView.getMeasuredHeight();
				if(heightView == 0){
				    int w = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);  
				    int h = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);    
				    conentView.measure(w, h);	  
				    heightView = conentView.getMeasuredHeight();
				}
				showYDelta = (int)(mRateOffset * (heightSreen - heightView) / 2f);
				if(gravity == Gravity.TOP){
					showYDelta = -showYDelta;
				}
				break;
			// Any other gravity, including CENTER, keeps both offsets at 0.
			default:
				break;
			}
			mShowPending = true;
			// The Handler is bound to the calling thread's looper, so show must be called from a
			// thread that has one, normally the main thread.
			Handler hander = new Handler();
			hander.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!mShowPending) {
						return;
					}
					// The popup is always anchored at the CENTER of the decor view; placement
					// toward a side comes only from the computed offsets.
					showAtLocation(mActivity.getWindow().getDecorView(),
							Gravity.CENTER, showXDelta, showYDelta);
				}
			}, 500);
		} else {
			dismiss();
		}
	}
}
