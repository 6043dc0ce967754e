// Stand-in for the Play licensing server, asked through the License Verification Library before an
// expansion-file download to say whether this copy may download and where the files lie. This
// server always refuses: no licence is granted and no file location is given.
package com.google.android.vending.expansion.downloader;

class LicenseChecker {
	interface Callback {
		/** The server refused the licence. */
		void dontAllow();
	}

	/** A granted answer would be signed by the server and checked with the app's public key. */
	private final String mPublicKey;

	LicenseChecker(String publicKey) {
		mPublicKey = publicKey;
	}

	void checkAccess(Callback callback) {
		callback.dontAllow();
	}
}
