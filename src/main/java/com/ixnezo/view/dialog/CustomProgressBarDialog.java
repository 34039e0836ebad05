/*
 * A titleless dialog on a transparent window showing a progress layout. setMsg sets the message
 * and hides its text view when the message is null or empty.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * A small waiting dialog: a spinning progress bar with an optional message.
 */
public class CustomProgressBarDialog extends Dialog
{
	private final TextView msgView;

	public CustomProgressBarDialog(Context context)
	{
		super(context);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_bar_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		msgView = (TextView) findViewById(R.id.custom_progress_msg);
	}

	public void setMsg(String msg)
	{
		msgView.setText(msg);
		msgView.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
