/*
 * Unpacks archive files from the app's expansion ZIPs into a target directory on the IntentService
 * worker thread, handling one intent at a time. A static running flag gates all work:
 * startOperations sets it and cancelOperations clears it. A static progress record guarded by
 * operationLock lets the UI poll through snapshotProgress while the copy runs. An unpack intent
 * carries the launcher config, versions and base directory, and a shutdown intent queued by
 * requestShutdown cancels instead. copyDownloadFiles checks each archive entry on disk and copies
 * only missing or invalid ones from the ZIP, holding a partial wake lock throughout.
 */
package com.talvitia.android.googleplay;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.talvitia.android.jnilib.ArchiveEntry;
import com.talvitia.android.jnilib.FileUtil;
import com.talvitia.android.jnilib.Launcher;
import com.talvitia.android.jnilib.LauncherConfig;
import com.talvitia.android.jnilib.N3vAppStoreDownloadIface;
import com.talvitia.android.jnilib.N3vMainActivity;
import com.nvidia.devtech.NvAPKFileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

public class N3vGooglePlayUnpackService extends IntentService {
	/**
	 * Marks the intent queued by requestShutdown.
	 */
	private static final String shutdownAction = "com.talvitia.android.googleplay.N3vGooglePlayUnpackService.ACTION_SHUTDOWN";
	/**
	 * Guards progress between the worker thread and callers of cancelOperations and
	 * snapshotProgress.
	 */
	private static final ReentrantLock operationLock = new ReentrantLock();
	/**
	 * Checked when an intent arrives and before each archive entry; only startOperations sets it
	 * and only cancelOperations clears it.
	 */
	private static boolean running = false;
	/**
	 * filesTotal and filesDone count archive entries. snapshotProgress copies them
	 * under operationLock.
	 */
	private static DownloadProgressState progress = new DownloadProgressState();

	public N3vGooglePlayUnpackService() {
		super("N3vGooglePlayUnpackService");
	}

	public static void startOperations() {
		Log.i(N3vMainActivity.appName, "N3vGooglePlayUnpackService.StartDownloadService.");
		// Must run before the unpack intent is handled, or onHandleIntent drops it as not running.
		running = true;
	}

	public static void requestShutdown() {
		Log.i(N3vMainActivity.appName, "N3vGooglePlayUnpackService.StopDownloadService.");
		Context context = NvAPKFileHelper.getInstance().getContext();
		Intent intent = new Intent(context, N3vGooglePlayUnpackService.class);
		intent.setAction(shutdownAction);
		// Goes through the service's intent queue, so it is handled only after any unpack intent
		// already queued has finished.
		context.startService(intent);
	}

	public static void cancelOperations() {
		Log.i(N3vMainActivity.appName, "N3vGooglePlayUnpackService.CancelOperations.");

		// running is cleared before the lock is taken, so the copy loop stops at its next entry
		// even while this call waits; the cancelled flag reaches a copy already under way.
		running = false;
		operationLock.lock();
		try {
			progress.copyProgress.cancelled = true;
			progress.state = DownloadStatus.Cancelled;
		} finally {
			operationLock.unlock();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(N3vMainActivity.appName, "N3vGooglePlayUnpackService.onHandleIntent.");

		// Drops every intent, the shutdown intent included, before startOperations or after a
		// cancel.
		if (!running) {
			Log.i(N3vMainActivity.appName, "N3vGooglePlayUnpackService.onHandleIntent.  not running - exiting.");
			return;
		}

		String action = intent.getAction();
		if (action != null) {
			if (action.equals(shutdownAction)) {
				cancelOperations();
				Log.i(N3vMainActivity.appName, "N3vGooglePlayUnpackService.onHandleIntent.  shutdown intent - exiting.");
				return;
			}
		}

		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Clears a cancel left over from an earlier run before this one starts.
			progress.copyProgress.cancelled = false;
			progress.state = DownloadStatus.Unpacking;

			LauncherConfig launcherConfig = (LauncherConfig) extras.getSerializable(N3vAppStoreDownloadIface.LAUNCHER_CONFIG_KEY);

			int baseVers = intent.getIntExtra(N3vAppStoreDownloadIface.BASE_VERS_STRING, 0);
			// The unpacker stores its patch version under this key, and the value is passed on as
			// the patch version below.
			int currentVers = intent.getIntExtra(N3vAppStoreDownloadIface.CURRENT_VERS_STRING, 0);
			String baseDir = intent.getStringExtra(N3vAppStoreDownloadIface.BASE_DIR_STRING);

			// A missing base directory ends the intent and leaves the state at Unpacking.
			if ((baseDir == null) || (baseDir.length() == 0)) {
				Log.e(N3vMainActivity.appName, "BaseDir is not specified in the intent.  Cannot copy files.");
				return;
			}

			if (launcherConfig != null) {
				ArchiveEntry[] archiveEntries = launcherConfig.getArchives();
				if ((archiveEntries != null) && (archiveEntries.length > 0)) {
					// With no config or no entries, the state also stays at Unpacking.
					progress.filesTotal = archiveEntries.length;
					if (copyDownloadFiles(baseVers, currentVers, baseDir, archiveEntries)) {
						progress.state = DownloadStatus.Finished;
					} else if (running) {
						// A cancelled copy keeps the Cancelled state that cancelOperations set.
						progress.state = DownloadStatus.Failed;
					}
				}
			}
		}

		Log.i(N3vMainActivity.appName, "N3vGooglePlayUnpackService.onHandleIntent.  Finished.");
	}

	// Copies every missing or outdated archive out of the expansion file into baseDir.
	public boolean copyDownloadFiles(int baseVers, int patchVers, String baseDir, ArchiveEntry[] archiveEntries)
	{
		// The version carries the build in its upper digits and the texture id in its last digit.
		int baseTexId = baseVers / 10;
		int currentTexId = baseVers % 10;
		
		Log.i(N3vMainActivity.appName, "CopyDownloadFiles: using main obb version of "
				+ baseVers + " (build: " + baseTexId + " with texId: " + currentTexId + ")");

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running through a long copy with the screen off; the
		// finally below releases it on every return path.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"N3vGooglePlayUnpackService.wakeLock");
		wakeLock.acquire();

		progress.filesDone = 0;

		try {
			// Opens the main and patch expansion files for these versions as one ZIP view; a null
			// result skips the loop and the method reports success.
			ZipResourceFile xPackageFile = APKExpansionSupport.getAPKExpansionZipFile(this, baseVers, patchVers);

			if (xPackageFile != null) {
				// Now go through the files and copy them out.
				for (ArchiveEntry curEntry : archiveEntries) {
					// Cancellation is seen here between entries, and mid-file through the record's
					// cancelled flag.
					if (!running) {
						// Returning false while running is cleared leaves the Cancelled state in
						// place.
						return false;
					}

					operationLock.lock();
					// filesDone is the 1-based number of the entry in progress, and fraction
					// restarts at 0 for each file.
					progress.filesDone++;
					progress.copyProgress.fraction = 0.0f;
					operationLock.unlock();

					File toFile = new File(baseDir, curEntry.fileName);
					boolean toFileInvalid = false;
					if (!toFile.exists()) {
						Log.e(N3vMainActivity.appName, "File >>" + toFile.getAbsolutePath() + "<< Does not exist - Checking for file in obb.");
						toFileInvalid = true;
					} else if (!Launcher.isFileVersionValid(toFile, curEntry.version, curEntry.checksum) ) {
						Log.e(N3vMainActivity.appName, "File >>" + toFile.getAbsolutePath() + "<< Invalid version - Checking for file in obb.");
						// Deleted before the recopy, so the stale file does not stay even when the
						// ZIP has no copy of it.
						toFile.delete();
						toFileInvalid = true;
					}

					if (toFileInvalid) {
						try {
							// Looked up by the last path component only, so an entry named
							// data/a.bin is read as a.bin from the ZIP.
							InputStream inSourceFile = xPackageFile.getInputStream(toFile.getName());
							if (inSourceFile != null) {
								Log.e(N3vMainActivity.appName, "CopyDownloadFiles. File " + toFile.getName() + " was found in zip file.");

								try {
									// progress.copyProgress is shared with the poller and with
									// cancelOperations, which is how a mid-file cancel reaches the
									// copy; a false result fails the whole run.
									boolean copyResult = FileUtil.copyStreamWithProgress(inSourceFile, toFile, progress.copyProgress);
									if (copyResult) {
										Log.e(N3vMainActivity.appName, "CopyDownloadFiles: File: " + toFile.getName() + " Successfully copied.");
									} else {
										Log.e(N3vMainActivity.appName, "CopyDownloadFiles: Failed to copy "
												+ toFile.getName() + " to resource directory");
										return false;
									}
								} catch (IOException e1) {
									Log.e(N3vMainActivity.appName, "CopyDownloadFiles exception while copying file " + toFile.getName() + " from expansion file.", e1);
									return false;
								}
							} else {
								// An entry that is not in the ZIP is only logged; the run goes on
								// and can still succeed.
								Log.e(N3vMainActivity.appName, "CopyDownloadFiles. File " + toFile.getName() + " was NOT!!! found in zip file.");
							}
						} catch (IOException e) {
							Log.e(N3vMainActivity.appName, "CopyDownloadFiles exception while accessing file " + toFile.getName() + " from expansion file.", e);
							return false;
						}
					}
				}
			}
		} catch (IOException e) {
			Log.e(N3vMainActivity.appName, "CopyDownloadFiles exception while accessing expansion file.", e);
			return false;
		} finally {
			wakeLock.release();
		}

		// Reached when every entry was valid, copied or absent from the ZIP, or when no expansion
		// ZIP was found.
		return true;
	}

	/**
	 * The copy is built while holding operationLock, so it never falls between the increment of
	 * filesDone and the reset of fraction; callers read the copy without locking.
	 */
	public static DownloadProgressState snapshotProgress() {
		DownloadProgressState snapshot;
		operationLock.lock();
		try {
			snapshot = new DownloadProgressState(progress);
		} finally {
			operationLock.unlock();
		}
		if (snapshot == null) {
			snapshot = new DownloadProgressState();
		}
		return snapshot;
	}
}
