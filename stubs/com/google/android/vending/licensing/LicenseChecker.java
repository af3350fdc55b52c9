// Plain stand-in for the store licensing library's checker. There is no licence server: every
// check is refused (NOT_LICENSED), answered later on the main thread as a server reply would be.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
	private final Policy policy;
	private final String publicKey;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
		this.policy = policy;
		// The key is stored but never read; the library uses it to verify the server's signed
		// reply.
		this.publicKey = encodedPublicKey;
	}

	public void checkAccess(final LicenseCheckerCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				policy.processServerResponse(Policy.NOT_LICENSED);
				if (policy.allowAccess())
					callback.allow(Policy.LICENSED);
				else
					callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}
}
