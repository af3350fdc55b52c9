// Stand-in for the Google Play expansion downloader's progress record, as the service reports it.
package com.google.android.vending.expansion.downloader;

/**
 * Not Parcelable, unlike the library's class.
 */
public class DownloadProgressInfo
{
	public long overallTotal;
	public long overallProgress;
	/** Milliseconds. */
	public long timeRemaining;
	/** Kilobytes per second. */
	public float currentSpeed;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed)
	{
		this.overallTotal = overallTotal;
		this.overallProgress = overallProgress;
		this.timeRemaining = timeRemaining;
		this.currentSpeed = currentSpeed;
	}
}
