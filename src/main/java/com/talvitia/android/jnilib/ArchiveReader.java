/*
 * Each public call opens its own RandomAccessFile and closes it in finally, so the reader holds no
 * file open between calls. unpack reads the header through ArchiveInfo, then reads every index
 * record through JetEntry before writing anything. It sums their sizes for progress and streams
 * each entry to disk with unpackEntry, returning false at the first failure.
 */
package com.talvitia.android.jnilib;

import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a .ja archive. ArchiveInfo, Block and JetEntry give the header and the index records;
 * what they leave open is settled here, and every reader and writer of .ja files follows it:
 * - The INFO block's size counts the bytes after its 8-byte header: "0CRA" and five ints (24), then
 *   optionally the archive's file version as a sixth int (28). readFileVersion returns that int, or
 *   -1 when the file is unreadable, not a valid archive, or has no version int.
 * - indexOffset is the absolute file offset of the index; indexSize its length in bytes, a
 *   multiple of 288 (one JetEntry each).
 * - A JetEntry's offset is the absolute file offset of its data. Flags bit 1 set: the data is a
 *   zlib stream (java.util.zip Deflater/Inflater) of compressedSize bytes; otherwise size bytes
 *   are stored as they are. crc is the CRC32 of the unpacked bytes and is always checked.
 * - Paths are relative, '/' or '\' separated, and must stay inside the destination.
 * - sectionCount, sectionSize, timestamp and attributes are carried but not used.
 */
public class ArchiveReader
{
	static final int ENTRY_SIZE = 288;
	static final int FLAG_COMPRESSED = 1;
	
	final File archiveFile;
	
	public ArchiveReader(File _archiveFile)
	{
		archiveFile = _archiveFile;
	}
	
	/**
	 * Reads exactly count bytes as ASCII; a file that ends too soon makes readFully throw
	 * EOFException.
	 */
	String bytesToString(RandomAccessFile stream, int count) throws IOException
	{
		byte[] bytes = new byte[count];
		stream.readFully(bytes);
		return new String(bytes, StandardCharsets.US_ASCII);
	}
	
	/**
	 * Little-endian, so bytes 01 00 00 00 give 1; masking with 0xff stops sign extension of bytes
	 * at 0x80 and above.
	 */
	int readIntLE(RandomAccessFile stream) throws IOException
	{
		byte[] bytes = new byte[4];
		stream.readFully(bytes);
		return (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16) | ((bytes[3] & 0xff) << 24);
	}
	
	public int readFileVersion()
	{
		RandomAccessFile stream = null;
		try
		{
			stream = new RandomAccessFile(archiveFile, "r");
			ArchiveInfo info = new ArchiveInfo(this);
			if (!info.read(stream) || info.infoBlock.blockSize < 28)
				return -1;
			// blockStart + 24 lands on the sixth int, just after the tag and the five ints.
			stream.seek(info.infoBlock.blockStart + 24);
			return readIntLE(stream);
		}
		catch (IOException ex)
		{
			Log.e(FileUtil.TAG, "ArchiveReader::readFileVersion exception: " + ex.toString());
			return -1;
		}
		finally
		{
			close(stream);
		}
	}
	
	/**
	 * Writes every entry under destination. progress.value goes from 0 to 1 by unpacked bytes.
	 */
	public boolean unpack(File destination, FloatValue progress)
	{
		RandomAccessFile stream = null;
		try
		{
			stream = new RandomAccessFile(archiveFile, "r");
			ArchiveInfo info = new ArchiveInfo(this);
			if (!info.read(stream))
				return false;
			// Checked before the entry array is allocated, so a damaged header cannot ask for a
			// fractional or negative count; indexSize 864 gives three entries.
			if (info.indexOffset < 0 || info.indexSize < 0 || info.indexSize % ENTRY_SIZE != 0)
			{
				Log.e(FileUtil.TAG, "ArchiveReader::unpack invalid index size: " + info.indexSize);
				return false;
			}
			
			JetEntry[] entries = new JetEntry[info.indexSize / ENTRY_SIZE];
			stream.seek(info.indexOffset);
			long total = 0;
			// Every record is read before any file is written, so a broken index leaves nothing
			// unpacked.
			for (int i = 0; i < entries.length; i++)
			{
				entries[i] = new JetEntry(this);
				if (!entries[i].read(stream))
					return false;
				// total counts unpacked bytes, the same unit as done and written, so progress
				// follows output size.
				total += entries[i].size;
			}
			
			// The trailing separator stops a sibling such as dest-other from passing the prefix
			// test for dest.
			String destRoot = destination.getCanonicalPath() + File.separator;
			long done = 0;
			for (JetEntry entry : entries)
			{
				File outFile = new File(destination, entry.path.replace('\\', '/'));
				// Canonical paths resolve ".." segments, so an entry like ../x falls outside
				// destRoot and is refused.
				if (!outFile.getCanonicalPath().startsWith(destRoot))
				{
					Log.e(FileUtil.TAG, "ArchiveReader::unpack entry outside the destination: " + entry.path);
					return false;
				}
				if (!unpackEntry(stream, entry, outFile, progress, done, total))
					return false;
				done += entry.size;
			}
			// Set to 1 at the end even when total is 0, because unpackEntry never updates progress
			// in that case.
			progress.value = 1.0f;
			return true;
		}
		catch (IOException ex)
		{
			Log.e(FileUtil.TAG, "ArchiveReader::unpack exception: " + ex.toString());
			return false;
		}
		finally
		{
			close(stream);
		}
	}
	
	private boolean unpackEntry(RandomAccessFile stream, JetEntry entry, File outFile, FloatValue progress, long done, long total) throws IOException
	{
		boolean compressed = (entry.flags & FLAG_COMPRESSED) != 0;
		// Bytes to read from the archive: the packed length for zlib data, the plain length
		// otherwise.
		long remaining = compressed ? entry.compressedSize : entry.size;
		if (entry.offset < 0 || remaining < 0 || entry.size < 0)
			return false;
		stream.seek(entry.offset);
		
		Inflater inflater = compressed ? new Inflater() : null;
		CRC32 crc = new CRC32();
		long written = 0;
		byte[] inBuffer = new byte[65536];
		byte[] outBuffer = new byte[65536];
		FileUtil.ensureParentDirs(outFile);
		OutputStream out = new FileOutputStream(outFile);
		try
		{
			// For zlib data with compressedSize 0 the loop still runs once, and it ends in the
			// EOFException below because the stream never finishes.
			while (remaining > 0 || (compressed && !inflater.finished()))
			{
				int count = 0;
				if (remaining > 0)
				{
					count = (int)Math.min(inBuffer.length, remaining);
					stream.readFully(inBuffer, 0, count);
					remaining -= count;
				}
				if (!compressed)
				{
					out.write(inBuffer, 0, count);
					crc.update(inBuffer, 0, count);
					written += count;
				}
				else
				{
					inflater.setInput(inBuffer, 0, count);
					int produced;
					// Loops until inflate returns 0, which means it needs more input or the stream
					// has ended; one 64 KiB input chunk may fill outBuffer several times.
					while ((produced = inflater.inflate(outBuffer)) > 0)
					{
						out.write(outBuffer, 0, produced);
						crc.update(outBuffer, 0, produced);
						written += produced;
					}
					// All input given but the stream not ended: the data is cut short or damaged.
					if (remaining == 0 && !inflater.finished())
						throw new EOFException("compressed data ends early");
				}
				// Progress spans all entries: done 3000 plus written 1000 out of a total of 8000
				// gives 0.5.
				if (total > 0)
					progress.value = (float)(done + written) / (float)total;
			}
		}
		catch (DataFormatException ex)
		{
			Log.e(FileUtil.TAG, "ArchiveReader::unpack bad compressed data in " + entry.path);
			return false;
		}
		finally
		{
			// Runs on every exit, including the EOFException and DataFormatException paths, so the
			// file and the Inflater's native memory are always released.
			out.close();
			if (inflater != null)
				inflater.end();
		}
		// The int cast compares CRC32's unsigned 32-bit value with the signed int stored in the
		// record.
		if (written != entry.size || (int)crc.getValue() != entry.crc)
		{
			Log.e(FileUtil.TAG, "ArchiveReader::unpack size or crc mismatch in " + entry.path);
			return false;
		}
		return true;
	}
	
	/**
	 * Ignores close errors, so the finally blocks never replace the method's return value.
	 */
	private static void close(RandomAccessFile stream)
	{
		if (stream == null)
			return;
		try
		{
			stream.close();
		}
		catch (IOException ex)
		{
		}
	}
}
