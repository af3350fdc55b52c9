package com.talvitia.android.googleplay;

public class DownloadProgressState
{
	int bytesDone = 0;
	int bytesTotal = 0;
	DownloadStatus state = DownloadStatus.Uninitialized;
	com.talvitia.android.jnilib.CopyProgress nativeRecord = null;
	
	DownloadProgressState()
	{
		nativeRecord = new com.talvitia.android.jnilib.CopyProgress();
	}
	
	/**
	 * Copy constructor; the copy gets a new CopyProgress built from copyState's record, so the two
	 * states never hold the same record object.
	 */
	DownloadProgressState(DownloadProgressState copyState)
	{
		bytesDone = copyState.bytesDone;
		bytesTotal = copyState.bytesTotal;
		state = copyState.state;
		nativeRecord = new com.talvitia.android.jnilib.CopyProgress(copyState.nativeRecord );		
	}
}
