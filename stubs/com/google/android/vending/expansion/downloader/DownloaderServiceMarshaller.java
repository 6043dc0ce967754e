// Stand-in for the Play expansion-file downloader library (com.google.android.vending.expansion.downloader):
// carries a client's requests to the download service through the service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
	static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	/** Sends a message down a messenger of the other side; a gone receiver is only logged. */
	static void send(Messenger messenger, Message message) {
		try {
			messenger.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static IDownloaderService CreateProxy(final Messenger msg) {
		return new IDownloaderService() {
			@Override
			public void requestPauseDownload() {
				send(msg, Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
			}

			@Override
			public void requestContinueDownload() {
				send(msg, Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
			}

			@Override
			public void setDownloadFlags(int flags) {
				send(msg, Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				message.replyTo = clientMessenger;
				send(msg, message);
			}
		};
	}
}
