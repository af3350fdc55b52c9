/*
 * Keeps one OrientationListener, built from the two activities passed in, and forwards enable and
 * disable to it.
 */
package com.talvitia.android.jnilib;

/**
 * Follows the device rotation while the menus allow it, through an OrientationListener.
 */
class MenuRotationController
{
	final OrientationListener listener;

	MenuRotationController(N3vMainActivity _outer, N3vMainActivity a)
	{
		listener = new OrientationListener(_outer, a);
	}

	void enable()
	{
		listener.enable();
	}

	void disable()
	{
		listener.disable();
	}
}
