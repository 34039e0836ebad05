/*
 * Holds the views of a device-selection row: a bar, a logo button, a title, a selection mark, a
 * bottom divider and a down arrow. Binding through setViewHolder does nothing, so whoever uses
 * this holder sets its state through the public fields.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.R;

public class ViewHolderDevDecs extends CommViewHolder {
    public RelativeLayout bar;
    public BaseButton imvDev;            // 设备logo
    public ImageView viewSelect;             // 被选中时在设备右端所显示的标志
    public View viewBottom;                  // 横分割线

    public ViewHolderDevDecs(LayoutInflater mInflater){
        itemRoot = mInflater.inflate(R.layout.list_child_style_dev_select_item, null);
        bar = (RelativeLayout) itemRoot.findViewById(R.id.rel_bar);
        this.imvDev     = (BaseButton)itemRoot.findViewById(R.id.imv_dev_type);
        // The logo is hidden once at creation, and nothing in this class shows it again.
        this.imvDev.setVisibility(View.GONE);
        this.txvTitle    = (TextView)itemRoot.findViewById(R.id.txv_title);
        this.viewSelect  = (ImageView)itemRoot.findViewById(R.id.view_select);
        this.viewBottom = itemRoot.findViewById(R.id.view_bottom);
        imvDown                 = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
    }

    @Override
    protected void setViewHolder(Object msg, Context ctx, int groupPosition, int childPosition) {

        // Deliberately empty binding; the title, selection mark and divider keep whatever the
        // caller last set, including on recycled rows.
        return;
    }
}
