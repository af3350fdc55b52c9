/*
 * Contract for a helper that fetches and unpacks store data. It defines string keys for intent
 * extras and actions, and request codes for the activities it starts. It also declares a method
 * that builds its launch intent and two checks of whether data for a base and patch version must
 * be downloaded or unpacked.
 */
package com.talvitia.android.jnilib;

import android.app.Activity;
import android.content.Intent;

public interface N3vAppStoreDownloadIface
{
	/**
	 * Each key carries the interface's fully qualified name as a prefix, keeping it apart from
	 * extras set by other code.
	 */
	public static final String LAUNCHER_CONFIG_KEY = "com.talvitia.android.jnilib.N3vAppStoreDownloadIface.LAUNCHER_CONFIG";

	public static final String ACTION_DOWNLOAD_DATA = "com.talvitia.android.jnilib.N3vAppStoreDownloadIface.ACTION_DOWNLOAD_DATA";
	public static final String ACTION_UNPACK_DATA = "com.talvitia.android.jnilib.N3vAppStoreDownloadIface.ACTION_UNPACK_DATA";
	public static final String CURRENT_VERS_STRING = "com.talvitia.android.jnilib.N3vAppStoreDownloadIface.CURRENT_VERS_STRING";
	public static final String BASE_VERS_STRING = "com.talvitia.android.jnilib.N3vAppStoreDownloadIface.BASE_VERS_STRING";
	public static final String BASE_DIR_STRING = "com.talvitia.android.jnilib.N3vAppStoreDownloadIface.BASE_DIR_STRING";
	public static final String ICON_RESOURCE_STRING = "com.talvitia.android.jnilib.N3vAppStoreDownloadIface.ICON_RESOURCE_STRING";
	public static final String LOGO_RESOURCE_STRING = "com.talvitia.android.jnilib.N3vAppStoreDownloadIface.LOGO_RESOURCE_STRING";
	public static final String RESTART_INTENT_STRING = "com.talvitia.android.jnilib.N3vAppStoreDownloadIface.RESTART_INTENT_STRING";
	
	/**
	 * Codes 2, 3, 7, 8 and 9 tell the results apart in onActivityResult; none matches the 13 that
	 * DownloadLauncher uses.
	 */
	public static final int REQUEST_DOWNLOAD = 2;
	public static final int REQUEST_UNPACK = 3;
	public static final int REQUEST_ICON = 7;
	public static final int REQUEST_LOGO = 8;
	public static final int REQUEST_RESTART = 9;
	
	public abstract Intent buildIntent(Activity activity, boolean restartLauncher);
	public abstract boolean doesNeedToUnpack(Activity activity, int baseVersion, int patchVersion);
	/**
	 * Whether the store data for these versions still has to be fetched; doesNeedToUnpack tells
	 * whether what is there has to be unpacked.
	 */
	public abstract boolean doesNeedToDownload(Activity activity, int baseVersion, int patchVersion);
}
