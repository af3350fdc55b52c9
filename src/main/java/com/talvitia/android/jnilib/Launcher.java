/*
 * Validates a downloaded archive by its header version and, when a checksum is given, by a CRC32
 * over the whole file.
 */
package com.talvitia.android.jnilib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checks downloaded archives. The launcher hands one to N3vMainActivity.SetLauncher.
 */
public class Launcher
{
	/**
	 * True when the archive exists and the file version in its header (ArchiveReader) equals
	 * version. A nonzero checksum must also equal the CRC32 of the whole file; 0 is not checked.
	 */
	public static boolean isFileVersionValid(File file, int version, int checksum)
	{
		if (!file.exists() || new ArchiveReader(file).readFileVersion() != version)
			return false;
		if (checksum == 0)
			return true;

		// Reads the file in 64 KB blocks into one CRC32; a read error counts as invalid.
		CRC32 crc = new CRC32();
		try
		{
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[65536];
			int count;
			while ((count = in.read(buffer)) > 0)
				crc.update(buffer, 0, count);
			in.close();
		}
		catch (IOException e)
		{
			System.out.println("Launcher.isFileVersionValid: could not read " + file.getAbsolutePath());
			return false;
		}
		// getValue holds an unsigned 32-bit value in a long; the cast keeps its low 32 bits to
		// match the signed int, so 0xFFFFFFFF compares equal to -1.
		return (int)crc.getValue() == checksum;
	}
}
