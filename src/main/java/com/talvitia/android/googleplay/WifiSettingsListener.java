/*
 * Click handler that opens the system Wi-Fi settings screen by starting an ACTION_WIFI_SETTINGS
 * intent from the downloader dashboard.
 */
package com.talvitia.android.googleplay;

import android.content.Intent;
import android.view.View;

class WifiSettingsListener implements View.OnClickListener
{
	final DownloaderDashboardActivity dashboard;
	
	WifiSettingsListener(final DownloaderDashboardActivity ldashboard)
	{
		dashboard = ldashboard;
	}
	
	@Override
	public void onClick(View view)
	{
        dashboard.startActivity( new Intent( android.provider.Settings.ACTION_WIFI_SETTINGS ) );
	}
	
}
