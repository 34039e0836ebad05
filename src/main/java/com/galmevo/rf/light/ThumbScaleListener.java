/*
 * Animator update listener that copies each animated float into the progress's thumb scale and
 * invalidates, so the thumb is redrawn at that size every frame.
 */
package com.galmevo.rf.light;

import android.animation.ValueAnimator;

// 设置 thumb 的缩放比例
class ThumbScaleListener implements ValueAnimator.AnimatorUpdateListener {
    final RFLightPanelView.InnerVerticalProgress progress;
    
    ThumbScaleListener (RFLightPanelView.InnerVerticalProgress progress) {
        this.progress = progress;
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fac = (Float) animation.getAnimatedValue();
        progress.mThumScale = fac;
        progress.invalidate();
    }
}
