package com.talvitia.android.jnilib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Posted to start N3vDownloadActivity with the file list and config values. The activity result
 * arrives with request code 13.
 */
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
		// Runs before the intent is built.
		launcher.prepareDownload();
		Intent dl = new Intent(activity, N3vDownloadActivity.class);
		dl.setAction("com.talvitia.android.ACTION_DOWNLOAD_ARCHIVES");
		dl.putExtra("com.talvitia.android.jnilib.N3vDownloadActivity.FILES", files);
		dl.putExtra("com.talvitia.android.jnilib.N3vDownloadActivity.DOWNLOADSCREEN", launcher.config.getDownloadScreenLayout(activity));
		dl.putExtra("com.talvitia.android.jnilib.N3vDownloadActivity.DOWNLOADTEXT", launcher.config.getDownloadTextId());
		dl.putExtra("com.talvitia.android.jnilib.N3vDownloadActivity.UNPACKTEXT", launcher.config.getUnpackTextId());
		dl.putExtra("com.talvitia.android.jnilib.N3vDownloadActivity.DOWNLOADPROGRESS", launcher.config.getDownloadProgressBarId());
		dl.putExtra("com.talvitia.android.jnilib.N3vDownloadActivity.UNPACKPROGRESS", launcher.config.getUnpackProgressBarId());
		dl.putExtra("com.talvitia.android.jnilib.N3vDownloadActivity.CANCELBUTTON", launcher.config.getCancelButtonId());
		dl.putExtra("com.talvitia.android.jnilib.N3vDownloadActivity.URL", launcher.downloadUrl);
		dl.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		launcher.startActivityForResult(dl, 13);
		// Together with FLAG_ACTIVITY_NO_ANIMATION, this switches to the download screen with no
		// transition.
		launcher.overridePendingTransition(0, 0);
		System.out.println("checkFiles: files not found - not continuing.");
	}
}
