// Working replacement for the expansion zip library's ZipResourceFile, over java.util.zip: entries
// of one or more zips by name, a later zip's (the patch's) entries over an earlier one's.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile
{
	/** The zips, last added first. */
	private final List<ZipFile> zips = new ArrayList<ZipFile>();

	void addZip(File file) throws IOException
	{
		zips.add(0, new ZipFile(file));
	}

	/** The entry's contents, or null when no zip holds assetPath. */
	public InputStream getInputStream(String assetPath) throws IOException
	{
		for (ZipFile zip : zips) {
			ZipEntry entry = zip.getEntry(assetPath);
			if (entry != null) {
				return zip.getInputStream(entry);
			}
		}
		return null;
	}
}
