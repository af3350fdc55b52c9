/*
 * Reads a block header, which is a four-character name and a little-endian size, and records where
 * the body begins. Callers can then seek back to the body start or past its end. readHeader must
 * run first, since matchesName and both seeks use the fields it sets.
 */
package com.talvitia.android.jnilib;

import java.io.IOException;
import java.io.RandomAccessFile;

class Block
{
	String blockName;
	int blockSize;
	long blockStart;
	
	final ArchiveReader archive;
	
	Block(ArchiveReader _archive)
	{
		archive = _archive;
		blockStart = 0;
		
	}
	
	boolean readHeader(RandomAccessFile stream, String expectedName)
	{
		try
		{
			blockName = archive.bytesToString(stream, 4);
			blockSize = archive.readIntLE(stream);
			// The body start and size are kept even when the name check below fails.
			blockStart = stream.getFilePointer();
			
			if (blockName.equals(expectedName)  == false)
			{
				System.out.println("Block::read invalid block header string.");
				return false;
			}
			return true;
		}
		catch (IOException ex)
		{
			System.out.println("Block::read exception: \"" + ex.toString());
		}
		return false;
	}

	boolean matchesName(String name)
	{
		return blockName.equals(name);
	}

	boolean seekStart(RandomAccessFile stream)
	{
		try
		{
			stream.seek(blockStart);
			return true;
		}
		catch (IOException ex)
		{
			System.out.println("Block::seekStart exception: \"" + ex.toString());
		}
		return false;
	}
	boolean seekEnd(RandomAccessFile stream)
	{
		try
		{
			// E.g. a body starting at offset 12 with size 24 leaves the pointer at 36.
			stream.seek(blockStart + blockSize);
			return true;
		}
		catch (IOException ex)
		{
			System.out.println("Block::seekEnd exception: \"" + ex.toString());
		}
		return false;
	}
}
