// Plain stand-in for the Google Play expansion downloader's client marshaller: starts the download
// service while the expansion files are still needed, binds a client to it, and carries the
// service's reports to the client as Messenger messages.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	private static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	private static final int MSG_ONDOWNLOADPROGRESS = 11;

	/**
	 * Starts serviceClass with notificationClient (the intent that reopens the download screen)
	 * unless a finished download for this app version left all its files in place.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException
	{
		// Never returns the library's LVL_CHECK_REQUIRED (1): only 0 or 2.
		if (DownloaderService.isDownloadComplete(context)) {
			return NO_DOWNLOAD_REQUIRED;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return DOWNLOAD_REQUIRED;
	}

	/** The same, with the reopening intent taken from an alarm's intent. */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException
	{
		PendingIntent pendingIntent = notificationClient.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
		return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub() {
			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
						client.onDownloadStateChanged(msg.arg1);
					} else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
						Bundle b = msg.getData();
						client.onDownloadProgress(new DownloadProgressInfo(b.getLong("total"), b.getLong("progress"),
								b.getLong("remaining"), b.getFloat("speed")));
					}
				}
			});
			private final ServiceConnection connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					client.onServiceConnected(new Messenger(service));
				}

				@Override
				public void onServiceDisconnected(ComponentName name)
				{
				}
			};
			private boolean bound = false;

			@Override
			public Messenger getMessenger()
			{
				return messenger;
			}

			@Override
			public void connect(Context c)
			{
				// Unlike the library's stub, this binds with flags 0 and does not put the client's
				// Messenger in the bind intent.
				bound = c.bindService(new Intent(c, serviceClass), connection, 0);
			}

			@Override
			public void disconnect(Context c)
			{
				if (bound) {
					c.unbindService(connection);
					bound = false;
				}
			}
		};
	}

	/** Service side: reports a state to the client behind clientMessenger. */
	public static void sendState(Messenger clientMessenger, int newState)
	{
		send(clientMessenger, Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
	}

	public static void sendProgress(Messenger clientMessenger, DownloadProgressInfo progress)
	{
		Message msg = Message.obtain(null, MSG_ONDOWNLOADPROGRESS);
		Bundle b = msg.getData();
		b.putLong("total", progress.overallTotal);
		b.putLong("progress", progress.overallProgress);
		b.putLong("remaining", progress.timeRemaining);
		b.putFloat("speed", progress.currentSpeed);
		send(clientMessenger, msg);
	}

	static void send(Messenger messenger, Message msg)
	{
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			Log.e("DownloaderMarshaller", "The other side is gone", e);
		}
	}
}
