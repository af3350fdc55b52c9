/*
 * Two calls on the given N3vDeviceQuery: hide the splash, then force its renderer ready, in that
 * order.
 */
package com.talvitia.android.jnilib;

/**
 * Posted by N3vDeviceQuery a second after it resumes: hides the splash, and lets the renderer
 * report once the surface has its first size (it otherwise waits for a second size change).
 */
class SplashDismissTask implements Runnable
{
	final N3vDeviceQuery query;

	SplashDismissTask(N3vDeviceQuery _query)
	{
		query = _query;
	}

	@Override
	public void run()
	{
		query.hideSplash();
		query.renderer.forceReady();
	}
}
