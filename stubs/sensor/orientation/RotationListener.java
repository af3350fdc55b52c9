// Working replacement for the rotation listener library: reports the device rotation in quarter
// turns, in Surface.ROTATION_* terms (0..3), whenever it changes, over OrientationEventListener.
package sensor.orientation;

import android.content.Context;
import android.view.OrientationEventListener;

public abstract class RotationListener
{
	private final OrientationEventListener listener;
	private int lastRotation = -1;

	public RotationListener(Context context)
	{
		listener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int degrees)
			{
				if (degrees == ORIENTATION_UNKNOWN)
					return;
				// The device turned clockwise by degrees turns the display the other way.
				int rotation = (4 - ((degrees + 45) / 90) % 4) % 4;
				if (rotation != lastRotation)
				{
					lastRotation = rotation;
					onRotationChanged(rotation);
				}
			}
		};
	}

	public abstract void onRotationChanged(int rotation);

	public void enable()
	{
		listener.enable();
	}

	public void disable()
	{
		listener.disable();
		lastRotation = -1;
	}
}
