/*
 * Holds the icon, its alpha, an optional label with its color, and the state of one pad button,
 * where its list position decides the direction.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 自定义圆弧按钮控件节点
 */
public class CircleFlowerBtnItem {
    /**
     * 按钮相关信息
     */
    public Drawable drawable;//图片
    /**
     * Used as icon alpha when the pad background is shown; constructors without this argument
     * leave it 0.
     */
    public int drawableAlpha;

    public String desp;//描述
    /**
     * 0 means the label keeps its existing color.
     */
    public int despColor;//描述字体颜色

    /**
     * One of the STAT_ constants; no constructor sets it, so it starts at 0, which is STAT_ENABLE.
     */
    public int stat;

    public CircleFlowerBtnItem(Context context, int drawableid) {
        // Loads the drawable from the given resource id.
        this.drawable = context.getResources().getDrawable(drawableid);
    }

    public CircleFlowerBtnItem(Context context, int drawableid, int drawableAlpha) {
        this.drawable = context.getResources().getDrawable(drawableid);
        this.drawableAlpha = drawableAlpha;
    }

    public CircleFlowerBtnItem(Context context, String desp, int drawableid) {
        this.desp = desp;
        this.drawable = context.getResources().getDrawable(drawableid);
    }

    public CircleFlowerBtnItem(Context context, String desp, int despColor, int drawableid, int drawableAlpha) {
        this.desp = desp;
        this.despColor = despColor;
        this.drawable = context.getResources().getDrawable(drawableid);
        this.drawableAlpha = drawableAlpha;
    }
}
