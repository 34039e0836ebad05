/*
 * Animator update listener that moves the progress thumb: each frame stores the animated float in
 * mThumbCoorY and redraws the view.
 */
package com.galmevo.ledelight;

import android.animation.ValueAnimator;

class LightPanelView$InnerVerticalProgress$4 implements ValueAnimator.AnimatorUpdateListener {

    final LightPanelView.InnerVerticalProgress progress;

    LightPanelView$InnerVerticalProgress$4(LightPanelView.InnerVerticalProgress progress_) {
        progress = progress_;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fac = (Float) animation.getAnimatedValue();
        progress.mThumbCoorY = fac;
        // An animated fraction of exactly 1 marks the final frame, so calculatCoorToProgress runs
        // once, after the last coordinate is stored.
        if (animation.getAnimatedFraction() == 1f) {
            progress.calculatCoorToProgress(false, false);
        }
        progress.invalidate();
    }
}
