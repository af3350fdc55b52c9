/*
 * Supplies the launcher with this app's settings: layout, view and image ids for the splash and
 * download screens, the download URL read from a string resource through the given context, the
 * main activity and redirect file names, and the archive list. Apart from getArchives, which
 * caches its result, every getter returns a fixed value, so callers may invoke them in any order
 * and as often as they like.
 */
package com.talvitia.android.driver;

import android.content.Context;

import com.talvitia.android.jnilib.ArchiveEntry;
import com.talvitia.android.jnilib.LauncherConfig;

public class driverConfig extends LauncherConfig {
	/**
	 * Static, so every instance shares it; it stays null until the first getArchives call fills
	 * it.
	 */
	static ArchiveEntry[] archives = null;
	
	@Override
	public int getIconResource() {
		return com.talvitia.android.driver.R.drawable.icon_driver;
	}

	@Override
	public int getDownloadScreenLayout(Context context) {
		return R.layout.loadingscreen;
	}

	@Override
	public int getDownloadProgressBarId() {
		return R.id.downloadProgressBar;
	}

	@Override
	public int getUnpackProgressBarId() {
		return R.id.unpackProgressBar;
	}

	@Override
	public int getDownloadTextId() {
		return R.id.downloadtext;
	}

	@Override
	public int getCancelButtonId() {
		return R.id.cancelDownload;
	}

	@Override
	public String getMainActivityClassName() {
		return "com.talvitia.android.driver.driver";
	}

	@Override
	public String getRedirectFileName() {
		return "redirectDriver.txt";
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public int getPatchVersion() {
		return 0;
	}

	@Override
	public String getDownloadUrl(Context context) {
		return context.getString(R.string.downloadURL);
	}

	@Override
	public int getFlags() {
		return 53658;
	}

	@Override
	public int getSplashLayout(Context context) {
		return R.layout.start_splash_con_logo;
	}

	@Override
	public int getUnpackTextId() {
		return R.id.unpacktext;
	}

	@Override
	public String[] getPaths(int mainver, int patchver) {
		return null;
	}

	@Override
	public ArchiveEntry[] getArchives() {
		// Builds the five entries only once: the first call finds null and creates the array, and
		// every later call returns that same array object.
		if(archives == null){
			archives = new ArchiveEntry[] { new ArchiveEntry("prebuilt.ja", "/TrainzResources/prebuilt", 53513), new ArchiveEntry("Data.ja", 53449),
					new ArchiveEntry("builtin/mobile-1.ja", 53449), new ArchiveEntry("builtin/phone-1.ja", 53449),
					new ArchiveEntry("Base.ja", 53513), };
		}
		return archives;
	}

	@Override
	public int getLogoResource() {
		return R.drawable.logo_phone;
	}

}
