// Working replacement for the Google Play expansion downloader's Helpers: the names of an app's
// expansion files and the folder where the downloader saves them (the app's OBB folder).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	/** main.<version>.<package>.obb or patch.<version>.<package>.obb */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** <external storage>/Android/obb/<package>, where the store puts an app's expansion files. */
	public static String getSaveFilePath(Context c)
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
	}

	public static String generateSaveFileName(Context c, String fileName)
	{
		return getSaveFilePath(c) + File.separator + fileName;
	}
}
