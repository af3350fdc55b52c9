package com.talvitia.android.googleplay;

import android.view.View;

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
    	// Set download flag 1, continue the download and hide the cellular message
    	dashboard.remoteService.setDownloadFlags(1);
    	dashboard.remoteService.requestContinueDownload();
    	// Hidden only after both service calls, so the message stays visible if either of them
    	// throws.
    	dashboard.cellMessage.setVisibility(View.GONE);
    }
}
