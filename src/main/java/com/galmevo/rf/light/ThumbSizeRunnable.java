/*
 * Runnable that calls animtorThumbSize(false) on the vertical progress it holds, so that animation
 * can run later.
 */
package com.galmevo.rf.light;

class ThumbSizeRunnable implements Runnable {
    final RFLightPanelView.InnerVerticalProgress progress;
    
    ThumbSizeRunnable (RFLightPanelView.InnerVerticalProgress progress) {
        this.progress = progress;
    }
    
    @Override
    public void run() {
        progress.animtorThumbSize (false);
    }
}
