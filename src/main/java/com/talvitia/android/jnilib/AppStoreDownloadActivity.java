/*
 * Base for a progress screen tied to store downloads. Its interface methods report that nothing
 * needs downloading or unpacking, and its intents relaunch the same concrete class. On creation it
 * reads a serialized LauncherConfig from the intent extras. If the config is present, it lays out
 * the screen from that config's ids and shows the DetermingFiles string. onNewIntent replaces the
 * stored intent, so later getIntent calls see the newest one.
 */
package com.talvitia.android.jnilib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public abstract class AppStoreDownloadActivity extends ProgressActivity implements
    N3vAppStoreDownloadIface {
    /**
     * Stays null when the extras are missing or hold nothing under LAUNCHER_CONFIG_KEY, so
     * subclasses can find it null after onCreate.
     */
    protected LauncherConfig launcherConfig;

    public AppStoreDownloadActivity() {
        super();
        this.launcherConfig = null;
    }

    @Override
    public Intent buildIntent(Activity activity, boolean flag) {
        // The flag is ignored; the intent names the concrete class of this instance.
        return new Intent(activity, this.getClass());
    }

    @Override
    public boolean doesNeedToDownload(Activity activity, int baseVersion, int patchVersion) {
        // This class asks for no store download.
        return false;
    }

    @Override
    public boolean doesNeedToUnpack(Activity activity, int baseVersion, int patchVersion) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(AppStoreDownloadActivity.logTag, "**** N3vAppStoreDownloader.onCreate");
        super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            this.launcherConfig = (LauncherConfig)extras.getSerializable(LAUNCHER_CONFIG_KEY);
            if(this.launcherConfig != null) {
                int layoutId = this.launcherConfig.getDownloadScreenLayout(this);
                int textId = this.launcherConfig.getDownloadTextId();
                // Passes 0 for the secondary text and bar ids, so updateProgress drives only the
                // primary pair. It also passes no initial text.
                this.setupProgressViews(layoutId, textId, 0, this.launcherConfig.getDownloadProgressBarId(), 0, 
                    this.launcherConfig.getCancelButtonId(), null, true);
                // A zero layout id has already finished the screen with failure.
                if(!this.isFinishing()) {
                    ((TextView)this.findViewById(textId)).setText(this
                        .getString(StringIds.DetermingFiles));
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the intent that first created the activity.
        this.setIntent(intent);
    }
}
