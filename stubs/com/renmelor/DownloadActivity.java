// Stands in for the content-download library's download screen (com.renmelor.DownloadActivity),
// which is not in this project and whose content server can't be had. This replacement fetches
// the content from where the system property "com.renmelor.content" points: a folder on this
// machine, whose files are copied, or an http address on this machine (loopback) serving a zip
// archive, which is unpacked. The files land under the asset path; the result reaches
// IDownloadActivity.onResult on the UI thread: -1 when done, 1 when there is nothing to fetch
// (no setting, an empty or missing source, an address off this machine), 2 when the fetch fails.
package com.renmelor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.opengles.GL10;

public class DownloadActivity {

	private static final String TAG = "DownloadActivity";
	private static final String SOURCE_SETTING = "com.renmelor.content";
	private static final int DONE = -1;
	private static final int NO_CONTENT = 1;
	private static final int FAILED = 2;

	private final String splash;
	private String assetPath;
	private boolean replace;
	private volatile boolean closed;

	public DownloadActivity(Activity activity) {
		this(activity, null);
	}

	/** splash: the image the download screen shows, e.g. "title_hd.png". */
	public DownloadActivity(Activity activity, String splash) {
		this.splash = splash;
	}

	/** Where the content goes; with replace false, files already there are kept. */
	public void setAssetPath(String path, boolean replace) {
		this.assetPath = path;
		this.replace = replace;
	}

	/**
	 * Opens the download screen (called on the GL thread): the fetch runs on its own thread and
	 * the result is reported to listener on the activity's UI thread, unless the screen was
	 * closed first.
	 */
	public void init(Context context, final Activity activity, final IDownloadActivity listener, GL10 gl) {
		Log.i(TAG, "download screen for " + context.getPackageName() + (splash != null ? ", splash " + splash : ""));
		closed = false;
		new Thread(new Runnable() {
			public void run() {
				final int state = fetch();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (!closed)
							listener.onResult(assetPath, state);
					}
				});
			}
		}, "content-download").start();
	}

	/** The fetch runs on its own thread and doesn't stop on pause: nothing to restart here. */
	public void onResume() {
	}

	/** The screen goes with its activity: a fetch still running reports nothing. */
	public void onDestroy() {
		destroyDownloadActvity();
	}

	/** Closes the download screen; may be called more than once. */
	public void destroyDownloadActvity() {
		closed = true;
	}

	private int fetch() {
		String source = System.getProperty(SOURCE_SETTING, "");
		if (source.isEmpty() || assetPath == null)
			return NO_CONTENT;
		File target = new File(assetPath);
		try {
			if (source.startsWith("http://")) {
				URL url = new URL(source);
				if (!InetAddress.getByName(url.getHost()).isLoopbackAddress())
					return NO_CONTENT;
				return unzip(url.openStream(), target) > 0 ? DONE : NO_CONTENT;
			}
			return copy(new File(source), target) > 0 ? DONE : NO_CONTENT;
		} catch (IOException e) {
			Log.e(TAG, "content download from " + source + " failed", e);
			return FAILED;
		}
	}

	private int copy(File from, File to) throws IOException {
		File[] files = from.listFiles();
		if (files == null)
			return 0;
		int count = 0;
		for (File file : files) {
			if (file.isDirectory()) {
				count += copy(file, new File(to, file.getName()));
			} else {
				InputStream in = new FileInputStream(file);
				try {
					count += write(in, new File(to, file.getName()));
				} finally {
					in.close();
				}
			}
		}
		return count;
	}

	private int unzip(InputStream in, File to) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		try {
			int count = 0;
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				if (!entry.isDirectory())
					count += write(zip, new File(to, entry.getName()));
			}
			return count;
		} finally {
			zip.close();
		}
	}

	private int write(InputStream in, File dest) throws IOException {
		if (dest.exists() && !replace)
			return 1;
		dest.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				out.write(buffer, 0, n);
		} finally {
			out.close();
		}
		return 1;
	}
}
