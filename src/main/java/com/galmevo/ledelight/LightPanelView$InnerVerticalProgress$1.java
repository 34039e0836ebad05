/*
 * Runnable that, when run, calls animtorThumbSize(false) on the InnerVerticalProgress passed to
 * its constructor.
 */
package com.galmevo.ledelight;

class LightPanelView$InnerVerticalProgress$1 implements Runnable {

    final LightPanelView.InnerVerticalProgress progress;

    LightPanelView$InnerVerticalProgress$1(LightPanelView.InnerVerticalProgress progress_) {
        progress = progress_;
    }

    @Override
    public void run() {
        progress.animtorThumbSize(false);
    }
}
