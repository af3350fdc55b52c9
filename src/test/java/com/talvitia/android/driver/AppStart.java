/*
 * Finds the app's launch activity through the package manager, builds it through Robolectric's
 * full setup, drains the main looper, then prints the activity it started for result with its
 * extras, or that it started none and whether it is finishing.
 */
package com.talvitia.android.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start, with Robolectric as the host: resolves the manifest's MAIN/LAUNCHER activity, starts it, lets its
 * looper run and prints what the app asked for next. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// With no MAIN/LAUNCHER activity this is null and the next line throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("host: launching " + launch.getComponent().getClassName());
		// asSubclass throws ClassCastException if the class isn't an Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// Runs tasks posted during creation, so a start they trigger is recorded before the check
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		if (next == null) {
			System.out.println("host: the app asked for no activity; finishing=" + activity.isFinishing());
			return;
		}
		System.out.println("host: the app started " + next.intent.getComponent().getClassName()
				+ " for result, request code " + next.requestCode);
		Bundle extras = next.intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				System.out.println("host:   extra " + key + " = " + extras.get(key));
			}
		}
	}
}
