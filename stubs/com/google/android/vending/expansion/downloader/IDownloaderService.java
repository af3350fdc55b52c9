// Stand-in for the Google Play expansion downloader's service interface: the requests a download
// screen sends to the download service (DownloaderServiceMarshaller carries them as messages).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Lacks the library's requestAbortDownload and requestDownloadStatus.
 */
public interface IDownloaderService
{
	/** Download flag: a mobile network may be used, not only Wi-Fi. */
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	/** Names the client that hears the state and progress from now on. */
	void onClientUpdated(Messenger clientMessenger);
}
