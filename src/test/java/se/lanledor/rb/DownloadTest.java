/*
 * Checks the expansion-file download screen shown when no usable expansion file is present. The
 * openDownloadScreen helper sets up the downloader service, launches the activity, and delivers
 * the service start it asked for; that service refuses the licence. Since the service makes no
 * further reports, reportsTo builds a proxy on the activity's client stub, and tests use it to
 * send state and progress messages as the service would. Views are then read back by id after the
 * looper runs.
 */
package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The expansion-file download screen, started with no expansion file in place. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private RobberybobActivity openDownloadScreen() {
        // Order matters: the downloader must be set up before launch, and the launch must have
        // asked to start the service for deliverServiceStart to return true.
        Game.hostDownloader();
        RobberybobActivity activity = Game.launch().get();
        assertTrue(Game.deliverServiceStart());
        return activity;
    }

    /** The service's side of the connection, for the reports this service never gets to make. */
    private static IDownloaderClient reportsTo(RobberybobActivity activity) {
        // The activity's private client stub is read by reflection. Its messenger is wrapped in a
        // client proxy, so the calls below reach the activity as messages from the service.
        IStub stub = ReflectionHelpers.getField(activity, "mDownloaderClientStub");
        return DownloaderClientMarshaller.CreateProxy(stub.getMessenger());
    }

    private static String text(RobberybobActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadScreenShowsRefusedLicence() {
        RobberybobActivity activity = openDownloadScreen();
        // The refused licence leaves the dashboard hidden and the button offering to resume.
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(activity, R.id.statusText));
        assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals("Resume", text(activity, R.id.pauseButton));
    }

    @Test
    public void buttonsReachTheService() {
        RobberybobActivity activity = openDownloadScreen();
        Button pause = activity.findViewById(R.id.pauseButton);
        // Pressing Resume flips the button to Pause and starts the service again, which again
        // reports the refused licence.
        pause.performClick();
        assertEquals("Pause", pause.getText().toString());
        assertTrue(Game.deliverServiceStart());
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(activity, R.id.statusText));

        // After a downloading report, pressing Pause shows the paused-by-request state and the
        // button returns to Resume.
        reportsTo(activity).onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        Game.idle(100);
        pause.performClick();
        Game.idle(100);
        assertEquals(activity.getString(R.string.state_paused_by_request), text(activity, R.id.statusText));
        assertEquals("Resume", pause.getText().toString());

        activity.findViewById(R.id.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The need-cellular-permission state shows the approval panel. Accepting hides it, starts
        // the service again, and stores the over-cellular flag in the expansion_downloads
        // preferences.
        reportsTo(activity).onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        Game.idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.approveCellular).getVisibility());
        activity.findViewById(R.id.resumeOverCellular).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.approveCellular).getVisibility());
        assertTrue(Game.deliverServiceStart());
        assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, app.getSharedPreferences(
                "expansion_downloads", Context.MODE_PRIVATE).getInt("flags", 0));
    }

    @Test
    public void progressReportFillsTheDashboard() {
        RobberybobActivity activity = openDownloadScreen();
        // The arguments are total bytes, bytes done, ms remaining and speed in bytes per ms.
        // Worked through: 2048 * 1000 / 1024 = 2000.00 KB/s, 90000 ms = 1:30, 25000000 / 100000000
        // = 25%, and 25000000 / 1048576 = 23.84 MB of 95.37 MB.
        reportsTo(activity).onDownloadProgress(new DownloadProgressInfo(100000000L, 25000000L, 90000, 2048f));
        Game.idle(100);
        assertEquals("2000.00 KB/s", text(activity, R.id.progressAverageSpeed));
        assertEquals("Time remaining: 1:30", text(activity, R.id.progressTimeRemaining));
        assertEquals("25%", text(activity, R.id.progressAsPercentage));
        assertEquals("23.84MB / 95.37MB", text(activity, R.id.progressAsFraction));
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // The bar holds byte counts shifted right by 8: 100000000 >> 8 = 390625 and 25000000 >> 8
        // = 97656 (the fraction is dropped).
        assertEquals(390625, bar.getMax());
        assertEquals(97656, bar.getProgress());
    }

    @Test
    public void completedWithTheFileStartsTheGame() throws Exception {
        RobberybobActivity activity = openDownloadScreen();
        // The file is laid before the completion report, so the check on completion finds it.
        // home_gl appears within 100 ms, and the GL view is inside it after a further 600 ms.
        Game.layExpansionFile(Game.OBB_SIZE);
        reportsTo(activity).onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        Game.idle(100);
        assertNotNull(activity.findViewById(R.id.home_gl));
        Game.idle(600);
        assertTrue(((LinearLayout) activity.findViewById(R.id.home_gl)).getChildAt(0) instanceof GLSurface);
    }

    @Test
    public void completedWithoutTheFileChecksOnceMoreThenShowsTheError() {
        RobberybobActivity activity = openDownloadScreen();
        // With no file, the completed state still shows at 1900 ms; by 2100 ms a second check has
        // failed and the connection error is shown.
        reportsTo(activity).onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        Game.idle(1900);
        assertEquals(activity.getString(R.string.state_completed), text(activity, R.id.statusText));
        Game.idle(200);
        assertTrue(text(activity, R.id.statusText).startsWith("There seem to be a problem connecting to Google Play."));
    }

    @Test
    public void fileOfTheWrongSizeCountsAsMissing() throws Exception {
        // A file one byte short makes the screen open as if the file were missing, and the file
        // itself is left as it was.
        File file = Game.layExpansionFile(Game.OBB_SIZE - 1);
        RobberybobActivity activity = openDownloadScreen();
        assertNotNull(activity.findViewById(R.id.statusText));
        assertEquals(Game.OBB_SIZE - 1, file.length());
    }


    @Test
    public void backWhileDownloadingClosesTheActivity() {
        RobberybobActivity activity = openDownloadScreen();
        // Back on the download screen finishes the activity rather than being handed to the
        // engine.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
