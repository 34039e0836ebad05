/*
 * Base for expandable-list row holders: each subclass inflates a layout into itemRoot, finds
 * txvTitle, and fills the row in setViewHolder using the shared helpers below.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class CommViewHolder {
    
    public TextView txvTitle;
    public View itemRoot;
    public ImageView imvDown;
    /**
     * 填充视图
     */
    protected abstract void setViewHolder(Object msg,Context ctx,int groupPosition,int childPosition);
    
    /**
     * A null title clears the text instead of leaving a recycled row's old title in place.
     */
    protected void setCommHolderTitle(String title){
        if (title == null) {
            txvTitle.setText("");
            return;
        }
        txvTitle.setText(title);
    }
    
    
    protected void setImvIsShow(int childPosition){
        if (childPosition == 0) {
            imvDown.setVisibility(View.VISIBLE);
        }else{
            imvDown.setVisibility(View.GONE);
        }
    }
    
}
