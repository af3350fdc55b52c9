package com.talvitia.android.googleplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Alarm target named by N3vGooglePlayDownloadService, so a fired alarm can restart an interrupted
 * expansion download.
 */
public class N3vGooglePlayAlarmReceiver extends BroadcastReceiver {
	/**
	 * Restarts the download service when the alarm fires, if a download is
	 * still required.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, N3vGooglePlayDownloadService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
