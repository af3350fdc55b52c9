/*
 * Handles the launcher's dialog buttons. Positive saves the launcher's badVersions value under
 * IgnoreBadVersions and goes on to launch the main program. Negative records a load error and
 * finishes the launcher.
 */
package com.talvitia.android.jnilib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class LaunchDialogListener implements DialogInterface.OnClickListener
{
	final BaseLauncherActivity launcher;
	protected LaunchDialogListener(BaseLauncherActivity _launcher) { launcher = _launcher; }
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	    switch (which)
	    {
	    case DialogInterface.BUTTON_POSITIVE:
			// Set the bad version numbers back and try it out.
			SharedPreferences prefs = launcher.getSharedPreferences(BaseLauncherActivity.launcherPrefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("IgnoreBadVersions", launcher.badVersions);
			// commit writes synchronously, so the value is stored before the main program starts.
			editor.commit();
			launcher.state = LauncherState.LaunchMainProgram;
			launcher.launchMainProgram();
			break;

	    case DialogInterface.BUTTON_NEGATIVE:
            launcher.state = LauncherState.LoadError;
	    	launcher.finish();
	    	break;

	    // Any other button leaves the launcher state unchanged.
	    default:
	    	break;
	    }
	}
}
