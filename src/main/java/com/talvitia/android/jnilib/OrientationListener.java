/*
 * Turns rotation callbacks into a quarter-turn count, offset by the display's orientation at the
 * first callback, and passes it to native code. On API 9 and later it also adjusts the requested
 * screen orientation. The offset is sampled once and then applies to every later callback.
 */
package com.talvitia.android.jnilib;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Surface;

import sensor.orientation.RotationListener;

class OrientationListener extends RotationListener
{
	final N3vMainActivity outerActivity;
	boolean initialized = false;
	// Android's rotation values differ from the ones native code uses,
	// so all values are stored in the native format.
	int baseRotation = Surface.ROTATION_0;
	N3vMainActivity activity;
	
	OrientationListener(N3vMainActivity _outer, N3vMainActivity _activity)
	{
		super(_activity);
		outerActivity = _outer;
		activity = _activity;
	}
	
	@Override
	public void onRotationChanged(int rotation) 
	{ 
		if (!initialized)
		{
			// Display at 0 or 180 gives offset 1; at 90 or 270 it gives offset 0.
			switch (activity.getWindowManager().getDefaultDisplay().getRotation())
			{
			case Surface.ROTATION_0: case Surface.ROTATION_180:
				baseRotation = 1;
				break;
			case Surface.ROTATION_90: case Surface.ROTATION_270:
				baseRotation = 0;
				break;
			}
			initialized = true;
		}

		int degrees = 0;
		// Values outside 0..3 are treated as 0.
		if ((rotation < 0) || (rotation > 3))
			degrees = 0;
		else 
			degrees = rotation;

		// Adjust for baseRotation for internal calculations.
		degrees -= baseRotation;
		// Wraps into 0..3. With rotation 0 and baseRotation 1, -1 becomes 3.
		if (degrees < 0)
			degrees += 4;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
			// Taken when the first sample saw the display at 90 or 270, since that sets the offset
			// to 0.
			if (baseRotation == Surface.ROTATION_0)
			{
				// Base was portrait.
				int curRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				// Odd counts (1 or 3) request sensor landscape on the outer activity. Even counts
				// request fixed landscape only while the display sits at 270, and otherwise leave
				// the request alone.
				if ((degrees != 0) && (degrees != 2))
				{
					// Landscape
					outerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				else if (curRotation == Surface.ROTATION_270)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			else
			{
				// Base was landscape device.
				int curRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				// Same rule, but here the fixed-landscape case fires when the display sits at 180.
				if ((degrees != 0) && (degrees != 2))
				{
					// Landscape
					outerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				else if (curRotation == Surface.ROTATION_180)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
        }
        
		// Native code gets the adjusted count, 0 to 3.
		activity.NativeOrientationChanged(degrees);
	}
}
