/*
 * Binds a UserConfigExport with a list of allowed entries to a horizontal wheel picker. Every
 * range entry becomes one display string. Temperatures go through getDisplayTemp plus the unit
 * string, and other entries use label plus unit. The wheel starts at the export's current index,
 * and both wheel listeners copy the picked entry's value into the export and refresh the value
 * text.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.UserConfigExport;

public class ViewHolderGallery extends CommViewHolder {

    public TextView txvValue;
    public HorizontalWheelView horizontalWheelView;

    public ViewHolderGallery(LayoutInflater mInflater){
        itemRoot = mInflater.inflate(R.layout.list_item_grally, null);
        txvTitle         = (TextView)itemRoot.findViewById(R.id.txv_title);
        txvValue     = (TextView)itemRoot.findViewById(R.id.txv_value);
        horizontalWheelView    = (HorizontalWheelView) itemRoot.findViewById(R.id.hor_wheelview);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
    }

    @Override
    public void setViewHolder(Object msg,final Context ctx, int groupPosition,int childPosition) {
        final UserConfigExport export = (UserConfigExport)msg;

        setCommHolderTitle(export.title);
        setImvIsShow(childPosition);

        // With no range the value text and the wheel listeners are cleared, so a recycled row
        // does not write into the previous item.
        if(export.range == null || export.range.size() <= 0){
            txvValue.setText("");
            horizontalWheelView.setOnValueChangeFinishListener(null);
            horizontalWheelView.setOnValueChangedListener(null);
            return;
        }

        export.standard = 1;
        String[] dispItems = new String[export.range.size()];
        // Computed once and captured by both listeners, so later labels use the same formatting as
        // the initial text.
        final boolean isTemp = export.isTemp();
        if(isTemp){
            // The current text comes from the range entry at getUserConfigIndex, not from
            // export.value printed directly.
            txvValue.setText(getDisplayTemp(ctx,export.range.get(export.getUserConfigIndex()).value)+ MyUtils.getTempUintString(ctx));
        }
        else {
            txvValue.setText(export.range.get(export.getUserConfigIndex()).label + export.getUserConfigUnit());
        }
        // dispItems[i] matches range.get(i), so wheel position i can be turned straight back into
        // range.get(i).value.
        for(int i = 0; i < dispItems.length; i++){
            if(isTemp){
                dispItems[i] = getDisplayTemp(ctx,export.range.get(i).value)+MyUtils.getTempUintString(ctx);
            }
            else {
                dispItems[i] = export.range.get(i).label + export.getUserConfigUnit();
            }
        }

        // Positions run from 0 to length minus 1; five entries give 0 to 4, and with wrapping off
        // the wheel stops at both ends.
        horizontalWheelView.setMaxValue(dispItems.length - 1);
        horizontalWheelView.setWrapSelectorWheel(false);
        horizontalWheelView.setDisplayedValues(dispItems);
        horizontalWheelView.setValue(export.getUserConfigIndex());
        horizontalWheelView.setNormalTextColor(AppStyleManager.getStyleRGBColor(ctx));
        horizontalWheelView.setDefaultSoundEnable(true);

        // Both the finished-change and live-change listeners do the same update; the size check
        // skips any position past the end of the range instead of throwing.
        horizontalWheelView.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(HorizontalWheelView picker,int value) {
                if(export.range.size() > value){
                    export.value = export.range.get(value).value;
                    Log.Activity.d("msg.value = " + export.value);
                    if(isTemp){
                        txvValue.setText(getDisplayTemp(ctx,export.range.get(value).value) +
                                MyUtils.getTempUintString(ctx));
                    }
                    else {
                        txvValue.setText(export.range.get(value).label + export.getUserConfigUnit());
                    }
                }

            }
        });

        horizontalWheelView.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(HorizontalWheelView picker,int oldVal, int newVal) {
                if(export.range.size() > newVal){
                    export.value = export.range.get(newVal).value;
                    Log.Activity.d("msg.value = " + export.value);
                    if(isTemp){
                        txvValue.setText(getDisplayTemp(ctx,export.range.get(newVal).value) +
                                MyUtils.getTempUintString(ctx));
                    }
                    else {
                        txvValue.setText(export.range.get(newVal).label + export.getUserConfigUnit());
                    }
                }
            }
        });

    }

    // values are stored in Fahrenheit; converted when the configured unit is 1
    public static int getDisplayTemp(Context ctx,int fah){
        // Rounded to the nearest whole degree, e.g. 24.6 becomes 25 and -4.4 becomes -4.
        if(Config.getInstance(ctx).getTempUnit()==Config.TEMP_UINT_CENTI){
            // The Fahrenheit int is widened to float before conversion, so the fraction survives
            // until Math.round.
            return Math.round(MyUtils.fah2centi((float) fah));
        }
        else {
            return fah;
        }
    }
}
