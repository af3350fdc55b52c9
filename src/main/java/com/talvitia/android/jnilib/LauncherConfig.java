/*
 * Abstract set of per-product launcher settings, built by reflection from a class name held in a
 * string resource. Subclasses supply the main activity class, the download URL, the archives to
 * fetch, and the layout and view ids the download screen is built from.
 */
package com.talvitia.android.jnilib;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

public abstract class LauncherConfig implements Serializable 
{
	static LauncherConfig fromResources(Context ctx)
	{
		String configClassName = ctx.getString(StringIds.configname);
		try
		{
			// The named class needs a public no-argument constructor and must extend
			// LauncherConfig; otherwise the general catch below handles the failure.
			return (LauncherConfig)Class.forName(configClassName).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			Log.e(ManagedActivity.logTag, "Could not find launcher config with name: " + configClassName, e);
			// Both failure paths log and return null, so callers must handle a missing config.
			return null;
		}
		catch (Exception e)
		{
			Log.e(ManagedActivity.logTag, "Exception while trying to instantiate launcher config with name: " + configClassName, e);
			return null;
		}
	}
	
	public abstract String getMainActivityClassName();
	public abstract String getRedirectFileName();
	
	public abstract int getLogoResource();
	public abstract int getFlags();
	public abstract int getPatchVersion();
	public abstract int getDownloadScreenLayout(Context ctx);
	public abstract int getSplashLayout(Context ctx);
	public abstract String getDownloadUrl(Context ctx);
	
    public abstract int getUnpackTextId();
    public abstract int getDownloadTextId();
    public abstract int getDownloadProgressBarId();
    public abstract int getUnpackProgressBarId();
    public abstract int getCancelButtonId();
    public abstract int getIconResource();

    public abstract boolean isEnabled();
	
	public abstract ArchiveEntry[] getArchives(); // Archives to download
	
    public abstract String[] getPaths(int min, int max);
}
