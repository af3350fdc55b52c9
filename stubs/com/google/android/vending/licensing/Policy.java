// Plain stand-in for the store licensing library: decides from the server's answers.
package com.google.android.vending.licensing;

public interface Policy
{
	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;

	/**
	 * Unlike the library, this takes no ResponseData argument.
	 */
	void processServerResponse(int response);

	boolean allowAccess();
}
