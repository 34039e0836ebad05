/*
 * Derives view sizes and font sizes in pixels as fixed fractions of the guide screen width from
 * MyUtils, then applies them to views. Several sizes build on the half-width value, so they scale
 * together. Integer division truncates each result; for example, a 1080 px width gives 540 for the
 * half width. The two static helpers at the end push a pixel font size into TextViews and a pixel
 * width and height into each view's layout params.
 */
package com.galmevo.linkage.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

public class LinkageViewByScreenUtils
{

    /**
     * Read once in the constructor, so it keeps that value, while the static getters query MyUtils
     * again on every call.
     */
    public int sceenWidth;

    public LinkageViewByScreenUtils()
    {
        sceenWidth = MyUtils.getGuideScreenWidth();
    }

    public static int getScreenWidth()
    {
        return MyUtils.getGuideScreenWidth();
    }

    /**
     * Half the screen width, used as the base for several sizes below; for example, 1080 gives
     * 540.
     */
    public static int getModulesStaggHeaderDevWidith()
    {
        return getScreenWidth() / 2;
    }

    public static int getModulesStaggHeaderDevHeight()
    {
        // Division by a double, then truncation: 1080 / 2.4 = 450.
        return (int) (getScreenWidth() / 2.4);
    }

    public static int getModulesStaggHeaderBigFont()
    {
        // For example, 540 / 6 = 90 px.
        return getModulesStaggHeaderDevWidith() / 6;
    }

    public static int getModulesStaggHeaderDespFont()
    {
        return getModulesStaggHeaderDevWidith() / 12;
    }

    public static int getModulesStaggHeaderImgWidith()
    {
        return getScreenWidth() / 9;
    }

    public static int getModulesStaggHeaderAddFont()
    {
        return getScreenWidth() / 20;
    }

    public static int getModulesStaggHeaderAddSamllFont()
    {
        return getScreenWidth() / 30;
    }

    public static int getModulesStaggItemIfImgWidith()
    {
        return getScreenWidth() / 9;
    }

    public static int getModulesStaggItemThenImgWidith()
    {
        return getScreenWidth() / 12;
    }

    public static int getModulesStaggItemDespFont()
    {
        return getModulesStaggHeaderDevWidith() / 12;
    }

    public static int getModulesStaggHeaderTangleWidth()
    {
        return getModulesStaggHeaderDevWidith() / 24;
    }

    public static int getModulesStaggItemMargin()
    {
        // For example, 540 / 72 = 7 px, after truncating 7.5.
        return getModulesStaggHeaderDevWidith() / 72;
    }

    public static int getModulesStaggItemPadding()
    {
        return getScreenWidth() / 24;
    }

    public static int getModulesStaggItemAddFont()
    {
        return getScreenWidth() / 26;
    }

    public static int getModulesStaggItemAddH()
    {
        return getScreenWidth() / 11;
    }

    public static int getModulesItemDevImgWidith()
    {
        return getScreenWidth() / 12;
    }

    public static int getModulesItemDevImgTopBMarginWidith()
    {
        return getScreenWidth() / 18;
    }

    public static int getModulesItemThenDevImgLRMarginWidith()
    {
        return getScreenWidth() / 52;
    }

    public static int getModulesItemDespFont()
    {
        return getScreenWidth() / 30;
    }

    public static int getModulesItemTitleFont()
    {
        return (int) (getScreenWidth() / 22.5);
    }

    public static int getModulesItemDespTotopW()
    {
        return getScreenWidth() / 30;
    }

    public static int getRulesItemDespTotopW()
    {
        return getScreenWidth() / 60;
    }
    
    public static int getShareGroupDespFont()
    {
    	return getScreenWidth() / 26;
    }
    
    public static int getShareGroupQRWidth()
    {
    	// Leaves room for a border on both sides. For example, 1080 / 1.8 = 600, minus 2 × 54 =
    	// 492 px.
    	return (int) (getScreenWidth() / 1.8) - getShareQRImgBorder() * 2;
    }
    
    public static int getShareGroupImgDespFont()
    {
    	return getScreenWidth() / 20;
    }
    
    public static int getShareGroupTimeDespFont()
    {
    	return getScreenWidth() / 30;
    }
    
    public static int getShareGroupTimeFont()
    {
    	return (int) (getScreenWidth() / 22.5);
    }
    
    public static int getShareQRImgBorder()
    {
    	// For example, 1080 / 20 = 54 px; the QR width above subtracts this twice.
    	return getScreenWidth() / 20;
    }

    /**
     * Returns the smaller of the two values; when they are equal, height is returned, which is the
     * same number.
     */
    public static int getSizeByWidthOrHeight(int width, int height)
    {
        if (width >= height)
        {
            return height;
        }
        else
        {
            return width;
        }
    }

    /**
     * TextView.setTextSize(float) reads its argument in scaled pixels, so each pixel size is first
     * converted with px2dip against the application context.
     */
    public static void setTextSize(int fontPx, TextView... tvs)
    {
        for (TextView tv : tvs)
        {
            tv.setTextSize(MyUtils.px2dip(CLibApplication.getAppContext(), fontPx));
        }
    }

    /**
     * Each view must already carry layout params; a view whose getLayoutParams returns null makes
     * this throw. Calling setLayoutParams applies the change to the view.
     */
    public static void setLayoutParams(int w_px, int h_px, View... fvs)
    {
        ViewGroup.LayoutParams lp = null;
        for (View fv : fvs)
        {
            lp = fv.getLayoutParams();
            lp.height = h_px;
            lp.width = w_px;
            fv.setLayoutParams(lp);
        }
    }
}
