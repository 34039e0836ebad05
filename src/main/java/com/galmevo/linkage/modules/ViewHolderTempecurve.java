/*
 * Builds a row of vertical seek bars, one per time slot from startTime to endTime in timeSpace
 * steps, each bound to one element of the export's valueArray. setViewHolder rebuilds all bars on
 * every call and creates valueArray if it is missing. It clamps stored values into the first range
 * entry's bounds and labels each bar with its slot time from getTimeDesc. setSeekbarListener
 * writes bar changes back into the same array through the valueArray field, so the export holds
 * the edited curve.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.UserConfigExport;

/**
 * 温度曲线
 * 
 *
 */
public class ViewHolderTempecurve extends CommViewHolder {
	
	public LinearLayout linVseekbars;
	private LayoutInflater mInflater;
	private int[] valueArray;
	
	/**
	 * 构造函数
	 */
	public ViewHolderTempecurve(LayoutInflater mInflater) {
		this.mInflater = mInflater;
		
		// 加载布局
		itemRoot = mInflater.inflate(R.layout.list_item_tempe_curve, null);

		// 初始化控件
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		linVseekbars = (LinearLayout) itemRoot.findViewById(R.id.lin_vseekbars);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
	}

	/**
	 * 设置数据
	 */
	@Override
	public void setViewHolder(Object msg, Context ctx, int groupPosition, int childPosition) {
		// 转型为当前数据格式
		UserConfigExport export = (UserConfigExport) msg;
		
		// 设置公用标题与下箭头
		setCommHolderTitle(export.title);
		setImvIsShow(childPosition);
				
		// Removes the bars of an earlier bind, since the same holder can be bound again.
		linVseekbars.removeAllViews();
		
		// Counts both end points: start 0, end 1380 and step 60 give 1380/60+1 = 24 bars;
		// timeSpace must be nonzero.
		int num = (export.endTime - export.startTime) / export.timeSpace + 1;

		// A new array starts with all zeros; an existing array is reused and must hold at least
		// num elements.
		if (export.valueArray == null) 
			export.valueArray = new int[num];
		
		// Keeps the export's own array, so listener writes land directly in the export.
		valueArray = export.valueArray;
		
		View view;
		for (int i = 0; i < num; i++) {
			view = mInflater.inflate(R.layout.modules_item_verseekbar, null);
			linVseekbars.addView(view);
			
			final TextView txt_top = (TextView) view.findViewById(R.id.txt_top);
			final TextView txt_bottom = (TextView) view.findViewById(R.id.txt_bottom);
			txt_top.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			txt_bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			txt_top.setTextColor(0x9A000000);
			txt_bottom.setTextColor(0x9A000000);
			final CustomVerticalSeekBar vseekbar = (CustomVerticalSeekBar) view.findViewById(R.id.ver_seekbar);
			// Only the first range entry sets the limits; with no range, neither the bar limits
			// are set nor the values clamped.
			if (export.range != null && export.range.size()>0) {
				vseekbar.setMaxProgress(export.range.get(0).maxValue);
				vseekbar.setMinProgress(export.range.get(0).minValue);
				if (export.valueArray[i]<export.range.get(0).minValue) {
					export.valueArray[i] = export.range.get(0).minValue;
				}
				if (export.valueArray[i]>export.range.get(0).maxValue) {
					export.valueArray[i] = export.range.get(0).maxValue;
				}
			}
			vseekbar.setBarColor(AppStyleManager.getStyleRGBColor(ctx));
			vseekbar.setProgressOffset(0.68f);
			
			final int progress = export.valueArray[i];
			// Applies the stored value 100 ms later on the bar's queue; the top text then shows
			// the bar's progress as it ends up, not the raw stored number.
			vseekbar.postDelayed(new Runnable() {
				@Override
				public void run() {
					vseekbar.setProgress(progress);
					txt_top.setText(new StringBuilder().append(vseekbar.getProgress()).toString());
				}
			}, 100);
			
			// Slot time label, e.g. startTime 480, timeSpace 30, i = 3 gives 570 minutes, "09:30".
			txt_bottom.setText(getTimeDesc(export.startTime + export.timeSpace*i));
			
			setSeekbarListener(i, vseekbar, txt_top);
		}
	}
	
	/**
	 * 将分钟数转换为
	 * 小时：分钟
	 */
	public String getTimeDesc(int time) {
		// Splits minutes into hours and minutes: 570 gives 9 and 30, "09:30"; hours do not wrap at
		// 24, so 1500 gives "25:00".
		int hour = time / 60;
		int min = time % 60;
		return new StringBuilder()
				.append(String.format("%02d", hour)).append(":")
				.append(String.format("%02d", min)).toString();
	}
	
	/**
	 * 给控件添加监听
	 * @param index
	 * @param seekbar
	 * @param txt_top
	 */
	private void setSeekbarListener(final int index, final CustomVerticalSeekBar seekbar, final TextView txt_top) {
		// Both listeners do the same work, one when a change finishes and one while progress
		// changes, each updating the label and valueArray[index].
		seekbar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				//温度值
				txt_top.setText(new StringBuilder().append(progress).toString());
				
				valueArray[index] = progress;
			}
		});
		seekbar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				//温度值
				txt_top.setText(new StringBuilder().append(progress).toString());
				
				valueArray[index] = progress;
			}
		});
	}

}
