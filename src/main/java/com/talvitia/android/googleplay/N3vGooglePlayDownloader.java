/*
 * Decides whether the app's expansion (OBB) files still have to be fetched, and acts as the
 * download dashboard client that reports when they have arrived. doesNeedToDownload turns the raw
 * base and patch versions into asset versions and keeps them in static fields. It asks for a
 * download only when the unpacker needs new data and the OBB files are not on disk.
 * expansionFilesDelivered later reuses those statics for the same disk check. When a download
 * succeeds, the app version is recorded in private preferences and the launcher's restart
 * PendingIntent from the starting intent is fired.
 */
package com.talvitia.android.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.talvitia.android.jnilib.ManagedActivity;
import com.talvitia.android.jnilib.N3vAppStoreDownloadIface;
import com.talvitia.android.jnilib.N3vMainActivity;

import java.io.File;

public class N3vGooglePlayDownloader extends DownloaderDashboardActivity implements IDownloaderClient, N3vAppStoreDownloadIface {
    /**
     * Private preferences file; only InstalledVersion is written to it here.
     */
    static final String preferencesName = "N3vGooglePlayDownloader";

    static final String installedVersionKey = "InstalledVersion";
    /**
     * Static, so versions set in doesNeedToDownload still hold when expansionFilesDelivered runs;
     * -1 until then, and 0 means no such file.
     */
    static int baseObbVersion = -1;
    static int patchObbVersion = -1;
    public static String logTag = "N3V";
    PendingIntent restartIntent = null;

    
    /**
     * Copies the shared ManagedActivity tag into the static logTag and uses it as activityTag, so
     * each new instance refreshes the static value.
     */
    public N3vGooglePlayDownloader() {
    	logTag = ManagedActivity.logTag;
    	activityTag = logTag;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(logTag, "**** N3vGooglePlayDownloader.onCreate.");

		Intent intent = getIntent();
		// Read before super.onCreate so these fields are already set while the superclass's
		// onCreate runs; missing ids default to 0 and a missing PendingIntent leaves restartIntent
		// null.
		iconResourceId = intent.getIntExtra(ICON_RESOURCE_STRING, 0);
		logoResourceId = intent.getIntExtra(LOGO_RESOURCE_STRING, 0);
		restartIntent = intent.getParcelableExtra(RESTART_INTENT_STRING);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Log.i(logTag, "**** N3vGooglePlayDownloader.onResume.");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i(logTag, "**** N3vGooglePlayDownloader.onPause.");
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(logTag, "**** N3vGooglePlayDownloader.onNewIntent.");

		// Only replaces the stored intent, so later getIntent calls see the newest one; nothing is
		// reread here.
		setIntent(intent);
	}

	@Override
	public Intent buildIntent(Activity parentActivity, boolean launchActivityOnDone) {
    	// true routes to this dashboard activity, false goes straight to N3vGooglePlayUnpacker.
    	if( launchActivityOnDone ) {
    		return new Intent( parentActivity, N3vGooglePlayDownloader.class );
    	}
    	else {
    		return new Intent( parentActivity, N3vGooglePlayUnpacker.class );
    	}
	}

	@Override
	protected void onDownloadFinished(boolean success) {
		// A failed download does nothing here: no version is saved and the launcher is not
		// signalled.
		if (success) {
			try {
			    int currentVers = N3vMainActivity.GetCurrentVersion(this);
		
				// Remember the latest version we downloaded.
				SharedPreferences preferences = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				
				Log.i(logTag, "Updating downlaoded data to version: " + currentVers);
				editor.putInt(installedVersionKey, currentVers);
				// commit writes synchronously, so the version is stored before the launcher is
				// woken.
				editor.commit();
		
				if (restartIntent != null) {
					restartIntent.send(Activity.RESULT_OK);
				} else {
					Log.e(logTag, "DownloadFinished: restartIntent is null.  Failed to send pending intent back to launcher.");
				}
			} catch (PendingIntent.CanceledException e) {
				Log.e(logTag, "DownloadFinished: Failed to send pending intent back to launcher: ", e);
			}
		}
	}

	/**
	 * Checks that the OBB files for these versions exist where the expansion helpers save them,
	 * and builds expansionFiles on the first call; a version of 0 means that file is not expected.
	 * Example: base 5 with patch 0 builds one entry and checks only the main file, while base 5
	 * with patch 7 builds two entries and checks both.
	 */
	protected boolean hasDownloadedFiles(Context context, int baseObbVers, int patchObbVers) {
		// The size of the expansions array will be based on two factors
		boolean bDownloadedAll = true;

		if (expansionFiles == null) {
			// One slot when there is only one distinct file; doesNeedToDownload zeroes a patch
			// that equals the base, so the fill below writes at most one entry per non-zero
			// version.
			expansionFiles = new ExpansionFile[(baseObbVers == 0 || patchObbVers == 0 || baseObbVers == patchObbVers) ? 1 : 2];

			int filesIndex = 0;
			if (baseObbVers != 0) {
				expansionFiles[filesIndex++] = new ExpansionFile(true, baseObbVers, 0L);
			}
			if (patchObbVers != 0) {
				expansionFiles[filesIndex++] = new ExpansionFile(false, patchObbVers, 0L);
			}
		}

		// First check the main OBB 
		if( baseObbVers != 0 ) {
			String fileName = Helpers.getExpansionAPKFileName(context, true, baseObbVers);
			if (!new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
				// A missing main file ends the check at once; a missing patch only clears the
				// flag, which gives the same false result.
				return false;
			}
		}

		// Now check the patch OBB
		if( patchObbVers != 0 && ( baseObbVers != patchObbVers ) ) {
			String fileName = Helpers.getExpansionAPKFileName(context, false, patchObbVers);
			if (!new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
				bDownloadedAll = false;
			}
		}
		
		return bDownloadedAll;
	}

	@Override
	boolean expansionFilesDelivered()	{
		// Depends on doesNeedToDownload having set the static versions first; until then both are
		// -1.
		return hasDownloadedFiles(this, baseObbVersion, patchObbVersion);
	}

	@Override
	public boolean doesNeedToDownload(Activity activity, int baseVers, int patchVers) {
		Log.i(logTag, "N3vGooglePlayDownloader::DoesNeedToDownloadData this " + this );
		
		// A raw patch version of 0 stays 0 instead of going through computeAssetVersion.
		baseObbVersion = TextureIdResolver.computeAssetVersion(baseVers, activity);
		if (patchVers != 0) {
			patchObbVersion = TextureIdResolver.computeAssetVersion(patchVers, activity);
		} else {
			patchObbVersion = 0;
		}
		
		Log.i(logTag, "N3vGooglePlayDownloader::DoesNeedToDownloadData baseOBBVersion " + baseObbVersion + ", patchOBBVersion " + patchObbVersion );
		// Equal asset versions name one file, so the patch is dropped; for example 42 and 42
		// become 42 and 0.
		if (baseObbVersion == patchObbVersion) {
			patchObbVersion = 0;
		}
		
		// A download is needed only when unpacking is needed and an expected OBB file is missing;
		// when no unpack is needed, the file check is skipped.
		return N3vGooglePlayUnpacker.doesNeedToUnpackData(activity, baseVers, patchVers) && !hasDownloadedFiles(activity, baseObbVersion, patchObbVersion);
	}

	@Override
	public boolean doesNeedToUnpack(Activity activity, int baseVers, int patchVers)	{
		return N3vGooglePlayUnpacker.doesNeedToUnpackData(activity, baseVers, patchVers);
	}

}
