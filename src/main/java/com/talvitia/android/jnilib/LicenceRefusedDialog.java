/*
 * Carries the activity and a message resource id from refuse to the UI thread, where run builds
 * the dialog and onClick ends the activity.
 */
package com.talvitia.android.jnilib;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Run on the UI thread by LicenseCheckActivity.refuse: shows why the licence was refused, and its
 * Quit button finishes the activity.
 */
class LicenceRefusedDialog implements Runnable, DialogInterface.OnClickListener
{
	final LicenseCheckActivity activity;
	final int message;

	LicenceRefusedDialog(LicenseCheckActivity _activity, int _message)
	{
		activity = _activity;
		message = _message;
	}

	@Override
	public void run()
	{
		// Not cancelable, so back or a tap outside can't dismiss it; Quit is the only way out.
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(StringIds.Quit, this)
			.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
