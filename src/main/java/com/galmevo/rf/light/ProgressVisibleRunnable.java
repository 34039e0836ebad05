/*
 * Runnable that, when run, hides the progress display of the vertical progress it was built with.
 */
package com.galmevo.rf.light;

class ProgressVisibleRunnable implements Runnable {
    final RFLightPanelView.InnerVerticalProgress progress;
    
    ProgressVisibleRunnable (RFLightPanelView.InnerVerticalProgress progress) {
        this.progress = progress;
    }
    
    @Override
    public void run() {
        progress.setProgressVisible(false);
    }
}
