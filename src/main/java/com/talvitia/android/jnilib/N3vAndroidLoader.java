/*
 * Forwards shared-library load requests to native code in the AndroidLoader library and counts
 * them; the static initializer loads that library before any native method can run.
 * configureFromIntent maps the soLoadType extra to a load type: neon 1, tegra 2, anything else or
 * absent 0.
 */
package com.talvitia.android.jnilib;

import android.app.Activity;

public class N3vAndroidLoader
{
	public enum LoadStatus
	{
		LS_NotAttempted,
		LS_Successful,
		LS_FailedArch,
		LS_FailedVendor,
		LS_FailedMissing,
	}

	public void configureFromIntent ( Activity activity )
	{
		int loadType = 0;
		String loadTypeStr = activity.getIntent().getStringExtra ( "soLoadType" );
		if ( loadTypeStr != null && !loadTypeStr.isEmpty() )
		{
			if ( loadTypeStr.equalsIgnoreCase ( "neon" ) )
				loadType = 1;
			else if ( loadTypeStr.equalsIgnoreCase ( "tegra" ) )
				loadType = 2;
		}
		
		SetLoadType ( loadType );
	}

	public LoadStatus loadSO ( String libPath, boolean attempt )
	{
		// The counter is static, so it spans all instances.
		loadCount ++;
		return reloadSONative ( libPath, attempt );
	}

	public native void unloadSO ();

	/*
	 * Number of load requests made for the .so so far.
	 */
	public int getLoadCount ()
	{
		return loadCount;
	}

	public native void SetLoadType ( int type );

	public native LoadStatus reloadSONative ( String libPath, boolean attempt );

	protected static int loadCount = 0;

	static
	{
		System.loadLibrary ( "AndroidLoader" );
	}
}
