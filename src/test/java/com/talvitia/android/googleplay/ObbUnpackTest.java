/*
 * Builds OBB expansion zips and .ja files under the app's files folder, then drives the unpacker
 * activity and its unpack service through Robolectric. Each test checks which archives land in
 * TrainzResources, and at what version. startUnpacker opens the activity and captures the service
 * intent it starts. runService then runs that intent on the test thread and lets the main looper
 * deliver the outcome to the activity, so the two must be called in that order. The last test
 * reads named entries out of the zips through ObbFileHelper.
 */
package com.talvitia.android.googleplay;

import static com.talvitia.android.googleplay.ExpansionDownloadTest.obb;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nvidia.devtech.NvAPKFileHelper;
import com.talvitia.android.driver.driverConfig;
import com.talvitia.android.jnilib.ArchiveReader;
import com.talvitia.android.jnilib.N3vAppStoreDownloadIface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unpacking archives out of the OBB zips, and ObbFileHelper's streams. */
@RunWith(RobolectricTestRunner.class)
public class ObbUnpackTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every test unpacks into this folder, which startUnpacker passes on as BASE_DIR_STRING.
	 */
	final File baseDir = new File(app.getFilesDir(), "TrainzResources");

	/** A .ja header carrying the file version (ArchiveReader's layout), plus extra bytes. */
	static byte[] ja(int version, int extra) {
		// The header is 40 bytes: an 8-byte tag, an int, a 4-byte tag, then six ints with the
		// version last at offset 36. The extra bytes stay zero, so ja(53513, 5) is 45 bytes long.
		ByteBuffer b = ByteBuffer.allocate(40 + extra).order(ByteOrder.LITTLE_ENDIAN);
		b.put("ARCHINFO".getBytes()).putInt(28).put("0CRA".getBytes()).putInt(0x102).putInt(0).putInt(0).putInt(0)
				.putInt(0).putInt(version);
		return b.array();
	}

	static void zip(File f, Object... namesAndData) throws IOException {
		// The parent folder is made first, so an OBB path whose folders do not exist yet still
		// works; entries are written in argument order.
		f.getParentFile().mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < namesAndData.length; i += 2) {
				z.putNextEntry(new ZipEntry((String) namesAndData[i]));
				z.write((byte[]) namesAndData[i + 1]);
			}
		}
	}

	static void write(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	/**
	 * Each copy of an archive carries its own version, so the version read back shows which source
	 * won.
	 */
	static int version(File f) {
		return new ArchiveReader(f).readFileVersion();
	}

	/** The unpacker as the launcher opens it (app version 53513, patch 53400); its service intent. */
	N3vGooglePlayUnpacker startUnpacker(Intent[] serviceIntent) {
		NvAPKFileHelper.getInstance().setContext(app);
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		// doesNeedToUnpackData must answer true for app version 53513 and patch 53400, or the
		// launcher would never open the unpacker and the rest would check nothing.
		assertTrue(N3vGooglePlayUnpacker.doesNeedToUnpackData(a, 53513, 53400));
		Intent i = new Intent(N3vAppStoreDownloadIface.ACTION_UNPACK_DATA).setClass(app, N3vGooglePlayUnpacker.class)
				.putExtra(N3vAppStoreDownloadIface.LAUNCHER_CONFIG_KEY, new driverConfig())
				.putExtra(N3vAppStoreDownloadIface.BASE_DIR_STRING, baseDir.getPath());
		N3vGooglePlayUnpacker u = Robolectric.buildActivity(N3vGooglePlayUnpacker.class, i).setup().get();
		// Setting up the activity starts the unpack service; its intent comes back through the
		// one-slot array so the caller can hand it to runService.
		serviceIntent[0] = shadowOf(app).getNextStartedService();
		return u;
	}

	void runService(Intent intent) {
		// onHandleIntent is called directly, so the whole unpack finishes on the test thread
		// before the main looper is idled for 100 ms to bring the progress text and result to the
		// unpacker.
		Robolectric.buildService(N3vGooglePlayUnpackService.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void unpackCopiesArchivesOutOfObbs() throws Exception {
		// The main OBB's 535130 comes back as BASE_VERS_STRING and the patch OBB's 534000 as
		// CURRENT_VERS_STRING. Data.ja is 53000 in the main OBB but 53449 in the patch, so the
		// patch copy should win.
		zip(obb(app, true, 535130), "prebuilt.ja", ja(53513, 0), "Data.ja", ja(53000, 0), "mobile-1.ja", ja(53449, 0),
				"Base.ja", ja(53513, 0));
		zip(obb(app, false, 534000), "Data.ja", ja(53449, 0));
		// prebuilt.ja on disk is at version 1, older than the OBB's 53513, so it is replaced.
		// Base.ja is already at 53513 with 5 extra bytes; its kept length of 45 rather than 40
		// shows an equal version is left alone.
		write(new File(baseDir, "prebuilt.ja"), ja(1, 0));
		write(new File(baseDir, "Base.ja"), ja(53513, 5));
		Intent[] s = new Intent[1];
		N3vGooglePlayUnpacker u = startUnpacker(s);
		assertEquals(535130, s[0].getIntExtra(N3vAppStoreDownloadIface.BASE_VERS_STRING, 0));
		assertEquals(534000, s[0].getIntExtra(N3vAppStoreDownloadIface.CURRENT_VERS_STRING, 0));
		runService(s[0]);

		assertEquals(53513, version(new File(baseDir, "prebuilt.ja")));
		assertEquals(53449, version(new File(baseDir, "Data.ja")));
		// mobile-1.ja goes under builtin/, while phone-1.ja, in neither OBB, is not created.
		assertEquals(53449, version(new File(baseDir, "builtin/mobile-1.ja")));
		assertEquals(45, new File(baseDir, "Base.ja").length());
		assertFalse(new File(baseDir, "builtin/phone-1.ja").exists());
		// Progress ends at 5 of 5. The unpacker then finishes with RESULT_OK and records 53513
		// under UnpackedVersion, the key LauncherFlowTest presets to skip this step.
		assertEquals(app.getString(StringResources.InstallProgress, 5, 5), ExpansionDownloadTest.text(u, ViewIdResources.downloadtext));
		assertTrue(u.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
		assertEquals(53513, app.getSharedPreferences("N3vGooglePlayUnpacker", 0).getInt("UnpackedVersion", 0));
	}

	@Test
	public void failedCopyEndsWith8AndCancelCopiesNothing() throws Exception {
		zip(obb(app, true, 535130), "prebuilt.ja", ja(53513, 0), "Data.ja", ja(53449, 0));
		// A folder in the archive's place cannot be replaced.
		new File(baseDir, "prebuilt.ja/x").mkdirs();
		Intent[] s = new Intent[1];
		N3vGooglePlayUnpacker u = startUnpacker(s);
		runService(s[0]);
		// A failed copy ends with result 8, and Data.ja is not written either.
		assertEquals(8, shadowOf(u).getResultCode());
		assertFalse(new File(baseDir, "Data.ja").exists());

		new File(baseDir, "prebuilt.ja/x").delete();
		new File(baseDir, "prebuilt.ja").delete();
		// The one-slot array is reused; each startUnpacker overwrites s[0].
		u = startUnpacker(s);
		u.findViewById(ViewIdResources.cancelDownload).performClick();
		// Cancel sets result 3 at once, before the service runs, and the service run afterwards
		// leaves prebuilt.ja unwritten.
		assertEquals(3, shadowOf(u).getResultCode());
		runService(s[0]);
		assertFalse(new File(baseDir, "prebuilt.ja").exists());
		// A cancel that stops the copy between entries is no success.
		N3vGooglePlayUnpackService service = Robolectric.buildService(N3vGooglePlayUnpackService.class).create().get();
		assertFalse(service.copyDownloadFiles(535130, 0, baseDir.getPath(), new driverConfig().getArchives()));

		// An expansion file that is no zip.
		write(obb(app, true, 535130), "no zip".getBytes());
		u = startUnpacker(s);
		runService(s[0]);
		// A main OBB that cannot be read as a zip also ends with result 8.
		assertEquals(8, shadowOf(u).getResultCode());
	}

	@Test
	public void obbFileHelperOpensNamedFiles() throws Exception {
		ObbFileHelper h = ObbFileHelper.getInstance();
		NvAPKFileHelper.getInstance().setContext(app);
		// Before any OBB exists, opening reports false.
		assertFalse(h.openObbFile(0, 0));
		try {
			h.a("a.txt");
			fail();
		} catch (IOException expected) {
		}
		// a.txt is in both OBBs with different text, and b.txt is only in the main one; the reads
		// below expect "patch" and "main".
		zip(obb(app, true, 531343), "a.txt", "main".getBytes(), "b.txt", "main".getBytes());
		zip(obb(app, false, 53513), "a.txt", "patch".getBytes());
		assertTrue(h.openObbFile(0, 0));
		assertEquals("patch", new String(h.a("a.txt").readAllBytes()));
		assertEquals("main", new String(h.a("b.txt").readAllBytes()));
		// c.txt is in neither OBB and the empty name matches no entry, so both are expected to
		// throw IOException.
		for (String name : new String[] { "c.txt", "" }) {
			try {
				if (name.isEmpty()) h.b(name); else h.a(name);
				fail(name);
			} catch (IOException expected) {
			}
		}
	}
}
