// Plain stand-in for the Google Play expansion downloader's service marshaller: turns a client's
// requests (pause, continue, flags, where to report) into Messenger messages and back into calls
// on the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderServiceMarshaller
{
	private static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	private static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	private static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	private static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	/** The client's view of the service behind serviceMessenger. */
	public static IDownloaderService CreateProxy(final Messenger serviceMessenger)
	{
		// Unlike the library's marshaller, no abort or status requests are carried.
		return new IDownloaderService() {
			@Override
			public void requestPauseDownload()
			{
				DownloaderClientMarshaller.send(serviceMessenger, Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
			}

			@Override
			public void requestContinueDownload()
			{
				DownloaderClientMarshaller.send(serviceMessenger, Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
			}

			@Override
			public void setDownloadFlags(int flags)
			{
				DownloaderClientMarshaller.send(serviceMessenger, Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger)
			{
				Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				msg.replyTo = clientMessenger;
				DownloaderClientMarshaller.send(serviceMessenger, msg);
			}
		};
	}

	/** The service's Messenger: hands each request to service on the main thread. */
	public static Messenger CreateStub(final IDownloaderService service)
	{
		return new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
				case MSG_REQUEST_PAUSE_DOWNLOAD:
					service.requestPauseDownload();
					break;
				case MSG_REQUEST_CONTINUE_DOWNLOAD:
					service.requestContinueDownload();
					break;
				case MSG_SET_DOWNLOAD_FLAGS:
					service.setDownloadFlags(msg.arg1);
					break;
				case MSG_REQUEST_CLIENT_UPDATE:
					service.onClientUpdated(msg.replyTo);
					break;
				}
			}
		});
	}
}
