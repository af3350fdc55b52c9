/*
 * Supplies the expansion downloader service with its licence public key and salt, each read from a
 * new LicenseKeyHolder on every call, and names N3vGooglePlayAlarmReceiver as the receiver whose
 * alarm restarts the service.
 */
package com.talvitia.android.googleplay;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class N3vGooglePlayDownloadService extends DownloaderService {
	@Override
	public String getPublicKey() {
		LicenseKeyHolder obfuscatedHolder = new LicenseKeyHolder();
		return obfuscatedHolder.getPublicKey();
	}

	@Override
	public byte[] getSALT() {
		LicenseKeyHolder other = new LicenseKeyHolder();
		return other.getSalt();
	};

	@Override
	public String getAlarmReceiverClassName() {
		return N3vGooglePlayAlarmReceiver.class.getName();
	}
};
