/*
 * Click handler for a cancel button that calls cancelDownload on its ProgressActivity, which
 * finishes that screen with RESULT_CANCELLED.
 */
package com.talvitia.android.jnilib;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ProgressActivity activity;

    CancelClickListener(ProgressActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.cancelDownload();
    }
}
