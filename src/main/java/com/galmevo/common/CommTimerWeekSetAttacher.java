/*
 * Ties the seven day buttons and the all button of the week-kit layout to a bitmask of chosen days
 * and keeps their selected states in step with it. Each day view carries its bit index as its tag:
 * Sunday is 0, Monday 1, up to Saturday 6. A click flips that bit or toggles all seven, and the
 * listener then receives the new mask. Colours are set by setStyle or setStyleColor, but
 * backgrounds are built only when buildAttacer runs, so styles must be set before that call.
 */
package com.galmevo.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;

public class CommTimerWeekSetAttacher implements OnClickListener {

	public enum WeekLayoutStyle {
		
		WHITE,
		
		BLACK
	}
	
	private View mViewMon;
	private View mViewTues;
	private View mViewWend;
	private View mViewThur;
	private View mViewFri;
	private View mViewSat;
	private View mViewSun;
	private View mViewAll;
	
	private float mStrokeSize = 0.5f;
	private int mStrokeColor;
	private int mBackgroudColor;
	private int mMainColor;
	
	/**
	 * Bit n set means the day tagged n is chosen, and 0x7f (127) means every day; for example,
	 * Monday and Wednesday give 2 + 8 = 10.
	 */
	private int mWeek = 0;
	private ViewGroup mRootContainer;
	
	private WeekItemClickListener listener;
	
	public interface WeekItemClickListener {
		
		public abstract void itemClick(int newWeek);		
	}
	
	public CommTimerWeekSetAttacher(ViewGroup rootContainer) {
			
		mRootContainer = rootContainer;
		// initView looks up fixed child ids, so a root with any other id is refused before those
		// lookups run.
		if (mRootContainer.getId() != R.id.lil_week_kit_layout) {
			throw new IllegalArgumentException("need layout_timer_week_kit xml");
		}
		
		initView();
		
		setStyle(WeekLayoutStyle.WHITE);
	}
	
	private void initView() {
		
		mViewMon = bindOnClickEvent(R.id.tv_mon, 1);
		mViewTues = bindOnClickEvent(R.id.tv_tues, 2);
		mViewWend = bindOnClickEvent(R.id.tv_wedn, 3);
		mViewThur = bindOnClickEvent(R.id.tv_thur, 4);
		mViewFri = bindOnClickEvent(R.id.tv_fri, 5);
		mViewSat = bindOnClickEvent(R.id.tv_sat, 6);
		// The all view's tag of -1 is never shifted, because onClick handles that view by its id
		// and refreshAllView leaves it out of the day loop.
		mViewSun = bindOnClickEvent(R.id.tv_sun, 0);
		mViewAll = bindOnClickEvent(R.id.tv_all, -1);
	}
	
	public void buildAttacer() {
		setItemBackgroudDrawable(mViewMon);
		setItemBackgroudDrawable(mViewTues);
		setItemBackgroudDrawable(mViewWend);
		setItemBackgroudDrawable(mViewThur);
		setItemBackgroudDrawable(mViewFri);
		setItemBackgroudDrawable(mViewSat);
		setItemBackgroudDrawable(mViewSun);
		setItemBackgroudDrawable(mViewAll);
	}
	
	public void setStyle(WeekLayoutStyle style) {
		Resources rs = mRootContainer.getContext().getResources();
		switch(style) {
		case WHITE:
			setStyleColor(rs.getColor(R.color.main_color), 
					rs.getColor(R.color.black_15), rs.getColor(R.color.black_10));
			break;
		case BLACK:
			setStyleColor(rs.getColor(R.color.main_color), 
					rs.getColor(R.color.timer_week_selector_bt_stroke), rs.getColor(R.color.timer_week_selector_bt_bg));
			break;
		}
	}
	
	public void setStyleColor(final int mainColor, final int strokeColor, final int backgroudColor) {
		mMainColor = mainColor;
		mStrokeColor = strokeColor;
		mBackgroudColor = backgroudColor;
	}
	
	public void setWeek(int week) {
		mWeek = week;
		refreshAllView();
	}
	
	public void setWeekItemClickListener(WeekItemClickListener listener) {
		this.listener = listener;
	}
	
	private View bindOnClickEvent(int resId, int tag) {
		View view = mRootContainer.findViewById(resId);
		view.setOnClickListener(this);
		view.setTag(tag);
		return view;
	}
	
	private void setItemBackgroudDrawable(View view) {
		// Three circle drawables built from the current colours feed one state list, so the
		// selected flag set by refreshAllView changes how each button looks.
		Drawable selected = ViewUtils.buildShapeStrokeCircleDrawable(mMainColor, mMainColor, mStrokeSize);
		Drawable pressed = ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mMainColor, mStrokeSize);
		Drawable normal = ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mBackgroudColor, mStrokeSize);
		Drawable stDrawable = ViewUtils.buildStateListDrawable(null, selected, pressed, normal);
		view.setBackgroundDrawable(stDrawable);
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.tv_all) {
			// A full or negative mask is cleared to 0, and anything else becomes all seven days;
			// for example, 10 becomes 127 and 127 becomes 0.
			mWeek = (mWeek < 0 || mWeek >= 127) ? 0 : 0x7f;
			refreshAllView();
		} else {
			// The view's selected flag is toggled first and then decides whether its bit is set or
			// cleared; refreshAllView afterwards recomputes every state from the mask.
			int tmpWeek = 1 << ((Integer) v.getTag());
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {
				mWeek |= tmpWeek;
			} else {
				mWeek &= (~tmpWeek);
			}
			refreshAllView();
		}
		
		if (listener != null) {
			listener.itemClick(mWeek);
		}
	}

	private void refreshAllView() {
		
		// The all view counts as selected for 127 or more, or for a negative mask, not by checking
		// each day bit.
		mViewAll.setSelected(mWeek < 0 || mWeek >= 127);
		
		setWeekDayStatus(mViewMon);
		setWeekDayStatus(mViewTues);
		setWeekDayStatus(mViewWend);
		setWeekDayStatus(mViewThur);
		setWeekDayStatus(mViewFri);
		setWeekDayStatus(mViewSat);
		setWeekDayStatus(mViewSun);
	}
	
	private void setWeekDayStatus(View v) {
		int dayIndex = ((Integer) v.getTag());
		v.setSelected((mWeek & (1 << dayIndex)) != 0);
	}
}
