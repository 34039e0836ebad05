/*
 * Holder for a device-type row showing a title, a device icon and an all-select button whose
 * visibility and label follow the item's select type, device count and isAllSelect flag.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageTriggerExport;

public class GroupViewHolderDev extends CommViewHolder {

	public RelativeLayout bar;
	public ImageView imvDev;
	public RelativeLayout btnAllSel;
	public TextView txvBtnAll;
	public ImageView imvShow;

	public GroupViewHolderDev(LayoutInflater mInflater) {
		itemRoot = mInflater.inflate(R.layout.list_group_style_dev_type_item, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
		imvDev = (ImageView) itemRoot.findViewById(R.id.imv_dev);
		btnAllSel = (RelativeLayout) itemRoot.findViewById(R.id.rl_btn_all);
		txvBtnAll = (TextView) itemRoot.findViewById(R.id.txv_btn_all);
		imvShow = (ImageView) itemRoot.findViewById(R.id.imv_show_btn);
	}

	@Override
	protected void setViewHolder(Object msg, Context ctx, int groupPosition, int childPosition) {
		SupprotDev supItem = (SupprotDev) msg;
		setCommHolderTitle(supItem.title);

		// 设置设备icon
		imvDev.setImageResource(supItem.devImgId);
		// 设置全选按钮是否显示
		if (supItem.linExport != null && supItem.linExport.selectType == LinkageTriggerExport.SELECT_SINGLE) {
			// 单选，不显示
			btnAllSel.setVisibility(View.GONE);
		} else if (supItem.linExport != null && supItem.linExport.selectType == LinkageTriggerExport.SELECT_MULTI) {
		
			// Multi select shows all-select only with more than one device: devCount 2 shows it, 1
			// hides it. Single select always hides it, and any other select type or a null
			// linExport leaves the visibility as the recycled view had it.
			if (supItem.devCount > 1) {
				btnAllSel.setVisibility(View.VISIBLE);
			}else {
				btnAllSel.setVisibility(View.GONE);
			}
		}
		
		// The label offers the opposite action, so it reads unselect-all when everything is
		// already selected.
		if (supItem.isAllSelect) {
			txvBtnAll.setText(ctx.getString(R.string.dev_all_unselect));
		}else {
			txvBtnAll.setText(ctx.getString(R.string.dev_all_select));
		}
		
	}

}
