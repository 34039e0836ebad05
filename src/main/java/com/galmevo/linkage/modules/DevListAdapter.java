/*
 * Feeds one group's devices into a horizontal list, drawing each as a selectable icon with its
 * name. Tapping an icon flips that row's isSelect and mirrors the change into the group's
 * linExport.sns serial list, following its single or multi select type. It then asks the owning
 * ListItemAdapter to redraw, so the group header's count and all-select state follow the change.
 */
package com.galmevo.linkage.modules;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageTriggerExport;

import java.util.ArrayList;
import java.util.List;

public class DevListAdapter extends BaseAdapter {

	private GroupInfo groupInfo;
	private List<DevChildInfo> devChildInfos;
	private ListItemAdapter itemAdapter;

	public DevListAdapter(List<DevChildInfo> devChildInfos, GroupInfo groupInfo, ListItemAdapter itemAdapter) {
		this.devChildInfos = devChildInfos;
		this.groupInfo = groupInfo;
		this.itemAdapter = itemAdapter;
	}

	@Override
	public int getCount() {
		return devChildInfos == null ? 0 : devChildInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return devChildInfos == null ? null : devChildInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
		final DevChildInfo devChildInfo = devChildInfos.get(position);

		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler(mInflater);
			convertView = hodler.itemRoot;
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		
		// Filled circle when selected, grey/blue selector otherwise; this is set on every bind
		// because convertView may carry another row's state.
		if (devChildInfo.isSelect) {
			hodler.imvDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
			
		}else{
			hodler.imvDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
		}
		
		hodler.imvDev.setImageResource(ShareData.getDevTypeCallback().getDevIcon(
				devChildInfo.devInfo.sub_type, devChildInfo.devInfo.ext_type));

		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devChildInfo.devInfo);
		hodler.txvName.setText(wuDev.getDevName(parent.getContext(), devChildInfo.devInfo, null));
		// When the device name equals the generic scan description, several devices would share
		// one label, so the serial suffix is shown in brackets to tell them apart.
		if (wuDev.getDevName(parent.getContext(), devChildInfo.devInfo, null).equals(parent.getContext().getString(wuDev.getScanDevDescRid()))) {
			hodler.txvDesc.setVisibility(View.VISIBLE);
			hodler.txvDesc.setText(" ["+MyUtils.formatSnLast4Show(devChildInfo.devInfo.sn) + "]");
		} else {
			hodler.txvDesc.setVisibility(View.GONE);
		}
		
		hodler.imvDev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is toggled first, and both branches below read the new value; with no
				// linExport only the flag changes.
				devChildInfo.isSelect = !devChildInfo.isSelect;
				if (groupInfo.linExport != null && groupInfo.linExport.selectType == LinkageTriggerExport.SELECT_SINGLE) {
					// 单选模式
					groupInfo.linExport.sns.clear();
					// Single mode: sns was just cleared, so unselecting leaves nothing chosen,
					// while selecting clears every other row and keeps only this serial.
					if (devChildInfo.isSelect) {
						for (int i = 0; i < devChildInfos.size(); i++) {
							if (i != position) {
								devChildInfos.get(i).isSelect = false;
							}
						}
						if (devChildInfo.devInfo != null) {
							groupInfo.linExport.sns.add(devChildInfo.devInfo.sn);
						}
						
					}
				} else if (groupInfo.linExport != null) {
					// 多选模式
					if (groupInfo.linExport.sns == null) {
						groupInfo.linExport.sns = new ArrayList<Long>();
					}
					
					if (devChildInfo.isSelect) {
						if (devChildInfo.devInfo != null) {
							groupInfo.linExport.sns.add(devChildInfo.devInfo.sn);
						}
					}else {
						// Boxing explicitly makes this remove by value (the serial) rather than by
						// list index.
						groupInfo.linExport.sns.remove(Long.valueOf(devChildInfo.devInfo.sn));
					}
					
					
				}
				// Refreshing the parent rebuilds the group header, which recomputes isAllSelect
				// from sns.size() and updates the count label.
				itemAdapter.notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * Holds the views of one device cell and is cached on the cell's root through setTag.
	 */
	class ViewHodler {
		private View itemRoot;
		private ImageView imvDev;
		private TextView txvName;
		private TextView txvDesc;

		public ViewHodler(LayoutInflater mInflater) {
			itemRoot = mInflater.inflate(R.layout.layout_linkage_dev_select_item, null);
			imvDev = (ImageView) itemRoot.findViewById(R.id.imv_dev);
			txvName = (TextView) itemRoot.findViewById(R.id.txv_name);
			txvDesc = (TextView) itemRoot.findViewById(R.id.txv_desc);
		}
	}

}
