// Plain stand-in for the store licensing library: keeps the salt and ids that key the
// obfuscation of stored answers. The stand-in policy stores nothing, so nothing is obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator
{
	final byte[] salt;
	final String applicationId;
	final String deviceId;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
		this.salt = salt;
		this.applicationId = applicationId;
		this.deviceId = deviceId;
	}
}
