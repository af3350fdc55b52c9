/*
 * Takes one index and both timeouts at construction and hands them unchanged to
 * N3vDownloadService.download when the thread runs it; it keeps no other state.
 */
package com.talvitia.android.jnilib;

/**
 * Queued on N3vDownloadService's single download thread for one start request.
 */
class DownloadRunnable implements Runnable
{
	final N3vDownloadService service;
	final int index;
	final int connectTimeout;
	final int readTimeout;

	DownloadRunnable(N3vDownloadService _service, int _index, int _connectTimeout, int _readTimeout)
	{
		service = _service; index = _index; connectTimeout = _connectTimeout; readTimeout = _readTimeout;
	}

	@Override
	public void run()
	{
		service.download(index, connectTimeout, readTimeout);
	}
}
