/*
 * Runs archive downloads in a service and feeds finished ones to UnpackThread. startDownload
 * appends a DownloadFileInfo to fileInfos under fileInfoLock and starts the service with its
 * index; onStartCommand queues a DownloadRunnable for that index on a single-thread executor, and
 * download reads the slot, calls fetch unless the archive is already downloaded, records the state
 * and puts an UnpackJob on unpackQueue. fetch calls isCurrent before connecting and after each
 * read, so removeDownload, a later startDownload for the same URL or cancelAll stop it. Size
 * queries run apart, on threads of their own, fenced by queryGeneration.
 */
package com.talvitia.android.jnilib;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Downloads archives over HTTP for N3vDownloadActivity and hands those with an unpack target to
 * UnpackThread. The static calls register each file in fileInfos at once (so the activity can
 * poll it) and start the service to do the work; downloads run one at a time.
 */
public class N3vDownloadService extends Service
{
	/**
	 * onStartCommand acts only on intents with this action; the extras carry the slot index and
	 * the two timeouts in milliseconds.
	 */
	static final String ACTION_DOWNLOAD = N3vDownloadService.class.getName() + ".DOWNLOAD";
	static final String INDEX_EXTRA = N3vDownloadService.class.getName() + ".INDEX";
	static final String CONNECT_TIMEOUT_EXTRA = N3vDownloadService.class.getName() + ".CONNECTTIMEOUT";
	static final String READ_TIMEOUT_EXTRA = N3vDownloadService.class.getName() + ".READTIMEOUT";
	
	// Shared with UnpackThread.
	static volatile boolean unpackRunning = false;
	static final LinkedBlockingQueue<UnpackJob> unpackQueue = new LinkedBlockingQueue<UnpackJob>();
	/**
	 * Guards fileInfos and the cancelled flag together with the unpack queue, so a cancel can't
	 * interleave with download adding a job.
	 */
	static final ReentrantLock fileInfoLock = new ReentrantLock();
	// Slots of removed downloads are set to null, so the indexes of the others stay valid.
	static DownloadFileInfo[] fileInfos = new DownloadFileInfo[0];
	
	/**
	 * Set by cancelAll and cleared by the next startDownload; while set, isCurrent is false for
	 * every slot and download queues no unpack.
	 */
	private static volatile boolean cancelled = false;
	static volatile int queryGeneration = 0;
	private static N3vDownloadService instance = null;
	
	private ExecutorService downloader;
	
	/**
	 * Size queries started before this call no longer report back.
	 */
	public static void resetQueries()
	{
		queryGeneration++;
	}
	
	/**
	 * Asks the server for the size of every selected file that is downloaded, and sends the total
	 * (0 when unknown) back through pendingIntent as the long extra DOWNLOAD_SIZE_KEY.
	 */
	public static void queryDownloadSize(Context ctx, DownloadEntry[] items, PendingIntent pendingIntent)
	{
		// Taken here, before the thread starts, so a resetQueries at any time up to the end drops
		// this result.
		int generation = queryGeneration;
		ArrayList<String> urls = new ArrayList<String>();
		for (DownloadEntry item : items)
		{
			if (item.selected && item.doDownload)
				urls.add(item.remoteUrl);
		}
		new Thread(new SizeQueryRunnable(ctx, urls, pendingIntent, generation), "N3vDownloadService.query").start();
	}
	
	static long querySize(String url)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL(url).openConnection();
			// HEAD returns the headers only, so the length is known without fetching the body.
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(300000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.e(ManagedActivity.logTag, "N3vDownloadService: size query of " + url + " answered " + connection.getResponseCode());
				return 0;
			}
			// getContentLength is -1 when the length is unknown or above Integer.MAX_VALUE; max
			// turns that into 0.
			return Math.max(0, connection.getContentLength());
		}
		catch (IOException e)
		{
			Log.e(ManagedActivity.logTag, "N3vDownloadService: size query of " + url + " failed: " + e);
			return 0;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}
	
	/**
	 * flags: 1 download, 2 unpack into STORAGE_DATA/unpackTo, 128 progress shown (see
	 * DownloadFileInfo.applyFlags).
	 */
	public static void startDownload(Context ctx, String url, String archivePath, String unpackTo, int connectTimeout, int readTimeout, int flags)
	{
		DownloadFileInfo info = new DownloadFileInfo();
		info.remoteUrl = url;
		info.archivePath = archivePath;
		info.destinationName = unpackTo;
		info.label = new File(archivePath).getName();
		info.applyFlags(flags);
		
		int index;
		fileInfoLock.lock();
		try
		{
			// A new start after cancelAll makes the service work again.
			cancelled = false;
			int old = indexOf(url);
			// A download already registered for this URL is detached: its fetch fails isCurrent
			// and stops, and indexOf finds only the new entry.
			if (old >= 0)
				fileInfos[old] = null;
			// Slots are never reused, so a late start request for a removed download finds null.
			DownloadFileInfo[] grown = new DownloadFileInfo[fileInfos.length + 1];
			System.arraycopy(fileInfos, 0, grown, 0, fileInfos.length);
			// Example: three slots give the new entry index 3 in a four-slot array; that index
			// travels in the intent.
			index = fileInfos.length;
			grown[index] = info;
			fileInfos = grown;
		}
		finally
		{
			fileInfoLock.unlock();
		}
		
		Intent intent = new Intent(ctx, N3vDownloadService.class);
		intent.setAction(ACTION_DOWNLOAD);
		intent.putExtra(INDEX_EXTRA, index);
		intent.putExtra(CONNECT_TIMEOUT_EXTRA, connectTimeout);
		intent.putExtra(READ_TIMEOUT_EXTRA, readTimeout);
		ctx.startService(intent);
	}
	
	public static DownloadFileInfo getDownloadInfo(String url)
	{
		fileInfoLock.lock();
		try
		{
			int index = indexOf(url);
			// Returns the live entry that fetch and download keep updating, not a snapshot.
			return index < 0 ? null : fileInfos[index];
		}
		finally
		{
			fileInfoLock.unlock();
		}
	}
	
	/**
	 * Forgets the download of url; a running one stops. With deleteFiles its archive is deleted.
	 */
	public static void removeDownload(String url, boolean deleteFiles)
	{
		DownloadFileInfo info = null;
		fileInfoLock.lock();
		try
		{
			int index = indexOf(url);
			if (index >= 0)
			{
				info = fileInfos[index];
				// Nulling the slot fails isCurrent for its fetch, which then returns DS_Cancelled
				// and deletes the partial archive.
				fileInfos[index] = null;
			}
		}
		finally
		{
			fileInfoLock.unlock();
		}
		if (info != null && deleteFiles)
			new File(info.archivePath).delete();
	}
	
	/**
	 * Stops the running download, drops the queued downloads and unpacks, and ends the service.
	 */
	public static void cancelAll()
	{
		fileInfoLock.lock();
		try
		{
			// Flag and queue change under the lock that download holds when it adds a job, so no
			// job slips in after the clear.
			cancelled = true;
			unpackQueue.clear();
		}
		finally
		{
			fileInfoLock.unlock();
		}
		shutdown();
	}
	
	public static void shutdown()
	{
		N3vDownloadService service = instance;
		if (service != null)
			service.stopSelf();
	}
	
	private static int indexOf(String url)
	{
		for (int i = 0; i < fileInfos.length; i++)
		{
			// Null slots are skipped; startDownload keeps at most one live entry per URL, so the
			// first match is the only one.
			if (fileInfos[i] != null && fileInfos[i].remoteUrl.equals(url))
				return i;
		}
		return -1;
	}
	
	private static boolean isCurrent(int index, DownloadFileInfo info)
	{
		fileInfoLock.lock();
		try
		{
			// Identity check: a slot nulled or replaced fails, and since slots are never reused, a
			// stale index never matches another download.
			return !cancelled && index < fileInfos.length && fileInfos[index] == info;
		}
		finally
		{
			fileInfoLock.unlock();
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		// Each service instance owns its executor and starts its own UnpackThread; onDestroy ends
		// both.
		downloader = Executors.newSingleThreadExecutor();
		unpackRunning = true;
		new UnpackThread(this).start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction()))
		{
			int index = intent.getIntExtra(INDEX_EXTRA, -1);
			// Defaults match the 20 s connect and 300 s read timeouts of querySize.
			int connectTimeout = intent.getIntExtra(CONNECT_TIMEOUT_EXTRA, 20000);
			int readTimeout = intent.getIntExtra(READ_TIMEOUT_EXTRA, 300000);
			downloader.execute(new DownloadRunnable(this, index, connectTimeout, readTimeout));
		}
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		unpackRunning = false;
		unpackQueue.add(new UnpackJob(-1));
		// shutdownNow drops downloads still queued and interrupts the running one.
		downloader.shutdownNow();
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	void download(int index, int connectTimeout, int readTimeout)
	{
		DownloadFileInfo info;
		fileInfoLock.lock();
		try
		{
			// A bad or stale index, such as the -1 default for a missing extra, gives null and the
			// request is dropped.
			info = (index >= 0 && index < fileInfos.length) ? fileInfos[index] : null;
		}
		finally
		{
			fileInfoLock.unlock();
		}
		if (info == null)
			return;
		
		// Without flag 1 the archive is already here.
		DownloadState state = info.downloadFinished ? info.status : fetch(index, info, connectTimeout, readTimeout);
		Log.i(ManagedActivity.logTag, "N3vDownloadService: " + info.remoteUrl + " -> " + state);
		
		fileInfoLock.lock();
		try
		{
			info.status = state;
			if (state != DownloadState.DS_Successful)
			{
				// Nothing to unpack: end the unpack stage too.
				info.unpacked = false;
				info.unpackFinished = true;
			}
			info.downloadFinished = true;
			// Queued only while unpacking is still due and no cancel is in effect; the lock keeps
			// this step and cancelAll's clear in order.
			if (!info.unpackFinished && !cancelled)
				unpackQueue.add(new UnpackJob(index));
		}
		finally
		{
			fileInfoLock.unlock();
		}
	}
	
	private DownloadState fetch(int index, DownloadFileInfo info, int connectTimeout, int readTimeout)
	{
		File archive = new File(info.archivePath);
		HttpURLConnection connection = null;
		OutputStream out = null;
		DownloadState state = DownloadState.DS_Successful;
		// Tells a failed write (the device) from a failed read (the network).
		boolean writing = false;
		try
		{
			// A download removed or cancelled while queued returns here without connecting; a
			// return inside this try skips the cleanup after it, but no file has been opened yet.
			if (!isCurrent(index, info))
				return DownloadState.DS_Cancelled;
			connection = (HttpURLConnection)new URL(info.remoteUrl).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			// Opens the connection; a connect timeout or refused connection throws here and counts
			// as a network failure.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
			{
				Log.e(ManagedActivity.logTag, "N3vDownloadService: " + info.remoteUrl + " answered " + code);
				return DownloadState.DS_FailureHttp;
			}
			// -1 when unknown: percentComplete then stays unchanged and the final length check is
			// skipped.
			long length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			
			// Creating folders and the file counts as writing, so a failure there reports
			// DS_FailureDevice.
			writing = true;
			FileUtil.ensureParentDirs(archive);
			out = new FileOutputStream(archive);
			writing = false;
			byte[] buffer = new byte[65536];
			long done = 0;
			int count;
			while ((count = in.read(buffer)) >= 0)
			{
				// Checked after each read and before its write, so a cancelled download writes no
				// further data.
				if (!isCurrent(index, info))
				{
					state = DownloadState.DS_Cancelled;
					break;
				}
				writing = true;
				out.write(buffer, 0, count);
				writing = false;
				done += count;
				if (length > 0)
					info.percentComplete = (float)done / (float)length;
			}
			in.close();
			// Example: the server announced 200000 bytes but the stream ended at 150000, so the
			// result is DS_FailureNetwork.
			if (state == DownloadState.DS_Successful && length >= 0 && done != length)
				state = DownloadState.DS_FailureNetwork;
		}
		catch (IOException e)
		{
			Log.e(ManagedActivity.logTag, "N3vDownloadService: download of " + info.remoteUrl + " failed: " + e);
			// writing tells which side threw: stream or connection errors are the network, file
			// open or write errors the device.
			state = writing ? DownloadState.DS_FailureDevice : DownloadState.DS_FailureNetwork;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					// A failed close turns even a complete download into a device failure.
					state = DownloadState.DS_FailureDevice;
				}
			}
			if (connection != null)
				connection.disconnect();
		}
		// A failed download leaves no partial archive behind.
		if (state != DownloadState.DS_Successful && out != null)
			archive.delete();
		return state;
	}
}
