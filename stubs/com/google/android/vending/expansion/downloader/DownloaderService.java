// Stand-in for the Play expansion-file downloader library (com.google.android.vending.expansion.downloader):
// the download service an app extends. A start asks the licensing server (LicenseChecker) where the
// expansion files lie; that server refuses, so the service reports STATE_FAILED_UNLICENSED. Clients
// bind to it and talk through Messengers (DownloaderServiceMarshaller, DownloaderClientMarshaller).
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public abstract class DownloaderService extends Service implements IDownloaderService {
	/**
	 * Where a granted licence answer's file (name and size, for a version code) is recorded, and
	 * the download flags. With the licensing server refusing, no file is ever recorded.
	 */
	static final String RECORDS = "expansion_downloads";
	static final String RECORD_VERSION_CODE = "versionCode";
	static final String RECORD_FILE_NAME = "fileName";
	static final String RECORD_FILE_SIZE = "fileSize";
	static final String RECORD_FLAGS = "flags";

	private int mState = IDownloaderClient.STATE_IDLE;
	private IDownloaderClient mClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				requestPauseDownload();
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				requestContinueDownload();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				setDownloadFlags(msg.arg1);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				onClientUpdated(msg.replyTo);
				break;
			}
		}
	});

	/** The app's base64 licensing public key, with which the licence answer is checked. */
	public abstract String getPublicKey();

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		setState(IDownloaderClient.STATE_FETCHING_URL);
		new LicenseChecker(getPublicKey()).checkAccess(new LicenseChecker.Callback() {
			@Override
			public void dontAllow() {
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	private void setState(int state) {
		if (mState != state) {
			mState = state;
			if (mClient != null)
				mClient.onDownloadStateChanged(state);
		}
	}

	@Override
	public void requestPauseDownload() {
		setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
	}

	/** Starts the service again, which begins with the licence check. */
	@Override
	public void requestContinueDownload() {
		startService(new Intent(this, getClass()));
	}

	@Override
	public void setDownloadFlags(int flags) {
		getSharedPreferences(RECORDS, Context.MODE_PRIVATE).edit().putInt(RECORD_FLAGS, flags).apply();
	}

	@Override
	public void onClientUpdated(Messenger clientMessenger) {
		mClient = DownloaderClientMarshaller.CreateProxy(clientMessenger);
		mClient.onDownloadStateChanged(mState);
	}
}
