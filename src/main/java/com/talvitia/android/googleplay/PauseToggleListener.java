/*
 * Click handler that switches the dashboard's download between paused and running, choosing the
 * request by reading dashboard.statePaused before acting.
 */
package com.talvitia.android.googleplay;

import android.view.View;

class PauseToggleListener implements View.OnClickListener
{
	final DownloaderDashboardActivity dashboard;
	
	PauseToggleListener(final DownloaderDashboardActivity ldashboard)
	{
		dashboard = ldashboard;
	}
	
    @Override
    public void onClick(View v)
    {
    	// Resume the download when paused, otherwise pause it
    	if( dashboard.statePaused )
    	{
    		dashboard.remoteService.requestContinueDownload();
    	}
    	else
    	{
    		dashboard.remoteService.requestPauseDownload();
    	}
        // The negated flag is passed after the request, so the value read above still reflects the
        // state from before the click.
        dashboard.setButtonPausedState( !dashboard.statePaused);
    }
}
