package com.talvitia.android.jnilib;

import android.app.Activity;
import android.widget.Toast;

// Only one toast is shown at a time; a new one replaces the current one.
class ToastRunnable implements Runnable
{
    final N3vMainActivity mainActivity;
	final Activity context;
	final String text;
	final int duration;
	
	ToastRunnable(N3vMainActivity _mainActivity, Activity _context, String _text, int _duration)
	{
	    mainActivity = _mainActivity;
		context = _context; text = _text; duration = _duration;
	}

	@Override
	public void run()
	{
		// A toast that is already showing is cancelled and reused with new text and duration. Only
		// the first call creates one.
		if (mainActivity.toast == null)
		{
			mainActivity.toast = Toast.makeText(context, text, duration);
		}
		else
		{
			mainActivity.toast.cancel();
			mainActivity.toast.setText(text);
			mainActivity.toast.setDuration(duration);
		}
		mainActivity.toast.show();
	}
}
