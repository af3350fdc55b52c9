/*
 * Immutable carrier of one fileInfos index, set by the constructor.
 */
package com.talvitia.android.jnilib;

/**
 * A job for UnpackThread: the index into N3vDownloadService.fileInfos, negative to stop.
 */
class UnpackJob
{
	final int fileIndex;
	
	UnpackJob(int _fileIndex)
	{
		fileIndex = _fileIndex;
	}
}
