/*
 * A mutable per-file record: selected and doDownload start false, and the string fields stay null
 * until set.
 */
package com.talvitia.android.jnilib;

/**
 * One file of N3vDownloadActivity's list.
 */
class DownloadEntry
{
	final N3vDownloadActivity activity;
	boolean selected;
	String remoteUrl;
	String archivePath;
	String destinationName;
	boolean doDownload;
	
	DownloadEntry(N3vDownloadActivity _activity)
	{
		activity = _activity;
		selected = false;
		doDownload = false;
	}
}
