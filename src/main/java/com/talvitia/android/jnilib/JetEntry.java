/*
 * Reads one index entry in a fixed layout: a 260-byte zero-padded path followed by seven
 * little-endian ints for offset, size, compressed size, flags, timestamp, crc and attributes.
 */
package com.talvitia.android.jnilib;

import java.io.IOException;
import java.io.RandomAccessFile;

class JetEntry
{
	String path;
	int offset;
	int size;
	int compressedSize;
	int flags;
	int timestamp;
	int crc;
	int attributes;
	
	final ArchiveReader archive;
	
	JetEntry(ArchiveReader _archive)
	{
		archive = _archive;
	}
	
	boolean read(RandomAccessFile stream)
	{
		try
		{
			byte[] pathBytes = new byte[260];
			// One read call may return fewer than 260 bytes; a short read is treated as failure,
			// not retried.
			int pathSize = stream.read(pathBytes);
			if (pathSize != pathBytes.length)
			{
				System.out.println("JetEntry::read Failed to read path name.");
				return false;
			}
			
			// The path stops at the first zero byte, or uses all 260 bytes if none is found.
			int len = 0;
			for (int idx = 0; idx < pathBytes.length; idx++)
			{
				if (pathBytes[idx] == 0)
					break;
				len++;
			}
			path = new String(pathBytes, 0, len);

			offset = archive.readIntLE(stream);
			size = archive.readIntLE(stream);
			compressedSize = archive.readIntLE(stream);
			flags = archive.readIntLE(stream);
			timestamp = archive.readIntLE(stream);
			crc = archive.readIntLE(stream);
			attributes = archive.readIntLE(stream);
			return true;
		}
		catch (IOException ex)
		{
			System.out.println("JetEntry::read exception: \"" + ex.toString());
		}
		return false;
	}
}
