/*
 * Binds one UserConfigExport to a checkbox row, showing value 0 as unchecked and any other value
 * as checked; a click writes 1 or 0 straight back into the same export object.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.data.UserConfigExport;

public class ViewHolderCheckbox extends CommViewHolder {
    public CheckBox itemCheckbox;

    public ViewHolderCheckbox(LayoutInflater mInflater){
        itemRoot = mInflater.inflate(R.layout.list_item_checkbox, null);
        txvTitle         = (TextView) itemRoot.findViewById(R.id.txv_title);
        itemCheckbox     = (CheckBox) itemRoot.findViewById(R.id.item_checkbox);
        imvDown                 = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
    }

    @Override
    protected void setViewHolder(Object msg, final Context ctx, int groupPosition, int childPosition) {
        final UserConfigExport export = (UserConfigExport) msg;

        setCommHolderTitle(export.title);
        setImvIsShow(childPosition);

        // Any nonzero value checks the box; for example, value 2 shows as checked, and the next
        // click stores 0 or 1, never 2.
        if(export.value == 0){
            itemCheckbox.setChecked(false);
        }
        else {
            itemCheckbox.setChecked(true);
        }

        // The listener is replaced on every bind, so a recycled row writes only into the export it
        // was last bound to.
        itemCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked())
                    export.value = 1;
                else
                    export.value = 0;
            }
        });
    }
}
