package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: a vertical list of texts with offset empty rows above and below; the row in the
 * middle is the selection, which the listener hears when the list comes to rest.
 */
public class WheelView extends ScrollView {
	private static final int ITEM_HEIGHT_DP = 40;

	private LinearLayout container;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int itemHeight;
	private int selectedIndex;
	private OnWheelViewListener listener;

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
				getResources().getDisplayMetrics());
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container);
	}

	/** Empty rows above and below the items, so the first and last can reach the middle. */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		container.removeAllViews();
		for (int i = 0; i < offset; i++) {
			container.addView(buildRow(""));
		}
		for (String item : items) {
			container.addView(buildRow(item));
		}
		for (int i = 0; i < offset; i++) {
			container.addView(buildRow(""));
		}
		getLayoutParams().height = itemHeight * (offset * 2 + 1);
		selectedIndex = Math.min(selectedIndex, Math.max(items.size() - 1, 0));
		refreshRows();
	}

	private TextView buildRow(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		return tv;
	}

	/** Puts the item at index (from 0) in the middle. */
	public void setSeletion(final int index) {
		selectedIndex = index;
		refreshRows();
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, index * itemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	private void refreshRows() {
		for (int i = 0; i < container.getChildCount(); i++) {
			((TextView) container.getChildAt(i)).setTextColor(i - offset == selectedIndex ? Color.BLACK : Color.GRAY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			settle();
		}
		return ret;
	}

	/** Snaps to the nearest row and reports it. */
	private void settle() {
		if (items.isEmpty()) {
			return;
		}
		int index = Math.round((float) getScrollY() / itemHeight);
		index = Math.max(0, Math.min(items.size() - 1, index));
		selectedIndex = index;
		smoothScrollTo(0, index * itemHeight);
		refreshRows();
		if (listener != null) {
			listener.onSelected(index, items.get(index));
		}
	}
}
