/*
 * Click handler that acts on the downloader dashboard's remote download service and its cellular
 * message view. The dashboard's remoteService must be set before a click arrives.
 */
package com.talvitia.android.googleplay;

import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderService;

class CancelDownloadListener implements View.OnClickListener
{
	final DownloaderDashboardActivity dashboard;
	
	CancelDownloadListener(final DownloaderDashboardActivity ldashboard)
	{
		dashboard = ldashboard;
	}
	
    @Override
    public void onClick(View v)
    {
    	// Allow the download over cellular, continue it and hide the cellular message
    	dashboard.remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
    	// The flag is set first so that the continued download is allowed to use cellular.
    	dashboard.remoteService.requestContinueDownload();
    	dashboard.cellMessage.setVisibility(View.GONE);
    }
}
