/*
 * Runs the main game activity through EngineDriver, a driver subclass that records the values the
 * activity would pass to native code and lets each test pick screen scaling and a splash layout.
 * Tests start it with string extras that act as its command line. They then check licence
 * handling, screen and resolution scaling, language choice, device facts and the calls the engine
 * makes back into the activity. EngineDriver's statics outlive each instance, so reset() sets them
 * back before every test.
 */
package com.talvitia.android.jnilib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.talvitia.android.driver.R;
import com.talvitia.android.driver.driver;
import com.talvitia.android.driver.driverWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** driver with the engine's side recorded; scaling and splash as a game may ask. */
	public static class EngineDriver extends driver {
		/**
		 * These are static so the activity can read them during setup, before a test can reach the
		 * instance.
		 */
		static boolean scaling;
		static int splash;
		/**
		 * The native-call overrides fill this list in order: a Boolean for each licence result and
		 * an Integer for each rotation.
		 */
		final List<Object> engine = new ArrayList<>();
		@Override protected void NativeSetValidLicence(boolean valid) { engine.add(valid); }
		@Override protected void NativeOrientationChanged(int rotation) { engine.add(rotation); }
		@Override public boolean requiresScreenScaling() { return scaling; }
		@Override protected int getSplashDialogResourceID() { return splash; }
		/**
		 * These expose driver's protected state for the assertions.
		 */
		boolean devKit() { return devKitHacks; }
		float scaleX() { return V; }
	}

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		EngineDriver.scaling = false;
		EngineDriver.splash = 0;
	}

	/**
	 * Extras come in name/value pairs, all strings. setup() takes the activity through create,
	 * start and resume.
	 */
	static ActivityController<EngineDriver> start(String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(EngineDriver.class, intent).setup();
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences(N3vMainActivity.preferencesName, 0);
	}

	/** The host's surface reports its size, as when the view is laid out. */
	static SurfaceView surfaceChanged(EngineDriver a) {
		// The surface is the first child of the content view. The 1x1 size emitted is not what
		// gets saved: scalesTheScreen expects the view's own width.
		SurfaceView surface = (SurfaceView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 1, 1);
		return surface;
	}

	static boolean shown(String message) {
		// Matches the exact message among all dialogs ever shown that are still showing.
		return ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& d.isShowing() && message.equals(shadowOf((AlertDialog) d).getMessage().toString()));
	}

	@Test
	public void startsBehindTheLicenceRefusal() {
		prefs().edit().putString("Language", "DE").commit();
		// loadCount is static and grows by one per start, so the check is relative to its value
		// before.
		int loads = N3vAndroidLoader.loadCount;
		EngineDriver a = start().get();
		assertEquals(loads + 1, a.getLoadCount());
		assertTrue(shown(app.getString(R.string.LicenceFailedInvalid)));
		// With no licence, the engine receives exactly one false and the refusal dialog stays up.
		assertEquals(List.of(false), a.engine);
		assertEquals(LoadStatus.LS_Failed, a.GetLicenceState());
		// The first run records the current version, 53513, as InitialInstallVersion; a stored 7
		// is kept on later starts.
		assertEquals(53513, prefs().getInt("InitialInstallVersion", 0));
		assertEquals("DE", a.language);
		assertEquals("", a.getJetCommandLineArgs());
		assertFalse(a.devKit());

		prefs().edit().putInt("InitialInstallVersion", 7).commit();
		// CommandLineArgs passes through and prebuild=true appends -prebuild. devKitHacks=On sets
		// the flag. soLoadType tegra makes the library load fail with LS_FailedVendor, and that
		// dialog shows beside the licence refusal.
		a = start("CommandLineArgs", "-x", "prebuild", "true", "devKitHacks", "On", "soLoadType", "tegra").get();
		assertEquals(7, prefs().getInt("InitialInstallVersion", 0));
		assertEquals("-x -prebuild", a.getJetCommandLineArgs());
		assertTrue(a.devKit());
		assertTrue(shown("Unable to load libtrainz: LS_FailedVendor"));
		assertTrue(shown(app.getString(R.string.LicenceFailedInvalid)));
	}

	@Test
	public void scalesTheScreen() {
		EngineDriver a = start("displaySize", "160x235").get();
		SurfaceView surface = surfaceChanged(a);
		ViewSize view = N3vMainActivity.getRealViewSize(a);
		assertTrue(view.saved);
		assertEquals(surface.getWidth(), view.width);
		// With displaySize 160x235, the x scale is 160 over the saved view width.
		assertEquals(160f / view.width, a.scaleX(), 1e-4);
		// A comma also separates the two sizes. 1x2x3 has too many parts and falls back to 1.
		a.setIntent(new Intent().putExtra("displaySize", "640,235"));
		assertEquals(640f / view.width, a.getInitResScale().x, 1e-4);
		assertEquals(235f / view.height, a.getInitResScale().y, 1e-4);
		a.setIntent(new Intent().putExtra("displaySize", "1x2x3"));
		assertEquals(1f, a.getInitResScale().x, 0);
		// displayScale sets the scale directly; a non-number, or no extra at all, gives 1.
		a.setIntent(new Intent().putExtra("displayScale", "0.75"));
		assertEquals(0.75f, a.getInitResScale().y, 0);
		a.setIntent(new Intent().putExtra("displayScale", "big"));
		assertEquals(1f, a.getInitResScale().y, 0);
		a.setIntent(new Intent());
		assertEquals(1f, a.getInitResScale().x, 0);

		EngineDriver.scaling = true;
		N3vMainActivity.SaveRealViewSize(a, 2560, 1600);
		// With scaling on and a 2560x1600 view, x = sqrt(960*640/(2560*1600)) = sqrt(0.15) ≈
		// 0.387, and the screen scale is 1600*(1 - 0.387)/1200 ≈ 0.817.
		assertEquals(Math.sqrt(960 * 640 / (2560.0 * 1600)), a.getInitResScale().x, 1e-4);
		assertEquals(1600 * (1 - Math.sqrt(0.15)) / 1200, a.getInitialScreenScale(), 1e-4);
		N3vMainActivity.SaveRealViewSize(a, 2000, 500);
		// A 2000x500 view gives 0.8 with screen scale 1, and 800x400 needs no scaling at all.
		assertEquals(0.8f, a.getInitResScale().x, 1e-4);
		assertEquals(1f, a.getInitialScreenScale(), 1e-4);
		N3vMainActivity.SaveRealViewSize(a, 800, 400);
		assertEquals(1f, a.getInitResScale().x, 0);

		// An unset user scale reads -1. A set value of 0.01 reads back as 0, and 2 as 1.
		assertEquals(-1f, a.getUserResScale(), 0);
		a.setUserResScale(0.01f);
		assertEquals(0f, a.getUserResScale(), 0);
		a.setUserResScale(2f);
		assertEquals(1f, a.getUserResScale(), 0);
		a.setUserResScale(0.5f);
		N3vMainActivity.SaveRealViewSize(a, 2560, 1600);
		// With user scale 0.5 at 2560x1600, x = 1 - 1200*0.5/1600 = 0.625, and the screen scale is
		// the user value itself.
		assertEquals(1 - 1200 * 0.5f / 1600, a.getInitResScale().x, 1e-4);
		assertEquals(0.5f, a.getInitialScreenScale(), 0);

		ActivityController<EngineDriver> c = Robolectric.buildActivity(EngineDriver.class).setup();
		surfaceChanged(c.get());
		// Stopping without a change keeps the activity; once setUserResScale has been called,
		// stopping finishes it.
		c.pause().stop();
		assertFalse(c.get().isFinishing());
		c.restart().start().resume();
		c.get().setUserResScale(0.8f);
		c.pause().stop();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void choosesTheLanguage() {
		// The default Locale is global to the JVM, so it is restored in finally to keep other
		// tests unaffected.
		Locale before = Locale.getDefault();
		try {
			EngineDriver a = start().get();
			StringValue v = a.checkLanguageUpdate();
			// The first start picks EN, marks it changed and stores it; the next start finds it
			// unchanged.
			assertEquals("EN", v.value);
			assertTrue(v.changed);
			assertEquals("EN", prefs().getString("Language", null));
			a = start().get();
			assertFalse(a.checkLanguageUpdate().changed);
			// A French default still gives EN until AllowAllLanguages is TRUE, which also stores
			// FR. UseLanguage overrides both and is upper-cased.
			Locale.setDefault(Locale.FRENCH);
			assertEquals("EN", a.checkLanguageUpdate().value);
			a.setIntent(new Intent().putExtra("AllowAllLanguages", "TRUE"));
			assertEquals("FR", a.checkLanguageUpdate().value);
			assertEquals("FR", prefs().getString("Language", null));
			a.setIntent(new Intent().putExtra("UseLanguage", "it"));
			assertEquals("IT", a.checkLanguageUpdate().value);
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void reportsDeviceFacts() {
		EngineDriver a = start().get();
		// Before SaveGPUInfo the renderer reads Unknown, and the lower-case form of the vendor
		// reads unknown.
		assertEquals("Unknown", a.GetGPUInfo(false).gpuRenderer);
		assertEquals("unknown", a.GetGPUInfo(true).gpuVendor);
		assertFalse(a.GetIsTegra());
		N3vMainActivity.SaveGPUInfo(a, true, "NVIDIA", "Tegra 3", "OpenGL ES 2.0");
		GPUInfo gpu = a.GetGPUInfo(true);
		// Passing true returns all three saved strings in lower case; false keeps them as saved.
		assertEquals("nvidia/tegra 3/opengl es 2.0", gpu.gpuVendor + "/" + gpu.gpuRenderer + "/" + gpu.gpuVersion);
		assertEquals("Tegra 3", a.GetGPUInfo(false).gpuRenderer);
		assertTrue(a.GetIsTegra());

		// An unsaved real view size falls back to the display width; SaveRealViewSizeInt stores a
		// size and marks it saved.
		ViewSize size = N3vMainActivity.getRealViewSize(a);
		assertFalse(size.saved);
		assertEquals(a.getDisplayInfo().width, size.width);
		a.SaveRealViewSizeInt(1024, 600);
		size = N3vMainActivity.getRealViewSize(a);
		assertTrue(size.saved);
		assertEquals("1024x600", size.width + "x" + size.height);

		// densityType follows the screen qualifier: 2 by default, 3 for hdpi and 480 for xxhdpi.
		assertEquals(2, a.getDisplayInfo().densityType);
		RuntimeEnvironment.setQualifiers("hdpi");
		assertEquals(3, start().get().getDisplayInfo().densityType);
		RuntimeEnvironment.setQualifiers("xxhdpi");
		assertEquals(480, start().get().getDisplayInfo().densityType);
	}

	@Test
	public void answersTheEngine() {
		// The accelerometer is added before the activity starts, so it exists when the activity
		// starts.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		EngineDriver.splash = R.layout.start_splash_dialog;
		ActivityController<EngineDriver> c = start();
		EngineDriver a = c.get();
		Dialog splash = ShadowAlertDialog.getShownDialogs().get(0);
		assertTrue(splash.isShowing());
		// The splash timer does not run while paused: six seconds paused keep the splash up, and
		// five seconds after resume hide it.
		c.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(splash.isShowing());
		c.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(splash.isShowing());
		a = start().get();
		// On a second start the splash is the second-to-last dialog shown, and systemReady hides
		// it without waiting.
		splash = ShadowAlertDialog.getShownDialogs().get(ShadowAlertDialog.getShownDialogs().size() - 2);
		a.systemReady();
		assertFalse(splash.isShowing());

		a.MakeToast("first", false);
		Toast first = ShadowToast.getLatestToast();
		a.MakeToast("second", true);
		// MakeToast reuses one toast. The second call changes its text, and passing true gives it
		// LENGTH_LONG.
		assertSame(first, ShadowToast.getLatestToast());
		assertEquals("second", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, first.getDuration());

		a.enableScreenTimeout(false);
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		a.enableScreenTimeout(true);
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The display is set to 180 degrees. Accelerometer events change nothing until
		// EnableMenuRotation(true).
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		a.engine.clear();
		SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {9.8f, 0, 0}).build());
		assertEquals(List.of(), a.engine);
		a.EnableMenuRotation(true);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {9.8f, 0, 0}).build());
		// Gravity along x requests LANDSCAPE and gravity along y requests SENSOR_LANDSCAPE. The
		// engine receives 0 and then 3.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {0, 9.8f, 0}).build());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(List.of(0, 3), a.engine);
		// Turning menu rotation off stops further reports to the engine.
		a.EnableMenuRotation(false);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {9.8f, 0, 0}).build());
		assertEquals(2, a.engine.size());

		a.setFilesUpToDate();
		// setFilesUpToDate stores 53513 as InstalledVersion. After the package versionCode is
		// changed to 5, a new start shows the AllicationMisConfigured message instead.
		assertEquals(53513, app.getSharedPreferences("N3VMainActivityPreferences", 0).getInt("InstalledVersion", 0));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
		a = start().get();
		a.setFilesUpToDate();
		assertTrue(shown(app.getString(R.string.AllicationMisConfigured)));

		// launchURL opens driverWebView with the URL as its data.
		a.launchURL("http://localhost/news.html");
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(driverWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://localhost/news.html", web.getDataString());
	}
}
