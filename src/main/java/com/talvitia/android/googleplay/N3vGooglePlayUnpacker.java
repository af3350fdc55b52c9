/*
 * Activity that decides whether the expansion data must be unpacked again and drives the unpack
 * service while showing its progress. doesNeedToUnpackData compares the app version with the last
 * unpacked version kept in private preferences, and it stores the base and patch asset versions
 * statically. onResume then passes those versions to N3vGooglePlayUnpackService. tickProgress
 * polls the service's progress snapshot. On Finished it saves the unpacked version and closes with
 * RESULT_OK, and on Failed it closes with a failure; in both cases it queues a service shutdown.
 */
package com.talvitia.android.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.talvitia.android.jnilib.AppStoreDownloadActivity;
import com.talvitia.android.jnilib.N3vMainActivity;
import com.nvidia.devtech.NvEventQueueActivity;

public class N3vGooglePlayUnpacker extends AppStoreDownloadActivity {
	static final String preferencesName = "N3vGooglePlayUnpacker";
	static final String unpackedVersionKey = "UnpackedVersion";
	/**
	 * Each is -1 until doesNeedToUnpackData runs; onResume forwards baseVersion and patchVersion
	 * as they stand at that point.
	 */
	static int currentVersion = -1;
	static int baseVersion = -1;
	static int patchVersion = -1;

	@Override
	protected void onResume() {
		Log.i(logTag, "**** N3vGooglePlayUnpacker.onResume.");
		super.onResume();

		Intent intent = getIntent();
		// Runs on every resume, so returning to the activity queues another unpack intent.
		if (intent.getAction().equals(ACTION_UNPACK_DATA)) {
			String baseDir = intent.getStringExtra(BASE_DIR_STRING);

			Intent downloadIntent = new Intent(this, N3vGooglePlayUnpackService.class);
			downloadIntent.setAction(ACTION_UNPACK_DATA);

			Bundle extras = new Bundle();
			extras.putSerializable(LAUNCHER_CONFIG_KEY, launcherConfig);
			downloadIntent.putExtras(extras);
			downloadIntent.putExtra(BASE_VERS_STRING, baseVersion);
			// patchVersion travels under CURRENT_VERS_STRING, which the service reads as its patch
			// version.
			downloadIntent.putExtra(CURRENT_VERS_STRING, patchVersion);
			downloadIntent.putExtra(BASE_DIR_STRING, baseDir);

			// running must be set before the service handles the intent, or the intent is dropped.
			N3vGooglePlayUnpackService.startOperations();
			startService(downloadIntent);
		}
	}

	@Override
	protected void onPause() {
		Log.i(logTag, "**** N3vGooglePlayUnpacker.onPause.");
		super.onPause();
	}

	@Override
	protected void onCancelled() {
		N3vGooglePlayUnpackService.cancelOperations();
	}

	@Override
	public Intent buildIntent(Activity parentActivity, boolean launchActivityOnDone) {
		return null;
	}

	@Override
	public boolean doesNeedToDownload(Activity activity, int baseVers, int patchVers) {
		return false;
	}

	@Override
	public boolean doesNeedToUnpack(Activity activity, int baseVers, int patchVers) {
		return doesNeedToUnpackData(activity, baseVers, patchVers);
	}

	public static boolean doesNeedToUnpackData(Activity activity, int baseVers, int patchVers) {
		boolean bNeedToUnpackData = false;

		currentVersion = N3vMainActivity.GetCurrentVersion(activity);
		// A version of 0 shows a fatal dialog, but the check goes on and still returns a result.
		if (currentVersion == 0) {
			NvEventQueueActivity.ExShowFatalDialog(activity,
					activity.getString(StringResources.AllicationMisConfigured));
		}

		// Retrieve the unpack preference from the preferences file.
		SharedPreferences preferences = activity.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		// Defaults to 0 when nothing was saved, so a first run with a non-zero app version needs
		// an unpack.
		int unpackedVersion = preferences.getInt(unpackedVersionKey, 0);

		Log.i(logTag, "N3vGooglePlayUnpacker::GetDoesNeedToUnpackData unpackedVersion " + unpackedVersion + ", patchVersion " + patchVers);
		// Kept only for onResume; the base and patch versions do not affect the return value.
		baseVersion = TextureIdResolver.computeAssetVersion(baseVers, activity);
		if (patchVers != 0) {
			patchVersion = TextureIdResolver.computeAssetVersion(patchVers, activity);
		} else {
			patchVersion = 0;
		}
		Log.i(logTag, "N3vGooglePlayUnpacker::GetDoesNeedToUnpackData baseOBBVersion " + baseVersion + ", patchOBBVersion " + patchVersion);
		if (baseVersion == patchVersion) {
			patchVersion = 0;
		}

		// Unpack again whenever the stored unpacked version differs from the app version.
		if (unpackedVersion != currentVersion) {
			bNeedToUnpackData = true;
		}

		return bNeedToUnpackData;
	}

	@Override
	protected void tickProgress() {
		DownloadProgressState progressState = N3vGooglePlayUnpackService.snapshotProgress();

		if (progressState != null) {
			// Truncates, so a fraction of 0.456 shows as 45.
			int percent = (int) (progressState.copyProgress.fraction * 100.0f);

			String message = getString(StringResources.InstallProgress,
					progressState.filesDone, progressState.filesTotal);
			updateProgress(message, percent, null, 0);

			// Cancelled and Unpacking only refresh the display; Finished and Failed also end the
			// activity before the shutdown is queued.
			if (progressState.state == DownloadStatus.Finished) {
				saveUnpackedVersion();
				N3vGooglePlayUnpackService.requestShutdown();
			} else if (progressState.state == DownloadStatus.Failed) {
				finishWithFailure(8);
				N3vGooglePlayUnpackService.requestShutdown();
			}
		} else {
			String message = getString(StringResources.UndeterminedProgres, 0, 0);
			updateProgress(message, 0, null, 0);
		}
	}

	protected void saveUnpackedVersion() {
		Log.i(logTag, "N3vGooglePlayUnpacker::SendDownloadStatus: Unpacking of downloaded data completed successfully.");

		currentVersion = N3vMainActivity.GetCurrentVersion(this);

		// Remember the latest version we unpacked.
		SharedPreferences preferences = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		Log.i(logTag, "Updating unpacked data to version: " + currentVersion);
		// Once this value is saved, doesNeedToUnpackData returns false until the app version
		// changes; commit writes it synchronously before finish.
		editor.putInt(unpackedVersionKey, currentVersion);
		editor.commit();

		setResult(RESULT_OK);
		finish();
	}
}
