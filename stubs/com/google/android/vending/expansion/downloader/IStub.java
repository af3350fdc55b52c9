// Stand-in for the Google Play expansion downloader's client stub: binds a client to the
// download service and holds the Messenger the service answers to.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
