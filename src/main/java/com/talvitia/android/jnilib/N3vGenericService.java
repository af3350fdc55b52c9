package com.talvitia.android.jnilib;

import android.app.Service;
import android.os.Process;

public class N3vGenericService
{
	/**
	 * Stops the service and ends its process from a thread of its own, so the calling binder
	 * method still returns.
	 */
	public static void startTerminationThread(final Service service)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				service.stopSelf();
				Process.killProcess(Process.myPid());
			}
		}).start();
	}
}
