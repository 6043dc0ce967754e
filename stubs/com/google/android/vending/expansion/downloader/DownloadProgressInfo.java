// Stand-in for the Play expansion-file downloader library (com.google.android.vending.expansion.downloader):
// one progress report of a download.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	/** Bytes in all, and bytes so far. */
	public long mOverallTotal;
	public long mOverallProgress;
	/** Milliseconds still to go. */
	public long mTimeRemaining;
	/** Bytes per millisecond. */
	public float mCurrentSpeed;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
		mTimeRemaining = timeRemaining;
		mCurrentSpeed = currentSpeed;
	}
}
