package com.talvitia.android.driver;

import android.content.Context;

import com.talvitia.android.jnilib.ArchiveEntry;
import com.talvitia.android.jnilib.LauncherConfig;

public class driverConfig extends LauncherConfig {
	static ArchiveEntry[] archives = null;
	
	@Override
	public int getIconResource() {
		return com.talvitia.android.driver.R.drawable.icon_driver;
	}

	@Override
	public int getAppVersion(Context context) {
		return R.layout.loadingscreen;
	}

	@Override
	public int getDownloadLimit() {
		return R.id.downloadProgressBar;
	}

	@Override
	public int getUnpackLimit() {
		return R.id.unpackProgressBar;
	}

	@Override
	public int getProgressMax() {
		return R.id.downloadtext;
	}

	@Override
	public int getLogoResource() {
		return R.id.cancelDownload;
	}

	@Override
	public String getPackageName() {
		return "com.talvitia.android.driver.driver";
	}

	@Override
	public String getMainClass() {
		return "redirectDriver.txt";
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public int getMinVersion() {
		return 0;
	}

	@Override
	public String getBaseDir(Context context) {
		return context.getString(R.string.downloadURL);
	}

	@Override
	public int getFlags() {
		return 53658;
	}

	@Override
	public int getStringResource(Context context) {
		return R.layout.start_splash_con_logo;
	}

	@Override
	public int getStatusMax() {
		return R.id.unpacktext;
	}

	@Override
	public String[] getPaths(int mainver, int patchver) {
		return null;
	}

	@Override
	public ArchiveEntry[] getArchives() {
		if(archives == null){
			archives = new ArchiveEntry[] { new ArchiveEntry("prebuilt.ja", "/TrainzResources/prebuilt", 53513), new ArchiveEntry("Data.ja", 53449),
					new ArchiveEntry("builtin/mobile-1.ja", 53449), new ArchiveEntry("builtin/phone-1.ja", 53449),
					new ArchiveEntry("Base.ja", 53513), };
		}
		return archives;
	}

	@Override
	public int getTextResource() {
		return R.drawable.logo_phone;
	}

}
