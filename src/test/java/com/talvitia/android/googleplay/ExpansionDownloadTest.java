/*
 * Checks N3vGooglePlayDownloader in Robolectric: first which combinations of stored
 * UnpackedVersion, base and patch versions and .obb files on disk call for a download or an
 * unpack, then the dashboard bound to a created N3vGooglePlayDownloadService while
 * DownloaderService.setStoreFiles decides what the store serves. Each dashboard test sets the
 * served files before startDashboard, then drives buttons, activity results, the alarm receiver
 * and the looper, and checks the status text, the saved file, InstalledVersion and the restart of
 * the launcher.
 */
package com.talvitia.android.googleplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.talvitia.android.jnilib.N3vAppStoreDownloadIface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The expansion file download: version rules, the dashboard against the store stand-in, the alarm. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Request code 9 and a plain Activity target; the last test expects that Activity to be
	 * started when the download finishes.
	 */
	final PendingIntent restart = PendingIntent.getActivity(app, 9, new Intent(app, Activity.class),
			PendingIntent.FLAG_IMMUTABLE);
	/**
	 * The main file at the same version startDashboard sets as baseObbVersion, so it is the file
	 * the dashboard downloads.
	 */
	final File mainObb = obb(app, true, 535130);

	static File obb(Application app, boolean main, int version) {
		// The saved path Helpers gives for the main or patch file of that version.
		return new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, main, version)));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setUnpacked(Application app, int version) {
		app.getSharedPreferences("N3vGooglePlayUnpacker", 0).edit().putInt("UnpackedVersion", version).commit();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The dashboard as the launcher opens it for GetCurrentVersion 53513, patch 0, bound to a running service. */
	N3vGooglePlayDownloader startDashboard() {
		N3vGooglePlayDownloader.baseObbVersion = 535130;
		N3vGooglePlayDownloader.patchObbVersion = 0;
		N3vGooglePlayDownloadService service = Robolectric.buildService(N3vGooglePlayDownloadService.class).create().get();
		// Bind requests for the service's component get this instance's binder, so the activity
		// talks to the created service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, N3vGooglePlayDownloadService.class), service.onBind(null));
		N3vGooglePlayDownloader d = Robolectric.buildActivity(N3vGooglePlayDownloader.class,
				new Intent(app, N3vGooglePlayDownloader.class)
						.putExtra(N3vAppStoreDownloadIface.RESTART_INTENT_STRING, restart)).setup().get();
		idle();
		// Robolectric only records started services, so the start the dashboard asked for is
		// handed to onStartCommand by hand, then the looper runs what it posted.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		idle();
		return d;
	}

	@Test
	public void downloadAskedOnlyWhenUnpackNeededAndObbMissing() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		// The unpacked version equals the current one: neither download nor unpack is needed.
		setUnpacked(app, 53513);
		assertFalse(new N3vGooglePlayDownloader().doesNeedToDownload(a, 53513, 0));
		assertFalse(new N3vGooglePlayDownloader().doesNeedToUnpack(a, 53513, 0));

		// An older unpacked version with no .obb present needs the main file downloaded.
		setUnpacked(app, 53000);
		N3vGooglePlayDownloader d = new N3vGooglePlayDownloader();
		assertTrue(d.doesNeedToDownload(a, 53513, 0));
		assertEquals(1, d.expansionFiles.length);
		// The store names the main file after the versionCode.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, d.expansionFiles[0].version);
		// An empty file at the path is enough for the download check; the unpack is still due.
		mainObb.getParentFile().mkdirs();
		mainObb.createNewFile();
		assertFalse(d.doesNeedToDownload(a, 53513, 0));
		assertTrue(d.doesNeedToUnpack(a, 53513, 0));

		// Base and patch differ: two files, the patch still missing; the same version counts once.
		d = new N3vGooglePlayDownloader();
		assertTrue(d.doesNeedToDownload(a, 53513, 53400));
		assertEquals(2, d.expansionFiles.length);
		obb(app, false, 534000).createNewFile();
		assertFalse(d.doesNeedToDownload(a, 53513, 53400));
		d = new N3vGooglePlayDownloader();
		assertFalse(d.doesNeedToDownload(a, 53513, 53513));
		assertEquals(1, d.expansionFiles.length);
	}

	@Test
	public void unlicensedStoreFailsTheDownload() {
		// setStoreFiles(null) leads to the unlicensed failure state, as the assertion shows.
		DownloaderService.setStoreFiles(null);
		N3vGooglePlayDownloader d = startDashboard();
		assertEquals(app.getString(StringResources.state_failed_unlicensed), text(d, ViewIdResources.statusText));
		// Nothing saved, no version recorded and the launcher not restarted.
		assertFalse(mainObb.exists());
		assertFalse(app.getSharedPreferences("N3vGooglePlayDownloader", 0).contains("InstalledVersion"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pausedForWifiOpensPromptAndRetriesByAlarm() {
		// One 100-byte file served under the main file's name.
		DownloaderService.setStoreFiles(Collections.singletonMap(mainObb.getName(), new byte[100]));
		N3vGooglePlayDownloader d = startDashboard();
		// Robolectric's network is mobile.
		assertEquals(app.getString(StringResources.state_paused_wifi_unavailable), text(d, ViewIdResources.statusText));
		// The cellular message is shown and CellularPromptActivity was started for result.
		assertEquals(View.VISIBLE, d.cellMessage.getVisibility());
		Intent prompt = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(CellularPromptActivity.class.getName(), prompt.getComponent().getClassName());

		CellularPromptActivity p = Robolectric.buildActivity(CellularPromptActivity.class, prompt).setup().get();
		p.findViewById(ViewIdResources.cancelButton).performClick();
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		p = Robolectric.buildActivity(CellularPromptActivity.class, prompt).setup().get();
		// Approving alone leaves the prompt open; the resume button then finishes it with
		// RESULT_OK.
		p.findViewById(ViewIdResources.approveCellular).performClick();
		assertFalse(p.isFinishing());
		p.findViewById(ViewIdResources.resumeOverCellular).performClick();
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

		d.findViewById(ViewIdResources.wifiSettingsButton).performClick();
		// The Wi-Fi settings button opens the system Wi-Fi settings.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(d).getNextStartedActivity().getAction());

		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// The retry alarm's saved intent is delivered to the receiver by hand, which starts the
		// download service again.
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		new N3vGooglePlayAlarmReceiver().onReceive(app, alarm);
		Intent restarted = shadowOf(app).getNextStartedService();
		assertEquals(N3vGooglePlayDownloadService.class.getName(), restarted.getComponent().getClassName());

		// Approved in the prompt, the download goes on over mobile data.
		shadowOf(d).receiveResult(prompt, Activity.RESULT_OK, null);
		idle();
		assertTrue(mainObb.exists());
	}

	@Test
	public void deliveredFilesStoreVersionAndRestartLauncher() throws Exception {
		byte[] data = new byte[40000];
		// A nonzero last byte makes a truncated or zero-filled file fail the byte comparison.
		data[39999] = 7;
		DownloaderService.setStoreFiles(Collections.singletonMap(mainObb.getName(), data));
		N3vGooglePlayDownloader d = startDashboard();
		// Clicking resume over cellular on the dashboard allows mobile data and hides the message.
		d.findViewById(ViewIdResources.resumeOverCellular).performClick();
		assertEquals(View.GONE, d.cellMessage.getVisibility());
		// Pause once the first chunk is in, then resume.
		for (int i = 0; d.statePaused && i < 50; i++) {
			// Runs one main-looper task at a time until the dashboard leaves the paused state, at
			// most 50, so the pause below lands mid-download.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		d.findViewById(ViewIdResources.pauseButton).performClick();
		idle();
		assertEquals(app.getString(StringResources.state_paused_by_request), text(d, ViewIdResources.statusText));
		assertEquals(app.getString(StringResources.text_button_resume), text(d, ViewIdResources.pauseButton));
		// While paused, the main file is not yet at its final path.
		assertFalse(mainObb.exists());
		d.findViewById(ViewIdResources.pauseButton).performClick();
		idle();

		assertArrayEquals(data, Files.readAllBytes(mainObb.toPath()));
		assertEquals("100%", text(d, ViewIdResources.progressAsPercentage));
		assertEquals(53513, app.getSharedPreferences("N3vGooglePlayDownloader", 0).getInt("InstalledVersion", 0));
		// The restart PendingIntent started the plain Activity and the dashboard finishes.
		assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isFinishing());
		// Nothing left to fetch: the alarm receiver starts no service.
		shadowOf(app).clearStartedServices();
		new N3vGooglePlayAlarmReceiver().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
