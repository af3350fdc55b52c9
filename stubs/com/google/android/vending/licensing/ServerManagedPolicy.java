// Plain stand-in for the store licensing library: allows access only after a LICENSED answer
// (kept in memory only).
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy
{
	private final AESObfuscator obfuscator;
	private int lastResponse = RETRY;

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
		this.obfuscator = obfuscator;
	}

	public void processServerResponse(int response)
	{
		lastResponse = response;
	}

	public boolean allowAccess()
	{
		// Unlike the library's grace period, RETRY never allows access here.
		return lastResponse == LICENSED;
	}
}
