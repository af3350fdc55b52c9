/*
 * Runnable that opens the archive download screen. It calls the launcher's prepareDownload, then
 * builds an explicit intent with the file bundles, the download URL, and the layout and view ids
 * from the launcher's config. It starts that intent for a result with no transition animation.
 */
package com.talvitia.android.jnilib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

class DownloadLauncher implements Runnable
{
	final BaseLauncherActivity launcher; 
	final Activity activity; 
	final Bundle[] files; 
	
	DownloadLauncher(BaseLauncherActivity _launcher, Activity _activity, Bundle[] _files)
	{
		launcher = _launcher;
		activity = _activity;
		files = _files;
	}

	@Override
	public void run()
	{
		launcher.prepareDownload();
		Intent dl = new Intent(activity, N3vDownloadActivity.class);
		dl.setAction("com.talvitia.android.ACTION_DOWNLOAD_ARCHIVES");
		dl.putExtra(N3vDownloadActivity.FILES_EXTRA, files);
		dl.putExtra(N3vDownloadActivity.DOWNLOAD_SCREEN_EXTRA, launcher.config.getDownloadScreenLayout(activity));
		dl.putExtra(N3vDownloadActivity.DOWNLOAD_TEXT_EXTRA, launcher.config.getDownloadTextId());
		dl.putExtra(N3vDownloadActivity.UNPACK_TEXT_EXTRA, launcher.config.getUnpackTextId());
		dl.putExtra(N3vDownloadActivity.DOWNLOAD_PROGRESS_EXTRA, launcher.config.getDownloadProgressBarId());
		dl.putExtra(N3vDownloadActivity.UNPACK_PROGRESS_EXTRA, launcher.config.getUnpackProgressBarId());
		dl.putExtra(N3vDownloadActivity.CANCEL_BUTTON_EXTRA, launcher.config.getCancelButtonId());
		dl.putExtra(N3vDownloadActivity.URL_EXTRA, launcher.downloadUrl);
		dl.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Request code 13 comes back to the launcher's onActivityResult along with the download
		// screen's result.
		launcher.startActivityForResult(dl, 13);
		// Zero enter and exit animations, together with the no-animation flag, suppress the
		// transition.
		launcher.overridePendingTransition(0, 0);
		System.out.println("checkFiles: files not found - not continuing.");
	}
}
