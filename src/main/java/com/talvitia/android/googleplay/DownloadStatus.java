/*
 * Stages a download can be in. A new progress record starts at Uninitialized.
 */
package com.talvitia.android.googleplay;

public enum DownloadStatus
{
	Uninitialized,
    Unpacking,
    Finished,
    Cancelled,
    Failed
}
