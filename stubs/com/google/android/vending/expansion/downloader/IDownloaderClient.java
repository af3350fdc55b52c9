// Stand-in for the Google Play expansion downloader's client interface: what a download screen
// hears from the download service (through DownloaderClientMarshaller's Messenger stub).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient
{
	/**
	 * Values differ from the library's states, which include more, such as STATE_CONNECTING.
	 */
	int STATE_IDLE = 1;
	int STATE_FETCHING_URL = 2;
	int STATE_DOWNLOADING = 3;
	int STATE_COMPLETED = 4;
	int STATE_PAUSED_NETWORK_UNAVAILABLE = 5;
	int STATE_PAUSED_BY_REQUEST = 6;
	/** On a mobile network without FLAGS_DOWNLOAD_OVER_CELLULAR: waits for Wi-Fi or for the user to allow mobile data. */
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 7;
	int STATE_FAILED_UNLICENSED = 8;
	int STATE_FAILED = 9;

	/** The service's Messenger; DownloaderServiceMarshaller.CreateProxy turns it into an IDownloaderService. */
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
