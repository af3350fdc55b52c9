// Working replacement for the expansion zip library's APKExpansionSupport: opens an app's main and
// patch expansion files (zip archives named and placed as the downloader's Helpers does) as one
// ZipResourceFile.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

/**
 * Unlike the library, this checks no mounted storage and does not skip versions of zero or below.
 */
public class APKExpansionSupport
{
	/** Null when neither file exists; throws when one exists but is not a readable zip. */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException
	{
		File mainFile = new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, true, mainVersion)));
		File patchFile = new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, false, patchVersion)));
		if (!mainFile.exists() && !patchFile.exists()) {
			return null;
		}
		ZipResourceFile file = new ZipResourceFile();
		if (mainFile.exists()) {
			file.addZip(mainFile);
		}
		if (patchFile.exists()) {
			file.addZip(patchFile);
		}
		return file;
	}
}
