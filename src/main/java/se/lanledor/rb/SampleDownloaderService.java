package se.lanledor.rb;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion-file download service. The licensing public key comes from the app's
 * Play Console page.
 */
public class SampleDownloaderService extends DownloaderService
{
	private static final String BASE64_PUBLIC_KEY = "YOUR_LVL_PUBLIC_KEY";

	@Override
	public String getPublicKey()
	{
		return BASE64_PUBLIC_KEY;
	}
}
