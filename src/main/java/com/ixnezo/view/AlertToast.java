/*
 * Shows short messages in two ways: a popup window tied to an activity, and system toasts. The
 * popup is kept in static fields and reused across calls for the same activity until cancelTips
 * tears it down. showCenterTips with a duration schedules its own close. The toast methods keep
 * one reusable bottom toast and one centered toast, swap their text and duration on each call, and
 * fall back to a hand-built text view when the standard toast path throws.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.ixnezo.utils.screen.ScreenUtil;

public class AlertToast {
	/**
	 * Shared by showAlert and showShortAlert, which each reuse this one Toast object, setting
	 * duration and text before show.
	 */
	private static Toast toast = null;
	/**
	 * Centered counterpart, shared by showAlertCenter and showShortAlertCenter.
	 */
	private static Toast centerToast = null;

	private static CustomPopupWindow popupWindow = null;
	/**
	 * Held weakly so the static field does not keep a finished activity reachable; showTips
	 * compares it with the caller's activity to decide whether the popup can be reused.
	 */
	private static WeakReference<Activity> popupActivity = null;
	/**
	 * Close delay in milliseconds, used when showCenterTips is given a negative duration.
	 */
	private static final int DEF_SHOW_DURATION = 2000;
	public static void showCenterTips(Activity activity, String msg)
	{
		// No close is scheduled, so the popup stays until cancelTips runs or a call for another
		// activity replaces it.
		showTips(activity,msg,Gravity.CENTER);
	}
	public static void showCenterTips(Activity activity, String msg, int duration)
	{
		// Canceling first forces a fresh popup even for the same activity, so the identity check
		// in the delayed task can tell this call's popup from a later one.
		cancelTips();
		showTips(activity,msg,Gravity.CENTER);
		if(duration<0){
			duration = DEF_SHOW_DURATION;
		}
		// Closes the popup shown by this call, unless a later call has already replaced it.
		final CustomPopupWindow shown = popupWindow;
		// The no-argument Handler binds to the calling thread's looper, so this must run on a
		// thread that has one, normally the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (popupWindow == shown) {
					cancelTips();
				}
			}
		}, duration);

	}
	public static void showTips(Activity activity, String msg, int gravity)
	{
		try
		{
			 // Created on first use and reused until cancelTips or a failure clears it, or until
			 // a later call passes another activity.
			 if( null != popupWindow && (null == popupActivity || popupActivity.get() != activity) )
			{
				cancelTips();
			}
			 if( null == popupWindow )
			{
				popupWindow = new CustomPopupWindow(activity);
				popupActivity = new WeakReference<Activity>(activity);
			}
			// Text and style are applied on every call, so a reused popup shows the new message.
			popupWindow.setMessage(msg);
			popupWindow.setTextColor( Color.WHITE );
			popupWindow.setTextDirection(true);
			popupWindow.show(gravity);
		}
		catch (Exception e)
		{
			// Clearing the field on failure makes the next call build a new popup instead of
			// reusing the failed one.
			popupWindow=null;
			e.printStackTrace();
		}
	}
	public static void cancelTips()
	{
		// Does nothing when no popup exists; the field is cleared even if cancel throws, so the
		// next showTips starts over.
		if(popupWindow!=null)
		{
			try
			{
				popupWindow.cancel();
				popupWindow=null;
			}
			catch (Exception e)
			{
				popupWindow=null;
				e.printStackTrace();
			}
		}
	}
	public static void showAlert(Context c, CharSequence msg) {
		try {
			if (toast == null) {
				// Built from the application context so the static toast does not keep the
				// caller's context.
				toast = Toast.makeText(c.getApplicationContext(), msg,
						Toast.LENGTH_LONG);
			} else {
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setText(msg);
			}
			toast.show();
		} catch (Exception e) {
			// On failure, a toast with a custom view is built and becomes the shared toast for
			// later calls.
			toast = new Toast(c);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(buildTextView(c, msg));
			toast.show();
		}
	}

	public static void showAlertCenter(Context c, CharSequence msg) {
		try {
			if (centerToast == null) {
				centerToast = Toast.makeText(c.getApplicationContext(), msg,
						Toast.LENGTH_LONG);
				// Gravity is set only on creation; the fallback sets it again because it builds a
				// new toast.
				centerToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				centerToast.setDuration(Toast.LENGTH_LONG);
				centerToast.setText(msg);
			}
			centerToast.show();
		} catch (Exception e) {
			centerToast = new Toast(c);
			centerToast.setGravity(Gravity.CENTER, 0, 0);
			centerToast.setDuration(Toast.LENGTH_LONG);
			centerToast.setView(buildTextView(c, msg));
			centerToast.show();
		}
	}

	/**
	 * Shares the toast with showAlert, switching that toast to the short duration.
	 */
	public static void showShortAlert(Context c, CharSequence msg) {
		try {
			if (toast == null) {
				toast = Toast.makeText(c.getApplicationContext(), msg,
						Toast.LENGTH_SHORT);
			} else {
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setText(msg);
			}
			toast.show();
		} catch (Exception e) {
			toast = new Toast(c);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(buildTextView(c, msg));
			toast.show();
		}
	}

	public static void showShortAlertCenter(Context c, CharSequence msg) {
		try {
			if (centerToast == null) {
				centerToast = Toast.makeText(c.getApplicationContext(), msg,
						Toast.LENGTH_SHORT);
				centerToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				centerToast.setDuration(Toast.LENGTH_SHORT);
				centerToast.setText(msg);
			}
			centerToast.show();
		} catch (Exception e) {
			centerToast = new Toast(c);
			centerToast.setGravity(Gravity.CENTER, 0, 0);
			centerToast.setDuration(Toast.LENGTH_SHORT);
			centerToast.setView(buildTextView(c, msg));
			centerToast.show();
		}
	}

	/**
	 * Builds the fallback toast body: centered white 14dp text on half-transparent black, at least
	 * 48dp tall with 4dp padding.
	 */
	public static View buildTextView(Context context, CharSequence msg) {
		int padding = ScreenUtil.dp2px(context, 4.0f);
		TextView tv = new TextView(context.getApplicationContext());
		tv.setGravity(Gravity.CENTER);
		tv.setMinHeight(ScreenUtil.dp2px(context, 48.0f));
		tv.setBackgroundColor(0x80000000);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(msg);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		return tv;
	}
}
