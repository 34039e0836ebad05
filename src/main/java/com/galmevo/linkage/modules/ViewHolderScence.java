/*
 * Binds a UserConfigExport to a horizontal strip of image tiles, one tile per range entry, plus a
 * value text. The inner ImageAdapter reads the export and reuses the outer holder's bitmapUtil,
 * txvValue and imageAdapter. Tapping a tile sets the export's value, updates the text and redraws
 * the strip, so the highlight moves to the tapped tile.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.UserConfigExport;

public class ViewHolderScence extends CommViewHolder {

    public  HorizontalListView listSelect;
    public TextView txvValue;
    /**
     * Replaced on every bind; tile clicks refresh whichever adapter this field holds at click
     * time.
     */
    private ImageAdapter imageAdapter;
    private BitmapUtils bitmapUtil;

    public ViewHolderScence(LayoutInflater mInflater){
        itemRoot = mInflater.inflate(R.layout.list_item_scence, null);
        txvTitle         = (TextView)itemRoot.findViewById(R.id.txv_title);
        txvValue     = (TextView)itemRoot.findViewById(R.id.txv_value);
        listSelect = (HorizontalListView) itemRoot.findViewById(R.id.hor_list);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);

    }

    @Override
    public void setViewHolder(Object msg,final Context ctx, int groupPosition,int childPosition) {
        final UserConfigExport export = (UserConfigExport)msg;
        // Fetched before the adapter is attached, because getView needs it to load tile images.
        bitmapUtil = BitmapUtils.getInstance(ctx);

        setCommHolderTitle(export.title);
        setImvIsShow(childPosition);

        // An empty range clears the value and the list before returning, so a recycled row does
        // not keep the previous item's list.
        if(export.range == null || export.range.size() <= 0){
            txvValue.setText("");
            imageAdapter = new ImageAdapter(export);
            listSelect.setAdapter(imageAdapter);
            return;
        }
        // Label of the currently selected entry plus unit; the adapter is rebuilt afterwards so
        // the strip matches this export.
        txvValue.setText(export.range.get(export.getUserConfigIndex()).label + export.getUserConfigUnit());
        imageAdapter = new ImageAdapter(export);
        listSelect.setAdapter(imageAdapter);
    }

    /**
     * Non-static inner class, so getView can reach the outer holder's text view, bitmap helper and
     * current adapter.
     */
    public class ImageAdapter extends BaseAdapter {

        UserConfigExport msg;

        public ImageAdapter(UserConfigExport msg){
            this.msg = msg;
        }

        @Override
        public int getCount() {
            // A null export or null range gives zero tiles, and getItem then returns null.
            if (msg == null || msg.range == null){
                return 0;
            }
            else {
                return msg.range.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if(getCount() == 0){
                return null;
            }
            else {
                return msg.range.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final  int position, View convertView, ViewGroup parent) {
             // A fresh tile is inflated on every call and the passed convertView is ignored, so no
             // tile state is carried between positions.
             convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_style_scence, null, false);
             ImageView imvType = (ImageView) convertView.findViewById(R.id.imv_type);
             TextView value = (TextView)convertView.findViewById(R.id.txv_name);

            // An image is loaded only when imageArray has an entry at this position; otherwise the
            // layout's default image stays.
            if(msg.imageArray != null && msg.imageArray.size() > position){
                bitmapUtil.display(imvType, msg.imageArray.get(position));
            }

            value.setText(msg.range.get(position).label+msg.getUserConfigUnit());
            // The selected tile gets a dark 0x9A black overlay and the others a light 0x33 one.
            if(msg.getUserConfigIndex() == position){
                value.setBackgroundColor(0x9A000000);
            }
            else{
                value.setBackgroundColor(0x33000000);
            }

            imvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged reruns getView for every tile, so the overlay follows
                    // the new getUserConfigIndex.
                    msg.setValue(msg.range.get(position).value);
                    txvValue.setText(msg.range.get(position).label+msg.getUserConfigUnit());
                    imageAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }
}
