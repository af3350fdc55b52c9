package com.talvitia.android.googleplay;

/**
 * Holder for the public license key and the salt used for licensing.
 */
public class LicenseKeyHolder {

	/**
	 * The public license key for Play.
	 */
	private static final String publicKeyBase64="YOUR_BASE64_PUBLIC_KEY";
	
	/**
	 * A serial stream of bytes to use in obfuscation for decoding
	 */
	private static final byte [] saltBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * getPublicKey - the public key for Play licensing
	 */
	public String getPublicKey()
	{
		return publicKeyBase64;
	}
	
	/**
	 * getSalt - the salt bytes for the licence obfuscation
	 */
	public byte [] getSalt()
	{
		// Returns the static array itself, so a caller writing into it changes the salt for every
		// later caller.
		return saltBytes;
	}
}
