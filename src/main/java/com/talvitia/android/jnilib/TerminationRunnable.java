/*
 * Stops a service and then kills the process it runs in.
 */
package com.talvitia.android.jnilib;

import android.app.Service;
import android.os.Process;

/**
 * Run on a thread of its own by N3vGenericService.startTerminationThread: stops the service and
 * ends its process.
 */
class TerminationRunnable implements Runnable
{
	final Service service;

	TerminationRunnable(Service _service)
	{
		service = _service;
	}

	@Override
	public void run()
	{
		service.stopSelf();
		// stopSelf only asks for the stop, and the kill follows at once.
		Process.killProcess(Process.myPid());
	}
}
