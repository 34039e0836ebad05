/*
 * Animator update listener that copies each animated float into the progress view's mThumScale and
 * calls invalidate, so every frame redraws with the new scale.
 */
package com.galmevo.ledelight;

import android.animation.ValueAnimator;

class LightPanelView$InnerVerticalProgress$3 implements ValueAnimator.AnimatorUpdateListener {

    final LightPanelView.InnerVerticalProgress progress;

    LightPanelView$InnerVerticalProgress$3(LightPanelView.InnerVerticalProgress progress_) {
        progress = progress_;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values; any other animated type fails this cast with a
        // ClassCastException.
        float fac = (Float) animation.getAnimatedValue();
        progress.mThumScale = fac;
        progress.invalidate();
    }
}
