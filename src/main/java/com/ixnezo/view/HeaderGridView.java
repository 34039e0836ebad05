/*
 * setAdapter wraps the given adapter in HeaderAdapter, which puts numColumns cells in front of the
 * data for each header. The first cell of each header row holds the header inside a
 * FullWidthLayout stretched across the grid, and the other cells are empty views of the header's
 * height. Positions below headerCells() are headers, and any later position maps to the wrapped
 * adapter after subtracting headerCells(). The column count is taken from setNumColumns, and
 * whether to wrap at all is decided when setAdapter is called.
 */
package com.ixnezo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its cells: each header takes a whole row (the other cells of
 * that row stay empty), and the grid's scrolling can be switched off.
 */
public class HeaderGridView extends GridView {
	private final ArrayList<View> headers = new ArrayList<View>();
	private int numColumns;
	private boolean scrollEnable = true;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Call before setAdapter. */
	public void addHeaderView(View v) {
		headers.add(v);
	}

	public void setScrollEnable(boolean enable) {
		scrollEnable = enable;
	}

	@Override
	public void setNumColumns(int num) {
		numColumns = num;
		super.setNumColumns(num);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getAdapter() instanceof HeaderAdapter)
			((HeaderAdapter) getAdapter()).release();
		// Unregisters a previous wrapper's observer from its adapter first, so it stops forwarding
		// changes. With no headers, the adapter is set as it is.
		super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only ACTION_MOVE is swallowed, so scrolling stops while taps (DOWN and UP) still reach
		// the grid.
		if (!scrollEnable && ev.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		return super.onTouchEvent(ev);
	}

	/** Holds a header and measures it across the whole grid width. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The grid measures a cell at its column width, so the width is replaced with the
			// grid's inner width to let the header span the whole row.
			int w = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			View child = getChildAt(0);
			if (child != null)
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter adapter;
		private DataSetObserver observer;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			if (adapter != null) {
				// Forwards the wrapped adapter's changes so the grid refreshes through this
				// adapter.
				adapter.registerDataSetObserver(observer = new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}

					@Override
					public void onInvalidated() {
						notifyDataSetInvalidated();
					}
				});
			}
		}

		private void release() {
			if (adapter != null && observer != null)
				adapter.unregisterDataSetObserver(observer);
		}

		private int headerCells() {
			// Each header takes a full row. For example, 2 headers with 3 columns take 6 cells, so
			// data position 0 is grid position 6.
			return headers.size() * numColumns;
		}

		@Override
		public int getCount() {
			return headerCells() + (adapter != null ? adapter.getCount() : 0);
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && adapter.isEnabled(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False because header cells are disabled in isEnabled.
			return false;
		}

		@Override
		public int getViewTypeCount() {
			// Adds one type beyond the wrapped ones. Header cells report IGNORE_ITEM_VIEW_TYPE, so
			// they are not recycled as data views.
			return (adapter != null ? adapter.getViewTypeCount() : 0) + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells())
				return adapter.getView(position - headerCells(), convertView, parent);
			// position / numColumns picks the header row. For example, position 4 with 3 columns
			// is header 1, column 1, which gets an empty view.
			View header = headers.get(position / numColumns);
			if (position % numColumns != 0) {
				View empty = new View(getContext());
				// Uses the header's laid-out height, then its layout params height, then 0.
				empty.setMinimumHeight(header.getHeight() > 0 ? header.getHeight() : header.getLayoutParams() != null ? header.getLayoutParams().height : 0);
				return empty;
			}
			// Reuses the existing holder so the header is not moved on every getView.
			if (header.getParent() instanceof FullWidthLayout)
				return (View) header.getParent();
			FullWidthLayout holder = new FullWidthLayout(getContext());
			// A view can have only one parent, so the header is detached from any other before
			// being added here.
			if (header.getParent() != null)
				((ViewGroup) header.getParent()).removeView(header);
			holder.addView(header);
			return holder;
		}
	}
}
