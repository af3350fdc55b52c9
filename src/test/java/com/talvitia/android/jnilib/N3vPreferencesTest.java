/*
 * Tests N3vPreferences by calling its onBind directly and using the returned PreferenceSource,
 * with no binding through the system. Each bind() builds a fresh service, so a test can change
 * storage state, install flags or stored preferences and then bind again to see the data folder
 * chosen anew. The tests cover the data-folder choice, the version numbers, the redirect file,
 * option storage, installing .ja archives, copying and deleting files, clearing a preference
 * store, and stopping the process.
 */
package com.talvitia.android.jnilib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class N3vPreferencesTest
{
	/**
	 * Kept from the last bind() so that the kill test can ask whether the service stopped itself.
	 */
	private N3vPreferences service;
	private final Application app = RuntimeEnvironment.getApplication();

	private PreferenceSource bind()
	{
		// A new service on every call. Earlier instances are not destroyed, so state held in
		// preferences or files carries over between them.
		service = Robolectric.buildService(N3vPreferences.class).create().get();
		return (PreferenceSource)service.onBind(new Intent(app, N3vPreferences.class));
	}

	private SharedPreferences prefs(String name)
	{
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static File write(File f, String text) throws Exception
	{
		// Callers always pass a file inside a folder, so the parent is never null here.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void dataFolderIsInternalOnFirstRunExternalOnlyWhenInstalledThereAndMountedThenSaved()
	{
		String internal = app.getFilesDir().getAbsolutePath();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A mounted card is not enough: without the external-install flag the internal files
		// folder is used.
		assertEquals(internal, bind().getDataDir());

		// The flag stays set on the shared ApplicationInfo for the rest of this test.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), bind().getDataDir());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(internal, bind().getDataDir());

		// A saved dataDir is returned as stored, even with the flag set and the card unmounted.
		prefs(N3vPreferences.APK_PREFS_NAME).edit().putBoolean("appInstalledExternal", false)
			.putString("dataDir", "/saved/data").commit();
		assertEquals("/saved/data", bind().getDataDir());
	}

	@Test
	public void versionsComeFromThePackageAndTheMainActivityPreferences()
	{
		PreferenceSource prefs = bind();
		// Name and code come from the test package's info. Nothing has been stored yet, so both
		// stored versions read 0.
		assertEquals("5.3.513", prefs.getVersionName());
		assertEquals(53513, prefs.getCurrentVersion());
		assertEquals(0, prefs.getInstalledVersion());
		assertEquals(0, prefs.getCheckedVersion());

		// The same bound instance sees the new values without a rebind, so they are read on each
		// call.
		prefs(N3vPreferences.MAIN_ACTIVITY_PREFS_NAME).edit().putInt(N3vPreferences.INSTALLED_VERSION_KEY, 53449)
			.putInt(N3vPreferences.CHECKED_VERSION_KEY, 53513).commit();
		assertEquals(53449, prefs.getInstalledVersion());
		assertEquals(53513, prefs.getCheckedVersion());
	}

	@Test
	public void redirectIsStoredTrimmedWithoutTrailingSlashesAndEmptyDeletesIt() throws Exception
	{
		PreferenceSource prefs = bind();
		File redirect = new File(prefs.getDataDir(), "remoteDataUrl.txt");
		assertEquals("", prefs.readRedirect());

		prefs.writeRedirect("  http://localhost:8080/data// \n");
		assertEquals("http://localhost:8080/data", read(redirect));
		assertEquals("http://localhost:8080/data", prefs.readRedirect());

		write(redirect, " http://localhost/other/// \n");
		assertEquals("http://localhost/other", prefs.readRedirect());

		// An empty redirect deletes the file, and reading then gives "" again.
		prefs.writeRedirect("");
		assertFalse(redirect.exists());
		assertEquals("", prefs.readRedirect());
	}

	@Test
	public void optionsFileAndCommandLineOptionsRoundTrip()
	{
		PreferenceSource prefs = bind();
		// The path is <data folder>/UserData/<platform>Options.txt.
		assertEquals(prefs.getDataDir() + "/UserData/DriverOptions.txt", prefs.getOptionsFile("Driver"));

		Map<String, String> options = new HashMap<>();
		options.put("UseLanguage", "fr");
		options.put("devKitHacks", "1");
		prefs.saveCommandLineOptions(options);
		assertEquals(options, prefs.getSavedCommandLineOptions());

		// Saving replaces the whole set: UseLanguage and devKitHacks are gone afterwards.
		prefs.saveCommandLineOptions(Map.of("displayScale", "0.5"));
		assertEquals(Map.of("displayScale", "0.5"), prefs.getSavedCommandLineOptions());

		// A null map clears the stored options.
		prefs.saveCommandLineOptions(null);
		assertTrue(prefs.getSavedCommandLineOptions().isEmpty());
	}

	@Test
	public void jaFilesAreInstalledAtTheConfigPathsAndKeptForThisVersion() throws Exception
	{
		PreferenceSource prefs = bind();
		File src = new File(app.getCacheDir(), "incoming");
		File res = new File(prefs.getDataDir(), "TrainzResources");
		write(new File(src, "Base.ja"), "ARCH base");
		write(new File(src, "mobile-1.ja"), "ARCH mobile");
		// Not a .ja file, so it is never installed.
		write(new File(src, "readme.txt"), "not an archive");

		// Copy: the sources stay; mobile-1.ja goes to driverConfig's "builtin/mobile-1.ja".
		assertTrue(prefs.installJAFiles(src.getPath(), "Driver", true));
		assertEquals("ARCH base", read(new File(res, "Base.ja")));
		assertEquals("ARCH mobile", read(new File(res, "builtin/mobile-1.ja")));
		assertTrue(new File(src, "Base.ja").exists());
		assertFalse(new File(res, "readme.txt").exists());
		// The current version, 53513, is recorded under IgnoreDeleteForVersion after an install.
		assertEquals(53513, prefs(N3vPreferences.MAIN_ACTIVITY_PREFS_NAME).getInt("IgnoreDeleteForVersion", 0));

		// installJAFiles always copies and replaces the installed file.
		write(new File(src, "Base.ja"), "ARCH base 2");
		// The lower-case platform name reaches the same configuration as "Driver", since Base.ja
		// is replaced.
		prefs.installJAFiles(src.getPath(), "driver");
		assertEquals("ARCH base 2", read(new File(res, "Base.ja")));
		assertTrue(new File(src, "Base.ja").exists());

		// Move: the sources are gone afterwards.
		assertTrue(prefs.installJAFiles(src.getPath(), "driver", false));
		assertFalse(new File(src, "Base.ja").exists());
		assertFalse(new File(src, "mobile-1.ja").exists());
		assertEquals("ARCH mobile", read(new File(res, "builtin/mobile-1.ja")));

		// No archives left, an unknown platform, or no source folder at all: nothing installed.
		assertFalse(prefs.installJAFiles(src.getPath(), "driver", true));
		write(new File(src, "Data.ja"), "ARCH data");
		// Data.ja exists, but with an unknown platform it is neither installed nor copied.
		assertFalse(prefs.installJAFiles(src.getPath(), "nosuchplatform", true));
		assertFalse(new File(res, "Data.ja").exists());
		assertFalse(prefs.installJAFiles(new File(app.getCacheDir(), "missing").getPath(), "driver", true));
	}

	@Test
	public void addPreferenceCopiesAFileIntoNewFolders() throws Exception
	{
		PreferenceSource prefs = bind();
		File from = write(new File(app.getCacheDir(), "Options.txt"), "-fullscreen");
		File to = new File(prefs.getDataDir(), "UserData/sub/Options.txt");
		// Missing folders (UserData/sub) are created, and the source stays in place.
		assertTrue(prefs.copyFile(from.getPath(), to.getPath()));
		assertEquals("-fullscreen", read(to));
		assertTrue(from.exists());

		// A missing source gives false and leaves no empty target behind.
		assertFalse(prefs.copyFile(new File(app.getCacheDir(), "none.txt").getPath(),
			new File(prefs.getDataDir(), "none.txt").getPath()));
		assertFalse(new File(prefs.getDataDir(), "none.txt").exists());
	}

	@Test
	public void removePreferenceDeletesAFolderWithItsContents() throws Exception
	{
		PreferenceSource prefs = bind();
		File dir = new File(prefs.getDataDir(), "TrainzResources");
		write(new File(dir, "builtin/phone-1.ja"), "ARCH");
		File single = write(new File(prefs.getDataDir(), "Base.ja"), "ARCH");
		// Folders are removed with their contents, including nested ones, and plain files are
		// deleted too.
		assertTrue(prefs.deletePath(dir.getPath()));
		assertFalse(dir.exists());
		assertTrue(prefs.deletePath(single.getPath()));
		assertFalse(single.exists());
	}

	@Test
	public void hasPreferenceClearsThatPreferenceStoreOnly()
	{
		PreferenceSource prefs = bind();
		prefs("CommandLinePreferences").edit().putString("UseLanguage", "de").commit();
		prefs(N3vPreferences.PREFS_NAME).edit().putInt("x", 1).commit();
		// Only the named store is emptied; the PREFS_NAME store keeps x = 1.
		assertTrue(prefs.deletePreferences("CommandLinePreferences"));
		assertTrue(prefs("CommandLinePreferences").getAll().isEmpty());
		assertEquals(1, prefs(N3vPreferences.PREFS_NAME).getInt("x", 0));
	}

	@Test
	public void clearPreferencesStopsTheServiceAndEndsItsProcess() throws Exception
	{
		PreferenceSource prefs = bind();
		ShadowProcess.clearKilledProcesses();
		prefs.killYourself();
		// The kill happens asynchronously, so the test polls for up to five seconds before
		// checking both the kill and the service's self-stop.
		long end = System.currentTimeMillis() + 5000;
		while (!ShadowProcess.wasKilled(Process.myPid()) && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
