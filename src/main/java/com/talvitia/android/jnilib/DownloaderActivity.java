/*
 * Lets an entry activity pass its app name to the constructor, which stores it in
 * N3vMainActivity's static appName.
 */
package com.talvitia.android.jnilib;

/**
 * The launcher an app's entry activity extends. appName names the app in the logs, as
 * N3vMainActivity's does.
 */
public abstract class DownloaderActivity extends BaseLauncherActivity
{
	public DownloaderActivity(String appName)
	{
		N3vMainActivity.appName = appName;
	}
}
