/*
 * Every field except checksum is final; path always holds the same string as fileName.
 * Serializable, so it can travel in Bundle and Intent extras.
 */
package com.talvitia.android.jnilib;

import java.io.Serializable;

/**
 * One archive of a LauncherConfig: its file name (also its path under TrainzResources), where it
 * is unpacked to (null when it is not unpacked), its version and checksum (0 = not checked).
 */
public class ArchiveEntry implements Serializable
{
	public final String fileName;
	public final String path;
	public final String unpackTo;
	public final int version;
	/**
	 * The only mutable field: both constructors leave it 0, so a caller that wants a check sets it
	 * afterwards.
	 */
	public int checksum;
	
	public ArchiveEntry(String _fileName, int _version)
	{
		this(_fileName, null, _version);
	}
	
	public ArchiveEntry(String _fileName, String _unpackTo, int _version)
	{
		fileName = _fileName;
		path = _fileName;
		unpackTo = _unpackTo;
		version = _version;
		checksum = 0;
	}
}
