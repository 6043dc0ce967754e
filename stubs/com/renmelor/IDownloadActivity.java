// Stands in for the content-download library's result callback (com.renmelor.IDownloadActivity),
// which is not in this project.
package com.renmelor;

public interface IDownloadActivity {
	/**
	 * Called on the UI thread when the download screen is done: state -1 means the content is
	 * under assetPath; any other state is a failure code.
	 */
	void onResult(String assetPath, int state);
}
