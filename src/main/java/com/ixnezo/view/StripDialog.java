/*
 * Shows a dialog pinned to the bottom of the window at full width, over a transparent window
 * background. It holds a title that stays hidden until set, one strip per item and a cancel strip
 * that only dismisses. setItems rebuilds the strips on each call, and every strip's handler
 * captures its text and index and reads the listener at click time, so setOnClickListener may come
 * before or after setItems. Picking an item does not close the dialog; the listener has to dismiss
 * it.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.screen.ScreenUtil;

/**
 * A list of choices sliding in at the bottom of the screen: an optional title, one strip per
 * item, and a cancel strip.
 */
public class StripDialog extends Dialog
{
	public interface ItemOnClickListener
	{
		void onItemClick(StripDialog dialog, String item, int which);
	}

	private final Activity activity;
	private final TextView titleView;
	private final LinearLayout itemsView;
	private ItemOnClickListener listener;

	public StripDialog(Activity activity)
	{
		super(activity);
		this.activity = activity;
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.strip_dialog);
		Window w = getWindow();
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		w.setGravity(Gravity.BOTTOM);
		w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		titleView = (TextView) findViewById(R.id.strip_dialog_title);
		itemsView = (LinearLayout) findViewById(R.id.strip_dialog_items);
		findViewById(R.id.strip_dialog_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	public void setStripTitle(String title)
	{
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setItems(String[] items)
	{
		setItems(items, null);
	}

	/** colors, when given, holds one text colour per item. */
	public void setItems(String[] items, int[] colors)
	{
		// Clearing first makes a second call replace the strips rather than add to them.
		itemsView.removeAllViews();
		// Each strip is 48 dp high, converted to pixels for this screen.
		int height = ScreenUtil.dp2px(activity, 48);
		for (int i = 0; i < items.length; i++)
		{
			final String item = items[i];
			final int which = i;
			TextView tv = new TextView(activity);
			tv.setText(item);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			// Missing colours fall back to the style colour. With three items and a colors array
			// of length 1, only the first item gets its own colour.
			tv.setTextColor(colors != null && i < colors.length ? colors[i] : AppStyleManager.getStyleRGBColor(activity));
			AppStyleManager.setClickWhiteSelectorStyle(activity, tv);
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
						listener.onItemClick(StripDialog.this, item, which);
				}
			});
			itemsView.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	public void setOnClickListener(ItemOnClickListener listener)
	{
		this.listener = listener;
	}
}
