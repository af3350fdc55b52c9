/*
 * Stream and file copying, parent-folder creation and recursive deletion; copyStreamWithProgress
 * reports through a shared CopyProgress, polling its cancelled flag and setting its fraction, and
 * both copy methods close every stream they open or are given, even when an IOException escapes.
 */
package com.talvitia.android.jnilib;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the launcher and its services.
 */
public class FileUtil
{
	public static String TAG = "FileUtil";
	
	/**
	 * Copies in to toFile and closes both. The total is taken from in.available() at the start;
	 * when that is unknown (0), fraction only reaches 1 at the end. Returns false when cancelled
	 * (the partial file is deleted).
	 */
	public static boolean copyStreamWithProgress(InputStream in, File toFile, CopyProgress progress) throws IOException
	{
		ensureParentDirs(toFile);
		long total = in.available();
		long done = 0;
		boolean completed = false;
		OutputStream out = new FileOutputStream(toFile);
		try
		{
			byte[] buffer = new byte[65536];
			int count;
			while (true)
			{
				// Cancellation is seen only between reads, so a block already being written when
				// the flag is set still finishes.
				if (progress.cancelled)
				{
					Log.i(TAG, "FileUtil.copyStreamWithProgress: cancelled copying to " + toFile.getAbsolutePath());
					break;
				}
				count = in.read(buffer);
				if (count < 0)
				{
					completed = true;
					break;
				}
				out.write(buffer, 0, count);
				done += count;
				// available() only gives what can be read without blocking, so it may be below the
				// real size; example: total 1000 with 1500 bytes copied gives 1.5, which Math.min
				// holds at 1.0.
				if (total > 0)
					progress.fraction = Math.min(1.0f, (float)done / (float)total);
			}
		}
		finally
		{
			out.close();
			in.close();
		}
		if (!completed)
		{
			toFile.delete();
			return false;
		}
		progress.fraction = 1.0f;
		return true;
	}
	
	public static void ensureParentDirs(File file)
	{
		// getAbsoluteFile gives a bare name like "a.bin" the working folder as its parent instead
		// of null.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
	}
	
	public static void copyFile(File fromFile, File toFile) throws IOException
	{
		InputStream in = new FileInputStream(fromFile);
		try
		{
			OutputStream out = new FileOutputStream(toFile);
			try
			{
				byte[] buffer = new byte[65536];
				int count;
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * Deletes a file, or a folder with everything in it. A missing path is left as it is.
	 */
	public static void deletePath(String targetPath)
	{
		deleteRecursive(new File(targetPath));
	}
	
	private static void deleteRecursive(File file)
	{
		// listFiles is null for a plain file or a missing path, so the recursion stops there;
		// children go first so the folder is empty when it is deleted.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
				deleteRecursive(child);
		}
		if (file.exists() && !file.delete())
			Log.e(TAG, "FileUtil.deletePath: could not delete " + file.getAbsolutePath());
	}
}
