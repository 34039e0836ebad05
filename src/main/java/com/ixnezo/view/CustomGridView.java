/*
 * Splits a flat list (the given array, plus the add item when shown) into ViewPager pages of
 * columns x rows cells, building each page's views only when the pager asks for it. buildCell
 * records each live cell in cells under its position across all pages, and destroyItem drops them
 * again. That lets refreshCells restyle only the cells now built when the selection or marks
 * change. Set the items and grid size before initializeDataSetFinish installs the adapter, since
 * pages read columns and rows only when they are built.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.teapot.qianpa.GridItem;

import java.util.ArrayList;

/**
 * A grid of GridItems (picture and name) in pages of columns x rows that the user swipes through.
 * Positions count over all pages. One position may be selected; items may also be marked by id
 * in a colour of their own.
 */
public class CustomGridView extends ViewPager {
	public interface GridItemClickListener {
		void onGridItemClickListener(CustomGridView gridView, GridItem gridItem, int position);
	}

	public interface PageItemChangeListener {
		void onPageChangeListener(int pos);
	}

	private static final int SELECTED_COLOR = 0x5533B5E5;

	/**
	 * The list the adapter and the cells index by position. buildItems rebuilds it from dataItems
	 * and addItem.
	 */
	private ArrayList<GridItem> items = new ArrayList<GridItem>();
	/**
	 * Keeps the last given array so setShowAdd can rebuild items without it being passed again.
	 */
	private GridItem[] dataItems = new GridItem[0];
	private GridItem addItem;
	private boolean showAdd;
	private int columns = 3;
	private int rows = 2;
	private boolean singleChoose;
	private int selectedPosition = -1;
	/**
	 * Keyed by GridItem.id rather than position, so a mark goes with any item carrying that id.
	 */
	private SparseIntArray markColors = new SparseIntArray();
	/**
	 * Cell views that are now built, keyed by their position across all pages.
	 */
	private SparseArray<View> cells = new SparseArray<View>();
	private GridItemClickListener itemClickListener;
	private PageItemChangeListener pageChangeListener;
	private GridPagerAdapter adapter;

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setArrayResource(GridItem[] gridItems) {
		// A null array counts as empty. The array itself is stored, not copied.
		dataItems = gridItems == null ? new GridItem[0] : gridItems;
		// Rebuilds items only; the pager is not told here, whereas notifySetDataChanged tells it.
		buildItems();
	}

	public void setGridNum(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
	}

	/** One item at a time is selected, by setSelectedViewPosition (a tap selects nothing itself). */
	public void setSingleChoose(boolean singleChoose) {
		this.singleChoose = singleChoose;
	}

	/** Shows addItem after the last item. */
	public void setShowAdd(boolean showAdd, GridItem addItem) {
		this.showAdd = showAdd;
		this.addItem = addItem;
		buildItems();
	}

	public void setGridItemClickListener(GridItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setPageChangeListener(PageItemChangeListener listener) {
		pageChangeListener = listener;
	}

	/** Builds the pages once the items and the grid size are set. */
	public void initializeDataSetFinish() {
		adapter = new GridPagerAdapter();
		setAdapter(adapter);
		// Installs the pager's page-change listener, which forwards the page index to
		// pageChangeListener.
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageChangeListener(position);
				}
			}
		});
	}

	/** Shows new items, on the same page where it still exists; selection and marks are cleared. */
	public void notifySetDataChanged(GridItem[] gridItems) {
		// Cleared before the rebuild because old positions and ids may not match the new items.
		selectedPosition = -1;
		markColors.clear();
		setArrayResource(gridItems);
		if (adapter != null) {
			// Since getItemPosition returns POSITION_NONE, this makes the pager rebuild every page
			// it holds.
			adapter.notifyDataSetChanged();
		}
	}

	/** Selects the item at position; a position outside the items clears the selection. */
	public void setSelectedViewPosition(int position) {
		selectedPosition = (position >= 0 && position < items.size()) ? position : -1;
		// Only cells now built are restyled; cells built later pick up the state from
		// showCellState in buildCell.
		refreshCells();
	}

	/** Marks the item with gridItem's id in color. */
	public void setSelectedViewPosition(GridItem gridItem, int color) {
		if (gridItem != null) {
			// A later colour for the same id replaces the earlier one. Marks are cleared only by
			// notifySetDataChanged.
			markColors.put(gridItem.id, color);
			refreshCells();
		}
	}

	public boolean isPositionItemSelected(int position) {
		// The >= 0 check keeps -1, which means nothing is selected, from ever matching.
		return position >= 0 && position == selectedPosition;
	}

	private void buildItems() {
		items.clear();
		for (GridItem item : dataItems) {
			items.add(item);
		}
		if (showAdd && addItem != null) {
			items.add(addItem);
		}
	}

	private int pageSize() {
		// The floor of 1 keeps the page count and the position math from dividing by zero when
		// columns or rows is 0.
		return Math.max(1, columns * rows);
	}

	private void refreshCells() {
		for (int i = 0; i < cells.size(); i++) {
			showCellState(cells.keyAt(i), cells.valueAt(i));
		}
	}

	private void showCellState(int position, View cell) {
		// Skips cells whose position no longer exists after the items shrank.
		if (position >= items.size()) {
			return;
		}
		GridItem item = items.get(position);
		boolean selected = position == selectedPosition;
		cell.setSelected(selected);
		// Selection wins over a mark, and a mark wins over the transparent default.
		if (selected) {
			cell.setBackgroundColor(SELECTED_COLOR);
		} else if (item != null && markColors.indexOfKey(item.id) >= 0) {
			cell.setBackgroundColor(markColors.get(item.id));
		} else {
			cell.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	private View buildCell(final int position) {
		LinearLayout cell = new LinearLayout(getContext());
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		// Converts 8 dp to pixels; at density 2 this gives 16 px. The 48 dp image size below is
		// converted the same way.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		cell.setPadding(pad, pad, pad, pad);
		final GridItem item = items.get(position);
		ImageView img = new ImageView(getContext());
		// A resource id of 0 is skipped, so the image view stays empty.
		if (item.img_res != 0) {
			img.setImageResource(item.img_res);
		}
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		cell.addView(img, new LinearLayout.LayoutParams(size, size));
		TextView txt = new TextView(getContext());
		txt.setGravity(Gravity.CENTER);
		txt.setSingleLine(true);
		txt.setText(item.img_name);
		cell.addView(txt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// item and position are fixed when the cell is built. A data change rebuilds the pages, so
		// new cells carry the new values.
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onGridItemClickListener(CustomGridView.this, item, position);
				}
			}
		});
		// Registered before styling, so refreshCells also reaches this cell from now on.
		cells.put(position, cell);
		showCellState(position, cell);
		return cell;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only a height that is not exact is replaced. The pager's own measure runs first so its
		// pages are in place, each child is then measured with unlimited height, and the tallest
		// becomes an exact height.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private class GridPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Ceiling division with at least one page. For example, 7 items on a 3x2 grid gives (7
			// + 5) / 6 = 2 pages.
			return Math.max(1, (items.size() + pageSize() - 1) / pageSize());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int page) {
			LinearLayout pageView = new LinearLayout(getContext());
			pageView.setOrientation(LinearLayout.VERTICAL);
			for (int r = 0; r < rows; r++) {
				LinearLayout row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				for (int c = 0; c < columns; c++) {
					// Position across all pages. For example, on a 3x2 grid, page 1, row 1, column
					// 2 gives 6 + 3 + 2 = 11.
					int position = page * pageSize() + r * columns + c;
					// Slots past the last item get blank views, so every row keeps the same number
					// of equal-width slots.
					View cell = position < items.size() ? buildCell(position) : new View(getContext());
					row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
				pageView.addView(row);
			}
			pageView.setTag(page);
			container.addView(pageView);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int page, Object object) {
			container.removeView((View) object);
			// Scans only this page's positions. A cell is dropped only if its row's parent is the
			// page being destroyed, because a rebuilt page may already have stored a new cell
			// under the same position.
			for (int i = page * pageSize(); i < (page + 1) * pageSize(); i++) {
				if (cells.get(i) != null && ((View) cells.get(i).getParent()).getParent() == object) {
					cells.remove(i);
				}
			}
		}
	}
}
