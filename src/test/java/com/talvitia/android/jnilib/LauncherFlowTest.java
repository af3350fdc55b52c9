/*
 * Drives driverlauncher through its chain of child activities by answering each
 * startActivityForResult in turn: device query, store download and unpack, archive download, then
 * the main program or an error dialog. next() idles the looper and pops the next request. answer()
 * feeds a result back, and that result makes the launcher start the following step, so the two
 * must alternate. The last test drives N3vDeviceQuery alone with a GL10 proxy that returns fixed
 * strings.
 */
package com.talvitia.android.jnilib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.nvidia.devtech.NvAPKFileHelper;
import com.nvidia.devtech.NvUtil;
import com.talvitia.android.driver.R;
import com.talvitia.android.driver.driverConfig;
import com.talvitia.android.driver.driverlauncher;
import com.talvitia.android.googleplay.N3vGooglePlayDownloader;
import com.talvitia.android.googleplay.N3vGooglePlayUnpacker;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherFlowTest
{
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Each start builds a new launcher; startToDownload replaces it, so the helpers always act on
	 * the newest one.
	 */
	private driverlauncher launcher;

	private IntentForResult next()
	{
		// Pending main-thread work runs first so that a request started from a posted task is
		// seen; a null result means nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
		// Keeps the plain list of started activities in step.
		if (started != null)
			shadowOf(launcher).getNextStartedActivity();
		return started;
	}

	private void answer(IntentForResult request, int resultCode, Intent data)
	{
		// The result is matched to the request by its intent, so the launcher gets back the
		// request code it used.
		shadowOf(launcher).receiveResult(request.intent, resultCode, data);
	}

	/** A file under the data folder, as the launcher will find it. */
	private File dataFile(String name, String text) throws Exception
	{
		// The helper's context is set before the STORAGE_DATA path is read, and the file is
		// written under that path.
		NvAPKFileHelper.getInstance().setContext(app);
		File file = new File(NvUtil.getInstance().getAppLocalValue("STORAGE_DATA"), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
		return file;
	}

	/** With the store data marked unpacked, the launcher goes from its device query straight to the archive download. */
	private IntentForResult startToDownload() throws Exception
	{
		// This is the key the unpacker writes when it finishes. Setting it to the current version
		// makes the launcher skip the store download and unpack.
		app.getSharedPreferences("N3vGooglePlayUnpacker", 0).edit()
				.putInt("UnpackedVersion", N3vMainActivity.GetCurrentVersion(app)).commit();
		launcher = Robolectric.buildActivity(driverlauncher.class).setup().get();
		// The device query is answered OK with no extras.
		answer(next(), Activity.RESULT_OK, new Intent());
		IntentForResult download = next();
		assertEquals(N3vDownloadActivity.class.getName(), download.intent.getComponent().getClassName());
		return download;
	}

	private LauncherState state()
	{
		// state is read through BaseLauncherActivity, the type that declares it.
		return ((BaseLauncherActivity)launcher).state;
	}

	private String dialogMessage()
	{
		// Only the latest alert dialog is read, so each check must come right after the dialog it
		// is about.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling after the click lets whatever the button posts run before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void freshInstallWalksFromPlatformCheckToTheMainProgram() throws Exception
	{
		// Under Robolectric only the application context creates the OBB folder that a device has.
		app.getObbDir();
		launcher = Robolectric.buildActivity(driverlauncher.class).setup().get();
		// The helper holds the application context, not the launcher.
		assertSame(app, NvAPKFileHelper.getInstance().getContext());

		IntentForResult query = next();
		assertEquals(N3vDeviceQuery.class.getName(), query.intent.getComponent().getClassName());
		assertEquals(R.layout.start_splash_con_logo, query.intent.getIntExtra(N3vDeviceQuery.SPLASH_SCREEN_ID_EXTRA, 0));
		// The GPU facts in the query result are stored in preferences, and its width becomes the
		// real view size.
		answer(query, Activity.RESULT_OK, new Intent().putExtra(N3vDeviceQuery.IS_TEGRA_EXTRA, true)
				.putExtra(N3vDeviceQuery.GPU_VENDOR_EXTRA, "NVIDIA Corporation").putExtra(N3vDeviceQuery.GPU_RENDERER_EXTRA, "Tegra 3")
				.putExtra(N3vDeviceQuery.GPU_VERSION_EXTRA, "OpenGL ES 2.0").putExtra(N3vDeviceQuery.VIEW_WIDTH_EXTRA, 1280)
				.putExtra(N3vDeviceQuery.VIEW_HEIGHT_EXTRA, 720));
		assertEquals("Tegra 3", app.getSharedPreferences(N3vMainActivity.preferencesName, 0).getString(N3vMainActivity.gpuRendererKey, null));
		assertEquals(1280, N3vMainActivity.getRealViewSize(launcher).width);

		// No expansion files yet: the store download, then the unpack.
		IntentForResult store = next();
		assertEquals(N3vGooglePlayDownloader.class.getName(), store.intent.getComponent().getClassName());
		assertEquals(N3vAppStoreDownloadIface.REQUEST_DOWNLOAD, store.requestCode);
		assertEquals(R.drawable.icon_driver, store.intent.getIntExtra(N3vAppStoreDownloadIface.ICON_RESOURCE_STRING, 0));
		assertEquals(R.drawable.logo_phone, store.intent.getIntExtra(N3vAppStoreDownloadIface.LOGO_RESOURCE_STRING, 0));
		PendingIntent restart = store.intent.getParcelableExtra(N3vAppStoreDownloadIface.RESTART_INTENT_STRING);
		// The restart PendingIntent points back at driverlauncher.
		assertEquals(driverlauncher.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
		answer(store, Activity.RESULT_OK, null);

		IntentForResult unpack = next();
		assertEquals(N3vGooglePlayUnpacker.class.getName(), unpack.intent.getComponent().getClassName());
		assertEquals(N3vAppStoreDownloadIface.REQUEST_UNPACK, unpack.requestCode);
		assertEquals(N3vAppStoreDownloadIface.ACTION_UNPACK_DATA, unpack.intent.getAction());
		assertTrue(unpack.intent.getSerializableExtra(N3vAppStoreDownloadIface.LAUNCHER_CONFIG_KEY) instanceof driverConfig);
		// The unpack base is TrainzResources under STORAGE_DATA, the same folder the archive files
		// below live in.
		File resources = new File(NvUtil.getInstance().getAppLocalValue("STORAGE_DATA"), "TrainzResources");
		assertEquals(resources.getAbsolutePath(), unpack.intent.getStringExtra(N3vAppStoreDownloadIface.BASE_DIR_STRING));
		answer(unpack, Activity.RESULT_OK, null);

		// Every archive is missing, so all are downloaded; prebuilt.ja is also unpacked.
		IntentForResult download = next();
		assertEquals(N3vDownloadActivity.class.getName(), download.intent.getComponent().getClassName());
		// The download uses request code 13 and the URL from R.string.downloadURL, because no
		// redirect file exists here.
		assertEquals(13, download.requestCode);
		assertEquals(app.getString(R.string.downloadURL), download.intent.getStringExtra(N3vDownloadActivity.URL_EXTRA));
		Parcelable[] files = download.intent.getParcelableArrayExtra(N3vDownloadActivity.FILES_EXTRA);
		// All five archives are marked for download. Only the first, prebuilt.ja, carries an
		// unpack target; the second has none.
		assertEquals(5, files.length);
		Bundle prebuilt = (Bundle)files[0];
		assertEquals(new File(resources, "prebuilt.ja"), prebuilt.getSerializable(N3vDownloadActivity.FILENAME_EXTRA));
		assertTrue(prebuilt.getBoolean(N3vDownloadActivity.DODOWNLOAD_EXTRA));
		assertEquals("/TrainzResources/prebuilt", prebuilt.getString(N3vDownloadActivity.UNPACKTO_EXTRA));
		assertNull(((Bundle)files[1]).getString(N3vDownloadActivity.UNPACKTO_EXTRA));
		answer(download, Activity.RESULT_OK, null);

		// After a successful download the launcher starts the main program class by name and
		// finishes itself.
		assertEquals("com.talvitia.android.driver.driver", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void failuresEndInTheirMessage() throws Exception
	{
		// A device without a supported texture type.
		launcher = Robolectric.buildActivity(driverlauncher.class).setup().get();
		// FAILURE_RESULT from the query ends at once in LoadError with its message, and next()
		// returning null shows that no later step starts.
		answer(next(), N3vDeviceQuery.FAILURE_RESULT, null);
		assertEquals(app.getString(StringIds.BadPlatformConfiguration), dialogMessage());
		assertEquals(LauncherState.LoadError, state());
		assertNull(next());

		// A failed download.
		answer(startToDownload(), N3vDownloadActivity.ERROR_DOWNLOAD_FAILED, null);
		assertEquals(app.getString(StringIds.DownloadFailedBadNetwork), dialogMessage());
		assertNull(shadowOf(launcher).getNextStartedActivity());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void redirectFileNamesTheServer() throws Exception
	{
		// The trailing newline in redirectDriver.txt is dropped, and the URL it names replaces
		// downloadURL.
		dataFile("redirectDriver.txt", "http://localhost:8123/mirror/\n");
		assertEquals("http://localhost:8123/mirror/", startToDownload().intent.getStringExtra(N3vDownloadActivity.URL_EXTRA));
	}

	@Test
	public void badVersionDialogOkLaunchesAndCancelEnds() throws Exception
	{
		// Data.ja (archive 1) stays at a wrong version after the download.
		dataFile("TrainzResources/Data.ja", "not an archive");
		// After the download is answered OK, the launcher checks archive versions. Data.ja holds
		// no archive, so it fails the check and a dialog waits for the user.
		answer(startToDownload(), Activity.RESULT_OK, null);
		assertEquals(app.getString(StringIds.DownloadVersionMismatch), dialogMessage());
		assertEquals(LauncherState.WaitingForUser, state());
		click(AlertDialog.BUTTON_POSITIVE);
		// OK stores 2 under IgnoreBadVersions and still launches the main program.
		assertEquals(2, launcher.getSharedPreferences("N3VLauncherPreferences", 0).getInt("IgnoreBadVersions", 0));
		assertEquals("com.talvitia.android.driver.driver", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		// Accepted once: the next start neither fetches Data.ja again nor asks.
		Parcelable[] files = startToDownload().intent.getParcelableArrayExtra(N3vDownloadActivity.FILES_EXTRA);
		// With that value stored, Data.ja drops out of the list: 4 files instead of 5.
		assertEquals(4, files.length);
		// Clearing the preference brings the dialog back, and Cancel ends in LoadError with
		// nothing launched.
		app.getSharedPreferences("N3VLauncherPreferences", 0).edit().clear().commit();
		answer(startToDownload(), Activity.RESULT_OK, null);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(LauncherState.LoadError, state());
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	private static GL10 gl(String extensions)
	{
		// Only glGetString answers. It returns the given extensions for 0x1F03, "NVIDIA
		// Corporation" for 0x1F00 and "ES" for any other name; every other method returns null.
		return (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, (p, m, args) ->
				m.getName().equals("glGetString") ? ((Integer)args[0] == 0x1F03 ? extensions : (Integer)args[0] == 0x1F00 ? "NVIDIA Corporation" : "ES") : null);
	}

	@Test
	public void deviceQueryReportsTextureTypeOrFailure()
	{
		Intent intent = new Intent(app, N3vDeviceQuery.class).putExtra(N3vDeviceQuery.SPLASH_SCREEN_ID_EXTRA, R.layout.start_splash_con_logo);
		N3vDeviceQuery query = Robolectric.buildActivity(N3vDeviceQuery.class, intent).setup().get();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		// Surface creation sees the ETC1 extension and the NVIDIA vendor. The size comes from the
		// later surface change, 800x480.
		query.renderer.onSurfaceCreated(gl("GL_OES_compressed_ETC1_RGB8_texture GL_OES_depth24"), null);
		query.renderer.onSurfaceChanged(gl(""), 800, 480);
		// The result is held back until the splash task runs within the idled second below.
		assertFalse(query.isFinishing());
		// The splash task hides the splash and lets the single surface size count.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(Activity.RESULT_OK, shadowOf(query).getResultCode());
		Intent result = shadowOf(query).getResultIntent();
		assertEquals("ETC1", result.getStringExtra(N3vDeviceQuery.TEXTURE_TYPE_EXTRA));
		assertTrue(result.getBooleanExtra(N3vDeviceQuery.IS_TEGRA_EXTRA, false));
		assertEquals(800, result.getIntExtra(N3vDeviceQuery.VIEW_WIDTH_EXTRA, 0));

		query = Robolectric.buildActivity(N3vDeviceQuery.class, intent).setup().get();
		// Without the ETC1 extension, the query fails as soon as the surface is created, with no
		// idling needed.
		query.renderer.onSurfaceCreated(gl("GL_OES_depth24"), null);
		assertEquals(N3vDeviceQuery.FAILURE_RESULT, shadowOf(query).getResultCode());
		assertTrue(query.isFinishing());
	}
}
