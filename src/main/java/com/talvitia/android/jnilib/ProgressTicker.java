/*
 * Runnable that calls tickProgress on its activity, then reposts itself on the activity's handler
 * 100 ms later. It removes any pending copy first, so only one stays queued.
 */
package com.talvitia.android.jnilib;

class ProgressTicker implements Runnable {
    final ProgressActivity activity;

    ProgressTicker(ProgressActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.tickProgress();
        this.activity.handler.removeCallbacks(this.activity.progressTicker);
        this.activity.handler.postDelayed(this.activity.progressTicker, 100);
    }
}
