/*
 * Runs the store's licence check and answers the native side: CheckLicence starts the asynchronous
 * check, the LicenseCheckerCallback methods record the result in licenceState and pass it through
 * NativeSetValidLicence, and GetLicenceState lets the caller poll it.
 */
package com.talvitia.android.jnilib;

import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.talvitia.android.googleplay.LicenseKeyHolder;

/**
 * The main activity behind the store's licence check. Until the check answers, the licence
 * state is LS_Pending; a refusal or an error tells the native code, shows why and quits.
 */
public abstract class LicenseCheckActivity extends N3vMainActivity implements LicenseCheckerCallback {

	/**
	 * Stays LS_Pending until a callback arrives; allow sets LS_OK, refuse sets LS_Failed.
	 */
	LoadStatus licenceState = LoadStatus.LS_Pending;

	protected LicenseCheckActivity(String appName) {
		super(appName);
	}

	@Override
	protected void CheckLicence() {
		LicenseKeyHolder keys = new LicenseKeyHolder();
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		AESObfuscator obfuscator = new AESObfuscator(keys.getSalt(), getPackageName(), deviceId);
		LicenseChecker checker = new LicenseChecker(this, new ServerManagedPolicy(this, obfuscator), keys.getPublicKey());
		checker.checkAccess(this);
	}

	@Override
	protected LoadStatus GetLicenceState() {
		return licenceState;
	}

	public void allow(int reason) {
		licenceState = LoadStatus.LS_OK;
		NativeSetValidLicence(true);
	}

	public void dontAllow(int reason) {
		// A RETRY answer, where the server couldn't be reached, gets the retry message; any other
		// refusal gets the invalid-licence one.
		refuse(reason == Policy.RETRY ? StringIds.LicenceFailedRetry : StringIds.LicenceFailedInvalid);
	}

	public void applicationError(int errorCode) {
		int message;
		switch (errorCode) {
			case ERROR_INVALID_PACKAGE_NAME: message = StringIds.LicenceAppErrorInvalidPackage; break;
			case ERROR_NON_MATCHING_UID: message = StringIds.LicenceAppErrorNoUID; break;
			case ERROR_NOT_MARKET_MANAGED: message = StringIds.LicenceAppErrorNotMarketManaged; break;
			case ERROR_CHECK_IN_PROGRESS: message = StringIds.LicenceAppErrorCheckInProgress; break;
			case ERROR_INVALID_PUBLIC_KEY: message = StringIds.LicenceAppErrorInvalidKey; break;
			// Every code not listed above, including a missing permission, gets the
			// missing-permission message.
			default: message = StringIds.LicenceAppErrorMissingPermission; break;
		}
		refuse(message);
	}

	void refuse(int message) {
		licenceState = LoadStatus.LS_Failed;
		// State and native flag are set before the dialog is posted, so a poll sees LS_Failed even
		// before the dialog appears.
		NativeSetValidLicence(false);
		runOnUiThread(new LicenceRefusedDialog(this, message));
	}
}
