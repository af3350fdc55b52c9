/*
 * Handles the negative button of the download-permission dialog. It logs the refusal and calls
 * cancelDownload on the download activity.
 */
package com.talvitia.android.jnilib;

import android.content.DialogInterface;
import android.util.Log;

class DisallowDownloadListener implements DialogInterface.OnClickListener {
    final N3vDownloadActivity activity;

    DisallowDownloadListener(N3vDownloadActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.e(ManagedActivity.logTag, "User has disallowed file downloads.  Exiting.");
        this.activity.cancelDownload();
    }
}
