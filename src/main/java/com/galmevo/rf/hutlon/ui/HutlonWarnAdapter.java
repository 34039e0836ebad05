/*
 * Binds alarm history entries to list rows, reusing recycled rows through a view holder stored in
 * each row's tag. Each row shows the formatted date and the category, and the divider line is
 * hidden on the last row only.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.List;

/**
 * 告警日志在 list 显示时候的 adapter
 */
public class HutlonWarnAdapter extends BaseListAdapter<HutlonHistory> {

	public HutlonWarnAdapter(Context context, List<HutlonHistory> ds) {
		super(context, ds);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WarnViewHolder holder;
		if (convertView == null) {
			holder = new WarnViewHolder();
			// On first use the row layout is inflated and its child views are cached in the
			// holder, so recycled rows skip findViewById.
			convertView = View.inflate(mContext,R.layout.item_list_warming, null);
			holder.mDate = (TextView) convertView.findViewById(R.id.warming_date);
			holder.mCategory = (TextView) convertView.findViewById(R.id.warming_category);
			holder.mLine = convertView.findViewById(R.id.warming_buttom_line);
			convertView.setTag(holder);
		} else {
			holder = (WarnViewHolder) convertView.getTag();
		}
		HutlonHistory history = mDataSource.get(position);
		holder.mDate.setText(HtlHelper.getHutlonDate(mContext,history.date));
		holder.mCategory.setText(history.category);
		// Visibility is set in both branches because a recycled row keeps whatever visibility it
		// had for its previous position.
		if(position == getCount() - 1 ){
			holder.mLine.setVisibility(View.INVISIBLE);
		}else{
			holder.mLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

    class WarnViewHolder {
		public TextView mDate;//日期
        public TextView mCategory;//告警类型
		public View mLine;//底部的分割线
    }
}
