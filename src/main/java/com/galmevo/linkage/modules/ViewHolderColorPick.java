/*
 * Shows a colour setting whose int packs brightness and colour together, as a title, a brightness
 * text, a bordered circle and a coloured bar. Tapping the bar starts SelectColorActivy for a
 * result and passes the row's positions, title and raw packed value.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.view.CircleView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.UserConfigExport;

public class ViewHolderColorPick extends CommViewHolder {
    public CircleView circleView;
    public RelativeLayout bar;
    public TextView txvValue;

    public ViewHolderColorPick(LayoutInflater mInflater){
        itemRoot = mInflater.inflate(R.layout.list_item_colorpick, null);
        bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
        this.txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        this.txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
        this.circleView =(CircleView) itemRoot.findViewById(R.id.circle_view);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
    }
    @Override
    protected void setViewHolder(final Object msg, final Context ctx, final int groupPosition, final int childPosition) {
        final UserConfigExport export = (UserConfigExport)msg;
        int light;
        int colorValue;

        setCommHolderTitle(export.title);
        setImvIsShow(childPosition);

        // brightness is stored in the top byte, the RGB color in the lower three bytes
        light = (export.value & 0xff000000) >> 24;
        // OR-ing 0xff000000 forces the alpha byte to fully opaque, so the brightness byte never
        // shows through as transparency; for example, 0x32FF8000 gives light 50 and colour
        // 0xFFFF8000.
        colorValue = (export.value | 0xff000000);
        // Shows the localized prefix, then the brightness number, then a percent sign, such as a
        // prefix followed by 50%.
        txvValue.setText(ctx.getString(R.string.light_set)+light+"%");
        circleView.setBorderColor(colorValue);
        bar.setBackgroundColor(colorValue);

        // ctx must be an Activity, or the cast inside the click fails; request code 0 is used, and
        // the extras carry the unmodified packed value, not the opaque colour.
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent ();
                Bundle b = new Bundle();
                intent.setClass(ctx, SelectColorActivy.class);
                b.putInt("groupPosition"	, groupPosition);
                b.putInt("childPosition", childPosition);
                b.putString("title", export.title);
                b.putInt("value", export.value);
                intent.putExtras(b);
                ((Activity) ctx).startActivityForResult(intent, 0);
            }
        });
    }
}
