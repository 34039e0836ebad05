/*
 * Animator update listener that moves the progress's thumb to each animated Y coordinate and
 * redraws it, converting the position back into a progress value on the final frame.
 */
package com.galmevo.rf.light;

import android.animation.ValueAnimator;

// 设置 thumb 的坐标
class ThumbCoorListener implements ValueAnimator.AnimatorUpdateListener {
    final RFLightPanelView.InnerVerticalProgress progress;
    
    ThumbCoorListener( RFLightPanelView.InnerVerticalProgress progress) {
        this.progress = progress;
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fac = (Float) animation.getAnimatedValue();
        progress.mThumbCoorY = fac;
        // The coordinate-to-progress conversion waits for fraction 1.0 instead of running on every
        // frame.
        if (animation.getAnimatedFraction() == 1.0f) {
            progress.calculatCoorToProgress (false, false);
        }
        progress.invalidate();
    }
}
