/*
 * Six plain outcomes with no fields or methods; the failure kinds let callers tell a device
 * problem from an HTTP or network one.
 */
package com.talvitia.android.jnilib;

/**
 * Outcome of one download in N3vDownloadService. N3vDownloadActivity maps DS_FailureDevice to
 * result 5 and every other failure to ERROR_DOWNLOAD_FAILED.
 */
public enum DownloadState
{
	DS_Undefined,
	DS_Successful,
	// The local file could not be written.
	DS_FailureDevice,
	// The server answered with something other than 200.
	DS_FailureHttp,
	// No connection, a timeout, or the transfer broke off.
	DS_FailureNetwork,
	DS_Cancelled,
}
