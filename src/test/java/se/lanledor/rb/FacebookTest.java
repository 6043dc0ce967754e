/*
 * Checks Facebook sign-in, posting, friends and requests, the Flurry analytics calls, and the
 * activity's rate, tell-a-friend and URL actions. Each one is triggered through the static calls
 * the engine or the user makes. Setup clears the static Facebook session and the local graph, lays
 * a valid expansion file, launches the game, and drives the renderer through one frame. It then
 * empties the engine list, so each test sees only its own engine calls. Results are read from the
 * local graph's posts, the Flurry recorder, started intents and the latest dialog.
 */
package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.facebook.LocalGraph;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Facebook, Flurry and the activity's dialogs, started as the engine or the user starts them. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * The shared Engine list, under a shorter name; it is cleared at the end of setup.
     */
    private static final List<String> engine = Engine.heard;

    private ActivityController<RobberybobActivity> controller;
    private RobberybobActivity activity;

    @Before
    public void startGame() throws Exception {
        // The active session and the local graph are static, so each test starts signed out with
        // no friends and no posts.
        Session.setActiveSession(null);
        LocalGraph.clear();
        Game.layExpansionFile(Game.OBB_SIZE);
        controller = Game.launch();
        Game.idle(2500);
        activity = controller.get();
        // The renderer is driven by hand at 800x480 so that startup calls to the engine are made,
        // and then cleared, before the test begins.
        activity.getRenderer().onSurfaceCreated(Game.GL, null);
        activity.getRenderer().onSurfaceChanged(Game.GL, 800, 480);
        activity.getRenderer().onDrawFrame(Game.GL);
        engine.clear();
    }

    private static void signIn() {
        RobberybobActivity.SignInToFacebook();
        Game.idle(100);
        // Sign-in reports are cleared so later assertions see only what the test itself causes.
        engine.clear();
    }

    private static GraphUser friend(String id, String first, Object score) {
        // Every friend gets the last name "Friend"; a null score leaves the property unset, and
        // the engine then hears score 0.
        GraphUser user = new GraphUser(id, first, "Friend");
        if (score != null)
            user.setProperty("score", score);
        return user;
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signInOpensSessionAndHandsUserToEngine() {
        RobberybobActivity.SignInToFacebook();
        Game.idle(100);
        assertTrue(RobberybobActivity.fbSessionOpend());
        assertTrue(Session.getActiveSession().getPermissions().containsAll(Arrays.asList("publish_actions", "publish_stream")));
        activity.getRenderer().onDrawFrame(Game.GL);
        // The signed-in player's details come with local true, then status 1, and both come ahead
        // of the frame's UpdateAndRender.
        assertEquals(Arrays.asList("user 100000000000001 Local Player true", "status 1", "UpdateAndRender"), engine);

        RobberybobActivity.SignOutFromFacebook();
        Game.idle(100);
        activity.getRenderer().onDrawFrame(Game.GL);
        // Sign-out closes the session, and the next frame brings status 0 to the engine.
        assertTrue(Session.getActiveSession().isClosed());
        assertTrue(engine.contains("status 0"));
        assertFalse(RobberybobActivity.fbSessionOpend());

        // A request after sign-out starts the login again, and the new session counts as the first.
        engine.clear();
        RobberybobActivity.SendFacebookRequest("Help me");
        Game.idle(100);
        // With no open session, the request opens a new login instead of the request dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebDialog);
        assertTrue(RobberybobActivity.fbSessionOpend());
        assertTrue(engine.contains("user 100000000000001 Local Player true"));
    }

    @Test
    public void postScoreWithPermissionsElseAsksForThem() {
        RobberybobActivity.PostScoreToFacebook(10); // no open session: nothing
        signIn();
        // The session from signIn already holds publish permissions, so the score is posted at
        // once as the string "1500".
        RobberybobActivity.PostScoreToFacebook(1500);
        Game.idle(100);
        assertEquals(1, LocalGraph.getPosts("me/scores").size());
        assertEquals("1500", LocalGraph.getPosts("me/scores").get(0).getString("score"));

        // This session lacks publish permissions, so the post is held (mbPendingPost) while they
        // are requested, and the post count stays at 1.
        Session.openActiveSession(activity, true, null); // open, without publish permissions
        Game.idle(100);
        RobberybobActivity.PostScoreToFacebook(20);
        Game.idle(100);
        assertTrue(activity.mbPendingPost);
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertEquals(1, LocalGraph.getPosts("me/scores").size());
    }

    @Test
    public void achievementIsPosted() {
        signIn();
        RobberybobActivity.UnlockFacebookAchievement("http://example.com/achievement/1");
        Game.idle(100);
        assertEquals("http://example.com/achievement/1", LocalGraph.getPosts("me/achievements").get(0).getString("achievement"));
    }

    @Test
    public void friendsAndScoresReachEngine() {
        LocalGraph.setFriends(Arrays.asList(friend("11", "Ann", 120), friend("12", "Bo", "45"), friend("13", "Cy", null)));
        // Without a session the friends request fails and nothing reaches the engine.
        RobberybobActivity.DownloadFacebookUserScore("12"); // no open session: the request fails
        Game.idle(100);
        assertTrue(engine.isEmpty());
        signIn();
        RobberybobActivity.DownloadFacebookUserScore("12");
        Game.idle(100);
        // Each friend yields a user call and then a score call. Only id 12, the one asked for, is
        // marked true; the string score "45" arrives as 45, and a missing score as 0.
        assertEquals(Arrays.asList("user 11 Ann Friend false", "score 11 120", "user 12 Bo Friend true", "score 12 45",
                "user 13 Cy Friend false", "score 13 0"), engine);
    }

    @Test
    public void userDetailsWithoutSessionReachEngineAsNull() {
        RobberybobActivity.downloadUserDetails();
        Game.idle(100);
        // With no session, the details arrive as nulls, still marked as the local player.
        assertEquals(Arrays.asList("user null null null true"), engine);
    }

    @Test
    public void requestDialogSendsChosenFriends() {
        LocalGraph.setFriends(Arrays.asList(friend("11", "Ann", null), friend("12", "Bo", null), friend("13", "Cy", null)));
        // The first call only signs in; the second, with a session open, shows the request dialog.
        // Clicking the tags for 11 and 13 and then send closes it and reports "invites 11,13".
        RobberybobActivity.SendFacebookRequest("Help me"); // no session: login starts, no dialog
        Game.idle(100);
        assertTrue(Session.getActiveSession().isOpened());
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebDialog);

        RobberybobActivity.SendFacebookRequest("Help me");
        Game.idle(100);
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        View view = dialog.getWindow().getDecorView();
        view.findViewWithTag("11").performClick();
        view.findViewWithTag("13").performClick();
        view.findViewWithTag("send").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("invites 11,13", engine.get(engine.size() - 1));
    }

    @Test
    public void pictureSidesArePaddedToPowersOfTwo() {
        // 50 rounds up to the next power of two, 64, while 64 already is one and stays 64.
        assertEquals(64, RobberybobActivity.calculateUpperPowerOfTwo(50));
        assertTrue(RobberybobActivity.isPowerOfTwo(64));
        assertFalse(RobberybobActivity.isPowerOfTwo(50));
    }

    @Test
    public void flurrySessionFollowsActivityAndRecordsEvents() {
        int events = FlurryAgent.getEvents().size();
        RobberybobActivity.logEvent("level_done");
        RobberybobActivity.setFlurryUserID("player7");
        // After the event name, the arguments are read as value-then-key pairs, and a pair with an
        // empty value or key is dropped. ("coins","item") and ("x","y") are kept, while
        // ("","price"), ("3","") and ("","") are dropped, giving {item=coins, y=x}.
        RobberybobActivity.logEventWithObjectAndKey("bought", "coins", "item", "", "price", "3", "", "x", "y", "", "");
        assertEquals(Arrays.asList("level_done", "bought"), FlurryAgent.getEvents().subList(events, events + 2));
        assertEquals(Map.of("item", "coins", "y", "x"), FlurryAgent.getEventParameters(events + 1));
        assertEquals("player7", FlurryAgent.getUserId());

        // The Flurry session closes on stop and opens again on start, so the open count drops by
        // one and comes back.
        int open = FlurryAgent.getOpenSessions();
        controller.pause().stop();
        assertEquals(open - 1, FlurryAgent.getOpenSessions());
        controller.start();
        assertEquals(open, FlurryAgent.getOpenSessions());
    }

    /** Shows the rate dialog and presses one of its buttons; returns the dialog. */
    private static AlertDialog pressRateDialog(int button) {
        RobberybobActivity.showRateDialog();
        Game.idle(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The button is pressed by its DialogInterface constant, and the short idle lets its
        // handler run.
        dialog.getButton(button).performClick();
        Game.idle(10);
        return dialog;
    }

    @Test
    public void rateDialogYesLaterNoThanks() {
        pressRateDialog(DialogInterface.BUTTON_POSITIVE);
        // Yes opens the store page; Later closes the dialog without telling the engine; No thanks
        // closes it and tells the engine noThanks.
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(), nextStarted().getDataString());
        assertFalse(pressRateDialog(DialogInterface.BUTTON_NEUTRAL).isShowing());
        assertTrue(engine.isEmpty());
        assertFalse(pressRateDialog(DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertEquals(Arrays.asList("noThanks"), engine);
    }

    @Test
    public void tellAFriendMailsStoreLink() {
        RobberybobActivity.tellAFriend();
        Game.idle(10);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SENDTO mail whose body is a Spanned text, and its first link points
        // at the store page over https.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Spanned body = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                body.getSpans(0, body.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void openUrlStartsViewIntent() {
        RobberybobActivity.openURL("http://example.com/news");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/news", intent.getDataString());
    }

    @Test
    public void sessionComesBackFromSavedState() {
        signIn();
        Bundle saved = new Bundle();
        // The signed-in session is written into the saved-state bundle.
        activity.onSaveInstanceState(saved);

        Session.setActiveSession(null); // the process was gone: the session comes back from saved state
        // A new activity created from the bundle must reopen the session, with its publish
        // permission, from saved state alone.
        Robolectric.buildActivity(RobberybobActivity.class, Game.launcherIntent()).create(saved);
        Game.idle(100);
        assertTrue(Session.getActiveSession().isOpened());
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
    }
}
