/*
 * Sums HEAD-request sizes for its URL list and delivers the total through a PendingIntent,
 * dropping it if queryGeneration moved on.
 */
package com.talvitia.android.jnilib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * Run on a thread of its own by N3vDownloadService.queryDownloadSize: adds up the sizes of the
 * urls and sends the total back through the PendingIntent, unless the queries were reset since.
 */
class SizeQueryRunnable implements Runnable
{
	final Context ctx;
	final ArrayList<String> urls;
	final PendingIntent pendingIntent;
	final int generation;

	SizeQueryRunnable(Context _ctx, ArrayList<String> _urls, PendingIntent _pendingIntent, int _generation)
	{
		ctx = _ctx; urls = _urls; pendingIntent = _pendingIntent; generation = _generation;
	}

	@Override
	public void run()
	{
		long total = 0;
		// Queries run one after another; a failed or unknown size adds 0, so the total can come
		// out low rather than missing.
		for (String url : urls)
			total += N3vDownloadService.querySize(url);
		// Checked only once all requests are done: a reset stops the delivery, not the requests.
		if (generation != N3vDownloadService.queryGeneration)
			return;
		Intent result = new Intent();
		result.putExtra(N3vDownloadActivity.DOWNLOAD_SIZE_KEY, total);
		try
		{
			pendingIntent.send(ctx, 0, result);
		}
		catch (PendingIntent.CanceledException e)
		{
			Log.e(ManagedActivity.logTag, "N3vDownloadService: size query result not delivered.", e);
		}
	}
}
