// Stand-in for the Play expansion-file downloader library (com.google.android.vending.expansion.downloader):
// starts the download service when the expansion files are not in place, and carries the service's
// callbacks to the client through a Messenger.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	/** No licence answer has named the files for this version yet: the service checks first. */
	public static final int LVL_CHECK_REQUIRED = 1;
	/** The named file is missing or incomplete. */
	public static final int DOWNLOAD_REQUIRED = 2;

	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	static final int MSG_ONDOWNLOADPROGRESS = 11;
	static final int MSG_ONSERVICECONNECTED = 12;

	static final String PARAM_OVERALL_TOTAL = "overallTotal";
	static final String PARAM_OVERALL_PROGRESS = "overallProgress";
	static final String PARAM_TIME_REMAINING = "timeRemaining";
	static final String PARAM_CURRENT_SPEED = "currentSpeed";

	/**
	 * Looks at the file the last licence answer named for the installed version: when it lies in
	 * the OBB folder with its size, nothing is started. Otherwise (an incomplete file is deleted)
	 * the service is started and the result says why. The stand-in shows no notification, so
	 * notificationClient is not kept.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		SharedPreferences records = context.getSharedPreferences(DownloaderService.RECORDS, Context.MODE_PRIVATE);
		int result;
		if (records.getInt(DownloaderService.RECORD_VERSION_CODE, -1) != versionCode) {
			result = LVL_CHECK_REQUIRED;
		} else if (Helpers.doesFileExist(context, records.getString(DownloaderService.RECORD_FILE_NAME, ""),
				records.getLong(DownloaderService.RECORD_FILE_SIZE, -1), true)) {
			return NO_DOWNLOAD_REQUIRED;
		} else {
			result = DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass));
		return result;
	}

	/** The client's end: its messenger receives the service's callbacks; connect binds the service. */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private boolean mBound;

			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_ONDOWNLOADSTATE_CHANGED:
						client.onDownloadStateChanged(msg.arg1);
						break;
					case MSG_ONDOWNLOADPROGRESS:
						Bundle b = msg.getData();
						client.onDownloadProgress(new DownloadProgressInfo(b.getLong(PARAM_OVERALL_TOTAL),
								b.getLong(PARAM_OVERALL_PROGRESS), b.getLong(PARAM_TIME_REMAINING),
								b.getFloat(PARAM_CURRENT_SPEED)));
						break;
					case MSG_ONSERVICECONNECTED:
						client.onServiceConnected(msg.replyTo);
						break;
					}
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					// A host with no binding for the service hands over none: there is nothing to reach.
					if (service != null)
						client.onServiceConnected(new Messenger(service));
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};

			@Override
			public Messenger getMessenger() {
				return mMessenger;
			}

			@Override
			public void connect(Context c) {
				mBound = c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_DEBUG_UNBIND);
			}

			@Override
			public void disconnect(Context c) {
				if (mBound)
					c.unbindService(mConnection);
				mBound = false;
			}
		};
	}

	/** The service's end: sends the callbacks to the client's messenger. */
	public static IDownloaderClient CreateProxy(final Messenger msg) {
		return new IDownloaderClient() {
			@Override
			public void onServiceConnected(Messenger m) {
				Message message = Message.obtain(null, MSG_ONSERVICECONNECTED);
				message.replyTo = m;
				DownloaderServiceMarshaller.send(msg, message);
			}

			@Override
			public void onDownloadStateChanged(int newState) {
				DownloaderServiceMarshaller.send(msg, Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
			}

			@Override
			public void onDownloadProgress(DownloadProgressInfo progress) {
				Message message = Message.obtain(null, MSG_ONDOWNLOADPROGRESS);
				Bundle b = new Bundle();
				b.putLong(PARAM_OVERALL_TOTAL, progress.mOverallTotal);
				b.putLong(PARAM_OVERALL_PROGRESS, progress.mOverallProgress);
				b.putLong(PARAM_TIME_REMAINING, progress.mTimeRemaining);
				b.putFloat(PARAM_CURRENT_SPEED, progress.mCurrentSpeed);
				message.setData(b);
				DownloaderServiceMarshaller.send(msg, message);
			}
		};
	}
}
