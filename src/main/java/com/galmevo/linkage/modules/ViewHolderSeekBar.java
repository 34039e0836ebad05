/*
 * Binds a UserConfigExport to a slider whose bounds come from the first range entry, with the
 * current value and unit shown as text. When a drag finishes, the new progress is written into the
 * export and the text is refreshed.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.HorizontalProgressTextSeekbar;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.UserConfigExport;

public class ViewHolderSeekBar extends CommViewHolder {

    public TextView txvValue;
    public HorizontalProgressTextSeekbar seekbar;

    public ViewHolderSeekBar(LayoutInflater mInflater){
        itemRoot = mInflater.inflate(R.layout.list_item_seekbar, null);
        txvTitle         = (TextView)itemRoot.findViewById(R.id.txv_title);
        txvValue     = (TextView)itemRoot.findViewById(R.id.txv_value);
        seekbar    = (HorizontalProgressTextSeekbar) itemRoot.findViewById(R.id.seekbar_setting);
        imvDown                 = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
    }

    @Override
    public void setViewHolder(Object msg, Context ctx, int groupPosition,int childPosition) {
        final UserConfigExport export = (UserConfigExport) msg;

        setCommHolderTitle(export.title);
        setImvIsShow(childPosition);

        txvValue.setText(export.value+export.getUserConfigUnit());
        // Only the first range entry's minValue and maxValue are used; with a null or empty range
        // the bar keeps whatever bounds it already had, which on a recycled row are the previous
        // item's.
        if (export.range != null && export.range.size() > 0) {
            seekbar.setMaxProgress(export.range.get(0).maxValue);
            seekbar.setMinProgress(export.range.get(0).minValue);
        }

        // Set after the bounds, so the value is placed within this item's range and not the last
        // one's.
        seekbar.setProgress(export.value);
        seekbar.setIsShowProgressText(false);        
        seekbar.setThumbStroke(2, 0x12000000);
        seekbar.setBarColor(AppStyleManager.getStyleRGBColor(ctx));
        // Only the finish listener is registered, so the export and text change when a drag ends,
        // not during it; each bind replaces the previous listener.
        seekbar.setProgressChangeFinishListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int progress) {
                export.value = progress;
                txvValue.setText(export.value + export.getUserConfigUnit());
                // Pushes the stored value back into the bar so the thumb and text agree.
                seekbar.setProgress(export.value);
            }
        });

    }
}
