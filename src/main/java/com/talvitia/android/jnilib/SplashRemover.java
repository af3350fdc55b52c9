/*
 * Runnable that dismisses the main activity's splash dialog and cancels its pending screen-timeout
 * task on the activity's handler.
 */
package com.talvitia.android.jnilib;

class SplashRemover implements Runnable
{
   	final N3vMainActivity activity; 
	SplashRemover(N3vMainActivity _activity) { activity = _activity; }
	@Override
	public void run()
	{
		activity.destroySplashDialog();
		activity.handler.removeCallbacks(activity.screenTimeoutTask);
	}
}
