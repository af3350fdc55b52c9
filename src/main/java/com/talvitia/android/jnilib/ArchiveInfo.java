/*
 * Parses the archive's opening header from a RandomAccessFile: a four-character tag, then an INFO
 * block whose body holds a signature, a version and four little-endian index fields. Reads are
 * strictly sequential, so each field relies on the stream sitting right after the previous one.
 * Each failure is logged and returns false. Success leaves the stream at the end of the INFO
 * block.
 */
package com.talvitia.android.jnilib;

import java.io.IOException;
import java.io.RandomAccessFile;

class ArchiveInfo
{
	String header;
	Block infoBlock;
	
	String signature;
	int archiveVersion;
	int sectionCount;
	int sectionSize;
	int indexOffset;
	int indexSize;
	final int minVersion;
	final int maxVersion;
	int reserved1;
	int reserved2;

	final ArchiveReader archive;
	
	ArchiveInfo(ArchiveReader _archive)
	{
		archive = _archive;
		// Both bounds are 0x102, so only that one version passes the range check.
		minVersion = 0x102;
		maxVersion = 0x102;
	}
	
	boolean read(RandomAccessFile stream)
	{
		try
		{

			header = archive.bytesToString(stream, 4);
			if (header.equals("ARCH") == false)
			{
				System.out.println("ArchiveInfo::read invalid header string: " + header);
				return false;
			}

			infoBlock = new Block(archive);
			if (infoBlock.readHeader(stream, "INFO") == false)
				return false;
			
			signature = archive.bytesToString(stream, 4);
			if (signature.equals("0CRA") == false)
			{
				System.out.println("ArchiveInfo::read invalid signature string: " + signature);
				return false;
			}
	
			archiveVersion = archive.readIntLE(stream);
			if ((archiveVersion < minVersion) || (archiveVersion > maxVersion))
			{
				System.out.println("ArchiveInfo::read invalid archive version: "+ archiveVersion+".  Expected range: "+minVersion+" - "+maxVersion);
				return false;
			}
	
			sectionCount = archive.readIntLE(stream);
			sectionSize = archive.readIntLE(stream);
			indexOffset = archive.readIntLE(stream);
			indexSize = archive.readIntLE(stream);
			// Seeking by the block's declared size skips any body bytes beyond the fields read
			// here.
			infoBlock.seekEnd(stream);
			return true;
		}
		catch (IOException ex)
		{
			System.out.println("ArchiveInfo::read exception: \"" + ex.toString());
		}
		return false;
	}
}
