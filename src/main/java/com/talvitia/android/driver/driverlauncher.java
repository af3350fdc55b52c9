/*
 * Download activity that passes the name Driver upward and reports its own runtime class.
 */
package com.talvitia.android.driver;

import com.talvitia.android.jnilib.DownloaderActivity;

public class driverlauncher extends DownloaderActivity {
	public driverlauncher() {
		super("Driver");
	}

	@Override
	protected Class getActivityClass() {
		return this.getClass();
	}
}
