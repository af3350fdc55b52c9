/*
 * Drives N3vDownloadActivity end to end under Robolectric against a local HttpServer that serves
 * byte arrays from the served map. HEAD requests get only a size and GET requests get the bytes.
 * Each test fills served, sets the stored approval, builds the launch intent from intent() and
 * file() bundles, and hands it to run(). run() plays the system's part in a loop: it redelivers
 * activities the app starts as new intents, clicks the positive button of any showing dialog,
 * starts or re-feeds N3vDownloadService, and advances the main looper until the activity finishes.
 * Tests then check the result code, the files under the temporary data folder and the stored
 * approval version.
 */
package com.talvitia.android.jnilib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.nvidia.devtech.NvAPKFileHelper;
import com.sun.net.httpserver.HttpServer;
import com.talvitia.android.driver.R;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class N3vDownloadActivityTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Keyed by request path without its leading slash. A file named Data.ja is asked for as url +
	 * "/Data.ja", so its key is "files/Data.ja" whatever folder file() gives it.
	 */
	private final Map<String, byte[]> served = new HashMap<>();
	private HttpServer server;
	private String url;
	private Application app;
	private File data;
	/** Whether the last run's service ended itself before the test destroyed it. */
	private boolean serviceStopped;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, read back when url is built.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			// substring(1) drops the leading slash: "/files/prebuilt.ja" becomes
			// "files/prebuilt.ja".
			byte[] body = served.get(ex.getRequestURI().getPath().substring(1));
			// A length of -1 sends no body, so unknown paths end as a bare 404; missing.ja relies
			// on this to fail the download.
			if (body == null)
				ex.sendResponseHeaders(404, -1);
			else if (ex.getRequestMethod().equals("HEAD"))
			{
				// The size is set by hand because the -1 below sends no body from which a length
				// could follow; an empty array gives "0".
				ex.getResponseHeaders().set("Content-Length", "" + body.length);
				ex.sendResponseHeaders(200, -1);
			}
			else
			{
				// GET sends the whole array with its exact length; nothing here handles ranges.
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) { out.write(body); }
			}
			// Closing ends every exchange, including the bodiless 404 and HEAD replies.
			ex.close();
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/files";
		app = RuntimeEnvironment.getApplication();
		data = tmp.newFolder("data");
		// Both steps point the stored data folder at the temporary one, so every relative path in
		// file() lands under data.
		NvAPKFileHelper.getInstance().setContext(app);
		app.getSharedPreferences("NVApkPreferences", 0).edit().putString("dataDir", data.getPath()).commit();
	}

	@After
	public void tearDown()
	{
		// Zero delay: the server stops without waiting for open exchanges.
		server.stop(0);
	}

	/**
	 * One archive entry of FILES_EXTRA. A null unpackTo keeps the download as one file. A leading
	 * slash in unpackTo still resolves under data, as the first test shows with
	 * "/TrainzResources/prebuilt".
	 */
	private Bundle file(String path, boolean download, String unpackTo)
	{
		Bundle b = new Bundle();
		b.putSerializable(N3vDownloadActivity.FILENAME_EXTRA, new File(data, path));
		b.putBoolean(N3vDownloadActivity.DODOWNLOAD_EXTRA, download);
		b.putString(N3vDownloadActivity.UNPACKTO_EXTRA, unpackTo);
		return b;
	}

	/** The intent DownloadLauncher builds. */
	private Intent intent(String baseUrl, Bundle... files)
	{
		Intent i = new Intent(app, N3vDownloadActivity.class).setAction("com.talvitia.android.ACTION_DOWNLOAD_ARCHIVES")
			.putExtra(N3vDownloadActivity.DOWNLOAD_SCREEN_EXTRA, R.layout.loadingscreen)
			.putExtra(N3vDownloadActivity.DOWNLOAD_TEXT_EXTRA, R.id.downloadtext)
			.putExtra(N3vDownloadActivity.UNPACK_TEXT_EXTRA, R.id.unpacktext)
			.putExtra(N3vDownloadActivity.DOWNLOAD_PROGRESS_EXTRA, R.id.downloadProgressBar)
			.putExtra(N3vDownloadActivity.UNPACK_PROGRESS_EXTRA, R.id.unpackProgressBar)
			.putExtra(N3vDownloadActivity.CANCEL_BUTTON_EXTRA, R.id.cancelDownload)
			.putExtra(N3vDownloadActivity.URL_EXTRA, baseUrl);
		// With no bundles the extra is left out altogether, which is how ERROR_NO_FILES is
		// reached.
		return files.length == 0 ? i : i.putExtra(N3vDownloadActivity.FILES_EXTRA, files);
	}

	/**
	 * Stores the current version as approved, or 0 so that it no longer matches and the
	 * confirmation is due again.
	 */
	private void approve(boolean approved)
	{
		app.getSharedPreferences(N3vDownloadActivity.PREFS_NAME, 0).edit()
			.putInt(N3vDownloadActivity.KEY_USER_OK_VERSION, approved ? N3vMainActivity.GetCurrentVersion(app) : 0).commit();
	}

	/** Runs the activity as the system would: relaunch after the size query, started services, ticks. */
	private int run(Intent intent) throws Exception
	{
		// setup() takes the activity through create, start and resume.
		ActivityController<N3vDownloadActivity> c = Robolectric.buildActivity(N3vDownloadActivity.class, intent).setup();
		ServiceController<N3vDownloadService> service = null;
		// Twenty-second limit; on timeout the "finished" assertion fails instead of the loop
		// hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!c.get().isFinishing() && System.currentTimeMillis() < end)
		{
			// Robolectric only records activities the app starts, so the relaunch after the size
			// query is delivered here by hand as a new intent.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				c.pause().newIntent(next).resume();
			// Any confirmation is accepted; idling the main looper runs the click's posted work
			// before the next pass.
			AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
			{
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The first started service creates the controller and later intents reuse the same
			// instance; each call delivers start flags 0 and start id 1.
			for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
				service = (service == null ? Robolectric.buildService(N3vDownloadService.class, s).create() : service.withIntent(s)).startCommand(0, 1);
			// Advancing the clock 100 ms fires delayed work, and the short sleep gives background
			// threads time to progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
		// Read before destroy and kept for failuresEndWithTheirCodes, which asks whether a failed
		// download stopped the service itself.
		serviceStopped = service != null && shadowOf(service.get()).isStoppedBySelf();
		if (service != null)
			service.destroy();
		assertTrue("finished", c.get().isFinishing());
		c.pause().stop().destroy();
		// Whatever the activity passed to setResult before finishing.
		return shadowOf(c.get()).getResultCode();
	}

	@Test
	public void downloadsBothAndUnpacksOne() throws Exception
	{
		// The size query's PendingIntent has no mutability flag, which Android 12 refuses to apps targeting it.
		assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S);
		// Forces the confirmation dialog; run() clicks it, and the assertion after run shows that
		// the click stored the current version.
		approve(false);
		served.put("files/prebuilt.ja", ArchiveReaderTest.ja(53513, "tex/a.txt", "alpha", "b.txt", "beta"));
		served.put("files/Data.ja", ArchiveReaderTest.ja(53449, "c.txt", "gamma"));
		int result = run(intent(url, file("TrainzResources/prebuilt.ja", true, "/TrainzResources/prebuilt"),
			file("TrainzResources/Data.ja", true, null)));

		assertEquals(Activity.RESULT_OK, result);
		assertEquals(N3vMainActivity.GetCurrentVersion(app),
			app.getSharedPreferences(N3vDownloadActivity.PREFS_NAME, 0).getInt(N3vDownloadActivity.KEY_USER_OK_VERSION, 0));
		File prebuilt = new File(data, "TrainzResources/prebuilt");
		assertEquals("alpha", new String(Files.readAllBytes(new File(prebuilt, "tex/a.txt").toPath())));
		assertEquals("beta", new String(Files.readAllBytes(new File(prebuilt, "b.txt").toPath())));
		// Without an unpack folder the download is kept byte for byte under its own name.
		assertArrayEquals(served.get("files/Data.ja"), Files.readAllBytes(new File(data, "TrainzResources/Data.ja").toPath()));
		// Data.ja's entry must not end up in prebuilt's unpack folder.
		assertFalse(new File(prebuilt, "c.txt").exists());
		assertTrue(Launcher.isFileVersionValid(new File(data, "TrainzResources/prebuilt.ja"), 53513, 0));

		// Coming back to the screen after the size query asks once, and starts nothing twice.
		approve(false);
		ActivityController<N3vDownloadActivity> c = Robolectric.buildActivity(N3vDownloadActivity.class,
			intent(url, file("Data.ja", true, null))).setup();
		Intent next = null;
		// Waits up to 10 s (2000 × 5 ms) for the relaunch that follows the size query.
		for (int i = 0; i < 2000 && (next = shadowOf(app).getNextStartedActivity()) == null; i++)
			Thread.sleep(5);
		int shown = ShadowAlertDialog.getShownDialogs().size();
		// Redelivering the relaunch and then pausing and resuming once more must add exactly one
		// dialog, not one per resume.
		c.pause().newIntent(next).resume().pause().resume();
		assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
	}

	@Test
	public void failuresEndWithTheirCodes() throws Exception
	{
		// An empty body makes HEAD report a length of 0; corrupt.ja is downloadable but is not an
		// archive.
		served.put("files/empty.ja", new byte[0]);
		served.put("files/corrupt.ja", "no archive".getBytes());
		// A one-byte plain file that the last run() uses as if it were a folder.
		Files.write(new File(data, "blocker").toPath(), new byte[1]);
		approve(false);
		assertEquals(N3vDownloadActivity.ERROR_EMPTY_SIZE, run(intent(url, file("empty.ja", true, null))));

		// From here on the stored approval matches the current version.
		approve(true);
		assertEquals(N3vDownloadActivity.ERROR_NO_FILES, run(intent(url)));
		// A null base URL gives ERROR_NO_URL before any download starts.
		assertEquals(N3vDownloadActivity.ERROR_NO_URL, run(intent(null, file("x.ja", true, null))));
		Intent noScreen = intent(url, file("x.ja", true, null));
		// Without a layout the screen cannot be shown, and the empty service queue shows that no
		// download began.
		noScreen.removeExtra(N3vDownloadActivity.DOWNLOAD_SCREEN_EXTRA);
		assertEquals(ProgressActivity.RESULT_FAILED, run(noScreen));
		assertNull("nothing downloaded", shadowOf(app).getNextStartedService());
		// The 404 for missing.ja ends in ERROR_DOWNLOAD_FAILED.
		assertEquals(N3vDownloadActivity.ERROR_DOWNLOAD_FAILED, run(intent(url, file("missing.ja", true, null))));
		assertTrue("service ended after the failure", serviceStopped);
		// The download succeeds, but unpacking "no archive" fails.
		assertEquals(N3vDownloadActivity.ERROR_UNPACK_FAILED, run(intent(url, file("corrupt.ja", true, "/out"))));
		// The archive's folder is a plain file: the device cannot store it.
		assertEquals(ProgressActivity.RESULT_DEVICE_FAILURE, run(intent(url, file("blocker/empty.ja", true, null))));

		ActivityController<N3vDownloadActivity> c = Robolectric.buildActivity(N3vDownloadActivity.class,
			intent(url, file("corrupt.ja", true, null))).setup();
		// Cancel is clicked right after setup, with no looping; the result is RESULT_CANCELLED and
		// no download info is kept for the URL.
		c.get().findViewById(R.id.cancelDownload).performClick();
		assertEquals(ProgressActivity.RESULT_CANCELLED, shadowOf(c.get()).getResultCode());
		assertNull(N3vDownloadService.getDownloadInfo(url + "/corrupt.ja"));
	}
}
