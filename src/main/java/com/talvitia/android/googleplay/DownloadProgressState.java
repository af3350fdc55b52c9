/*
 * Mutable record of download progress: finished and total file counts, a DownloadStatus, and a
 * CopyProgress. The copy constructor copies the counts and status and builds a new CopyProgress
 * from the source's one.
 */
package com.talvitia.android.googleplay;

public class DownloadProgressState
{
	int filesDone = 0;
	int filesTotal = 0;
	DownloadStatus state = DownloadStatus.Uninitialized;
	com.talvitia.android.jnilib.CopyProgress copyProgress = null;
	
	DownloadProgressState()
	{
		copyProgress = new com.talvitia.android.jnilib.CopyProgress();
	}
	
	DownloadProgressState(DownloadProgressState copyState)
	{
		filesDone = copyState.filesDone;
		filesTotal = copyState.filesTotal;
		state = copyState.state;
		copyProgress = new com.talvitia.android.jnilib.CopyProgress(copyState.copyProgress );		
	}
}
