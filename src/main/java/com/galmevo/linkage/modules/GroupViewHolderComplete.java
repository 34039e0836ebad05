/*
 * Holder for a row inflated from list_item_button that shows only a title.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class GroupViewHolderComplete extends CommViewHolder {

	public RelativeLayout bar;

	public GroupViewHolderComplete(LayoutInflater mInflater) {
		itemRoot = mInflater.inflate(R.layout.list_item_button, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
	}

	@Override
	protected void setViewHolder(Object msg, Context ctx, int groupPosition,
			int childPosition) {
		// msg must be a non-null SupprotDev; a null title is shown as empty by the base class.
		SupprotDev info = (SupprotDev) msg;
		setCommHolderTitle(info.title);
	}

}
