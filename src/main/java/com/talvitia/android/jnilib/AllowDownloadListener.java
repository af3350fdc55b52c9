/*
 * Handles the positive button of a download-permission dialog. It stores the app's current version
 * under KEY_USER_OK_VERSION in the download activity's private preferences, then starts the
 * downloads on that activity.
 */
package com.talvitia.android.jnilib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

class AllowDownloadListener implements DialogInterface.OnClickListener {
    final N3vDownloadActivity activity;

    AllowDownloadListener(N3vDownloadActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.i(ManagedActivity.logTag,
            "User has allowed file downloads.  Starting file downloading now.");
        SharedPreferences prefs = this.activity.getSharedPreferences(N3vDownloadActivity.PREFS_NAME,
            Context.MODE_PRIVATE);
        int currentVersion = N3vMainActivity.GetCurrentVersion(this.activity);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the version the user approved.
        editor.putInt(N3vDownloadActivity.KEY_USER_OK_VERSION, currentVersion);
        // commit writes to storage synchronously, so the approval is saved before startDownloads
        // runs.
        editor.commit();
        this.activity.startDownloads();
    }
}
