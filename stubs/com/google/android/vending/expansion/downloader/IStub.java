// Stand-in for the Play expansion-file downloader library (com.google.android.vending.expansion.downloader):
// the client's end of the connection to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	/** The messenger the service sends its callbacks to. */
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
