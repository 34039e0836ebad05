/*
 * Runnable that calls setProgressVisible(false) on its InnerVerticalProgress, but only if that
 * view's isSupportAutoInvisible flag is set when it runs.
 */
package com.galmevo.ledelight;

class LightPanelView$InnerVerticalProgress$2 implements Runnable {

    final LightPanelView.InnerVerticalProgress progress;

    LightPanelView$InnerVerticalProgress$2(LightPanelView.InnerVerticalProgress progress_) {
        progress = progress_;
    }

    @Override
    public void run() {
        if (progress.isSupportAutoInvisible) {
            progress.setProgressVisible(false);
        }
    }
}
