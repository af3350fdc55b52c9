/*
 * Builds .ja archives byte by byte and checks ArchiveReader against them. unpack must return false
 * for every damaged or escaping archive, and for a good one it must write each file and leave
 * progress at 1. readFileVersion must return the header's version, or -1 when the header or file
 * is bad.
 */
package com.talvitia.android.jnilib;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchiveReaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A .ja archive as ArchiveReader's comment lays it out: entries alternate deflated / stored. */
	static byte[] ja(int fileVersion, String... pathAndText) throws Exception
	{
		// The layout is a 40-byte header, then the entry data, then one 288-byte index record per
		// entry (a 260-byte zero-padded path plus seven ints); the header holds the index offset
		// and length.
		int n = pathAndText.length / 2, head = 40;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ByteBuffer index = ByteBuffer.allocate(n * 288).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < n; i++)
		{
			byte[] raw = pathAndText[2 * i + 1].getBytes(), stored = raw;
			// Even-numbered entries are deflated and flagged 1, odd ones stored raw and flagged 0,
			// so a two-entry archive covers both kinds.
			if (i % 2 == 0)
			{
				ByteArrayOutputStream z = new ByteArrayOutputStream();
				try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
				stored = z.toByteArray();
			}
			CRC32 crc = new CRC32();
			// The CRC is always taken over the raw text, not the stored bytes.
			crc.update(raw);
			// Each record holds the data offset from file start, raw length, stored length,
			// deflate flag, 0, CRC and 0.
			index.put(Arrays.copyOf(pathAndText[2 * i].getBytes(), 260)).putInt(head + data.size()).putInt(raw.length)
				.putInt(stored.length).putInt(i % 2 == 0 ? 1 : 0).putInt(0).putInt((int)crc.getValue()).putInt(0);
			data.write(stored);
		}
		ByteBuffer b = ByteBuffer.allocate(head + data.size() + n * 288).order(ByteOrder.LITTLE_ENDIAN);
		b.put("ARCHINFO".getBytes()).putInt(28).put("0CRA".getBytes()).putInt(0x102).putInt(0).putInt(0)
			.putInt(head + data.size()).putInt(n * 288).putInt(fileVersion).put(data.toByteArray()).put(index.array());
		return b.array();
	}

	private File write(byte[] bytes) throws Exception
	{
		File f = tmp.newFile();
		Files.write(f.toPath(), bytes);
		return f;
	}

	private byte[] patch(byte[] src, int at, String text)
	{
		byte[] b = src.clone();
		System.arraycopy(text.getBytes(), 0, b, at, text.length());
		return b;
	}

	@Test
	public void unpackFailsCleanlyOnBadArchives() throws Exception
	{
		byte[] good = ja(7, "a/one.txt", "first file", "two.txt", "second file");
		byte[] badVersion = good.clone();
		badVersion[16] = 1;
		byte[] badCrc = good.clone();
		// good.length - 2*288 - 1 is the last data byte, the tail of the stored "second file"
		// text, so flipping it breaks only that entry's CRC.
		badCrc[good.length - 2 * 288 - 1] ^= 1;
		// Cases in order: broken tag bytes at offsets 0, 4 and 12; a changed int at offset 16; a
		// file cut inside the header at 20 bytes; one cut by a byte at the index end; one cut at
		// 45 bytes, just past the header; the bad CRC; and a path climbing out with ../.
		byte[][] bad = { patch(good, 0, "ARCX"), patch(good, 4, "INFX"), patch(good, 12, "0CRB"), badVersion,
			Arrays.copyOf(good, 20), Arrays.copyOf(good, good.length - 1), Arrays.copyOf(good, 45), badCrc,
			ja(7, "../escape.txt", "outside") };
		for (int i = 0; i < bad.length; i++)
		{
			File dest = tmp.newFolder();
			assertFalse("case " + i, new ArchiveReader(write(bad[i])).unpack(dest, new FloatValue()));
		}
		assertFalse(new File(tmp.getRoot(), "escape.txt").exists());

		FloatValue progress = new FloatValue();
		File dest = tmp.newFolder();
		assertTrue(new ArchiveReader(write(good)).unpack(dest, progress));
		assertEquals("first file", new String(Files.readAllBytes(new File(dest, "a/one.txt").toPath())));
		assertEquals("second file", new String(Files.readAllBytes(new File(dest, "two.txt").toPath())));
		assertEquals(1.0f, progress.value, 0.0f);
	}

	@Test
	public void readFileVersion() throws Exception
	{
		byte[] good = ja(53513);
		assertEquals(53513, new ArchiveReader(write(good)).readFileVersion());
		byte[] noVersion = good.clone();
		// Changing the int at offset 8 from 28 to 24 is enough to get -1. So are a broken tag, a
		// file cut at 38 bytes inside the version int, and a missing file.
		noVersion[8] = 24;
		assertEquals(-1, new ArchiveReader(write(noVersion)).readFileVersion());
		assertEquals(-1, new ArchiveReader(write(patch(good, 0, "ARCX"))).readFileVersion());
		assertEquals(-1, new ArchiveReader(write(Arrays.copyOf(good, 38))).readFileVersion());
		assertEquals(-1, new ArchiveReader(new File(tmp.getRoot(), "missing.ja")).readFileVersion());
	}
}
