/*
 * Ends a service and its process from a new thread running TerminationRunnable.
 */
package com.talvitia.android.jnilib;

import android.app.Service;

public class N3vGenericService
{
	/**
	 * Stops the service and ends its process from a thread of its own, so the calling binder
	 * method still returns.
	 */
	public static void startTerminationThread(Service service)
	{
		new Thread(new TerminationRunnable(service)).start();
	}
}
