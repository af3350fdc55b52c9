// Plain stand-in for the Google Play expansion downloader service. The real service asks the store
// which expansion files this app may have and downloads them. Here the store server is a stand-in
// that refuses the app, as for an unlicensed/unpaid copy, unless a test hands it files to deliver
// (setStoreFiles). Files are written in chunks to Helpers' save folder, over Wi-Fi, or over a mobile
// network once the client sets FLAGS_DOWNLOAD_OVER_CELLULAR; a download paused for the network is
// retried by an alarm sent to getAlarmReceiverClassName().
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DownloaderService extends Service implements IDownloaderService
{
	public static final String EXTRA_PENDING_INTENT = "com.google.android.vending.expansion.downloader.EXTRA_PENDING_INTENT";
	private static final String TAG = "DownloaderService";
	private static final String preferencesName = "DownloaderService";
	private static final int chunkSize = 16384;
	private static final long retryDelay = 60000;

	/** The files the store server stand-in delivers, by name; null: it refuses the app (unlicensed). */
	private static Map<String, byte[]> storeFiles = null;

	public static void setStoreFiles(Map<String, byte[]> files)
	{
		storeFiles = files;
	}

	// The real service checks the store's signed answer with these; the stand-in store signs nothing.
	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	/** True when a download finished for the installed app version and its files are all still there. */
	public static boolean isDownloadComplete(Context context) throws NameNotFoundException
	{
		SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		if (prefs.getInt("completedVersion", -1) != versionCode(context)) {
			return false;
		}
		for (String name : prefs.getStringSet("files", Collections.<String>emptySet())) {
			if (!new File(Helpers.generateSaveFileName(context, name)).exists()) {
				return false;
			}
		}
		return true;
	}

	private static int versionCode(Context context) throws NameNotFoundException
	{
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable stepRunnable = new Runnable() {
		@Override
		public void run()
		{
			step();
		}
	};
	private final Messenger serviceMessenger = DownloaderServiceMarshaller.CreateStub(this);
	private Messenger client = null;
	private PendingIntent pendingIntent = null;
	private int state = IDownloaderClient.STATE_IDLE;
	private DownloadProgressInfo progress = null;
	private int flags = 0;
	private boolean pauseRequested = false;
	private boolean stepPosted = false;
	/** The store's answer: names and contents of the files to download; null until asked. */
	private List<Map.Entry<String, byte[]>> files = null;
	private int fileIndex = 0;
	private int fileOffset = 0;
	private long totalBytes = 0;
	private long doneBytes = 0;
	private long startTime = 0;

	@Override
	public int onStartCommand(Intent intent, int startFlags, int startId)
	{
		if (intent != null && intent.getParcelableExtra(EXTRA_PENDING_INTENT) != null) {
			pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
		}
		flags = getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt("flags", 0);
		scheduleStep();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return serviceMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		client = null;
		return false;
	}

	@Override
	public void onClientUpdated(Messenger clientMessenger)
	{
		client = clientMessenger;
		DownloaderClientMarshaller.sendState(client, state);
		if (progress != null) {
			DownloaderClientMarshaller.sendProgress(client, progress);
		}
	}

	@Override
	public void setDownloadFlags(int newFlags)
	{
		flags = newFlags;
		getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putInt("flags", flags).commit();
	}

	@Override
	public void requestPauseDownload()
	{
		pauseRequested = true;
		scheduleStep();
	}

	@Override
	public void requestContinueDownload()
	{
		pauseRequested = false;
		scheduleStep();
	}

	private void scheduleStep()
	{
		if (!stepPosted) {
			stepPosted = true;
			handler.post(stepRunnable);
		}
	}

	/** One step of the download: the checks, then one chunk; posts the next step while there is more. */
	private void step()
	{
		stepPosted = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			pauseForNetwork(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
			return;
		}
		if (files == null) {
			setState(IDownloaderClient.STATE_FETCHING_URL);
			if (storeFiles == null) {
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
				stopSelf();
				return;
			}
			// The contents come from this in-memory map, so no request goes out: the library's
			// service instead gets each file's URL from the licence server's reply and downloads
			// it over HTTP.
			files = new ArrayList<Map.Entry<String, byte[]>>(storeFiles.entrySet());
			for (Map.Entry<String, byte[]> file : files) {
				totalBytes += file.getValue().length;
			}
			startTime = SystemClock.uptimeMillis();
		}
		boolean onWifi = network.getType() == ConnectivityManager.TYPE_WIFI
				|| network.getType() == ConnectivityManager.TYPE_ETHERNET;
		if (!onWifi && (flags & FLAGS_DOWNLOAD_OVER_CELLULAR) == 0) {
			pauseForNetwork(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
			return;
		}
		if (pauseRequested) {
			setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
			return;
		}
		try {
			if (fileIndex == files.size()) {
				Set<String> names = new HashSet<String>();
				for (Map.Entry<String, byte[]> file : files) {
					names.add(file.getKey());
				}
				getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit()
						.putInt("completedVersion", versionCode(this)).putStringSet("files", names).commit();
				setState(IDownloaderClient.STATE_COMPLETED);
				stopSelf();
				return;
			}
			setState(IDownloaderClient.STATE_DOWNLOADING);
			writeChunk();
		} catch (IOException | NameNotFoundException e) {
			Log.e(TAG, "Download failed", e);
			setState(IDownloaderClient.STATE_FAILED);
			stopSelf();
			return;
		}
		long elapsed = Math.max(1, SystemClock.uptimeMillis() - startTime);
		float bytesPerMs = (float) doneBytes / elapsed;
		progress = new DownloadProgressInfo(totalBytes, doneBytes, (long) ((totalBytes - doneBytes) / bytesPerMs),
				bytesPerMs * 1000 / 1024);
		if (client != null) {
			DownloaderClientMarshaller.sendProgress(client, progress);
		}
		scheduleStep();
	}

	/** Writes the next chunk to <name>.tmp, renamed to the file's name once it is whole. */
	private void writeChunk() throws IOException
	{
		Map.Entry<String, byte[]> file = files.get(fileIndex);
		byte[] data = file.getValue();
		File target = new File(Helpers.generateSaveFileName(this, file.getKey()));
		File partial = new File(target.getPath() + ".tmp");
		if (fileOffset == 0) {
			target.getParentFile().mkdirs();
			partial.delete();
		}
		int length = Math.min(chunkSize, data.length - fileOffset);
		FileOutputStream out = new FileOutputStream(partial, true);
		try {
			out.write(data, fileOffset, length);
		} finally {
			out.close();
		}
		fileOffset += length;
		doneBytes += length;
		if (fileOffset == data.length) {
			if (!partial.renameTo(target)) {
				throw new IOException("Cannot rename " + partial);
			}
			fileIndex++;
			fileOffset = 0;
		}
	}

	private void pauseForNetwork(int pausedState)
	{
		setState(pausedState);
		Intent alarmIntent = new Intent();
		alarmIntent.setClassName(this, getAlarmReceiverClassName());
		alarmIntent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
		PendingIntent operation = PendingIntent.getBroadcast(this, 0, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryDelay, operation);
	}

	/** Reports a changed state; one that needs the user reopens the download screen when none is connected. */
	private void setState(int newState)
	{
		if (newState == state) {
			return;
		}
		state = newState;
		if (client != null) {
			DownloaderClientMarshaller.sendState(client, state);
		} else if (pendingIntent != null && (state == IDownloaderClient.STATE_COMPLETED
				|| state == IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION)) {
			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				Log.e(TAG, "The download screen's intent was cancelled", e);
			}
		}
	}
}
