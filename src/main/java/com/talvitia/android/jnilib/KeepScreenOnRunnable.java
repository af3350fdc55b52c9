/*
 * Adds or clears the window's keep-screen-on flag according to the value fixed at construction. As
 * a Runnable it can be posted to the UI thread, where window changes are made.
 */
package com.talvitia.android.jnilib;

import android.view.WindowManager;

class KeepScreenOnRunnable implements Runnable
{
	final N3vMainActivity activity; 
	final boolean keepOn;
	KeepScreenOnRunnable(N3vMainActivity _activity, boolean _keepOn) { activity = _activity; keepOn = _keepOn; }
	@Override
	public void run()
	{
		if (keepOn)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
