/*
 * Wraps the Play Games clients for sign-in, achievements, leaderboards and saved games, and passes
 * results on to the native engine through NIFCallWrapper. initServices must run first: it sets
 * signedInFlag and builds the achievements, leaderboards and snapshots clients. Achievement and
 * leaderboard calls check IsSignedIn and skip work while their client is null. UI work is posted
 * with runOnUiThread, and results come back through Task listeners. Saved games flow from
 * onActivityResult, which reads the chosen snapshot from the returned intent, into openSnapshot
 * and then loadSnapshot or resolveConflict; currentSnapshotName holds the name of the snapshot
 * being worked on.
 */
package se.lanledor.rb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.zzq;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotEntity;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.internal.games_v2.zzay;
import com.google.android.gms.internal.games_v2.zzbc;
import com.google.android.gms.internal.games_v2.zzbe;
import com.google.android.gms.internal.games_v2.zzby;
import com.google.android.gms.internal.games_v2.zzce;
import com.google.android.gms.internal.games_v2.zzch;
import com.google.android.gms.internal.games_v2.zzcl;
import com.google.android.gms.internal.games_v2.zzcv;
import com.google.android.gms.internal.games_v2.zzdj;
import com.google.android.gms.internal.games_v2.zzdq;
import com.google.android.gms.internal.games_v2.zzey;
import com.google.android.gms.internal.games_v2.zzfd;
import com.google.android.gms.internal.games_v2.zzfk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.lanledor.utils.NIFCallWrapper;

import unnamed.ConflictResolutionListener;
import unnamed.DebugLog;
import unnamed.IgnoreFailureListener;
import unnamed.NameBuilder;
import unnamed.ResolveConflictContinuation;
import unnamed.ShowSavedGamesTask;
import unnamed.SignInCompleteListener2;
import unnamed.SnapshotCompleteListener;
import unnamed.SnapshotOpenContinuation;
import unnamed.SnapshotOpenFailureListener;

public class GameServiceManager {

    private static final String TAG = "GameServiceManager";
    public GameActivity activity;
    public JavaNative nativeBridge;
    public Renderer renderer;
    /**
     * SignIn starts its task; unlike the other three clients, initServices does not create this
     * one.
     */
    public zzcv signInClient;
    public zzcl achievementsClient;
    public zzdq leaderboardsClient;
    /**
     * Created once by loadSnapshot and reused for later loads, so its message is fetched from the
     * engine only once.
     */
    public ProgressDialog loadingDialog;
    public Boolean signedInFlag;
    public zzfk snapshotsClient;
    /**
     * Name that openSnapshot uses when given null metadata; set from the picked metadata or to a
     * fresh snapshotTemp- name in onActivityResult.
     */
    public String currentSnapshotName;

    /**
     * Starts sign-in only when not already signed in and the activity can still host a listener; a
     * SignInCompleteListener2 built with this manager and 2 receives the outcome, bound to the
     * activity.
     */
    public void SignIn() {
        if (IsSignedIn())
            return;

        if (IsSignedIn()) {
            return;
        }

        Activity currentActivity = activity;
        // A finishing or destroyed activity cannot take the listener, so the attempt is skipped
        // rather than started.
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) return;

        signInClient.a.zzc().addOnCompleteListener(currentActivity, new SignInCompleteListener2(this, 2));
    }


    /**
     * Returns the opened Snapshot in a, or null when b holds a SnapshotConflict. Trace: with b set
     * and retryCount 0, the local count becomes 1, "Conflict detected at retry: 1" is logged and
     * null comes back; loadSnapshot reads that null as a pending conflict and stops. retryCount is
     * a parameter copy, so the caller's value does not change.
     */
    public static Snapshot extractSnapshot(SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount) {
        retryCount++;
        if (result.b != null) {
            Log.i(TAG, "Conflict detected at retry: " + retryCount);

            SnapshotsClient.SnapshotConflict conflictData = result.b;

            if (conflictData != null) {
                SnapshotsClient.SnapshotConflict conf = result.b;
                if (conf == null) return null;
                SnapshotEntity se = conf.a;
                SnapshotEntity je = conf.b;

                List<SnapshotEntity> conflictList = new ArrayList<>();
                conflictList.add(se);
                conflictList.add(je);

                return null;
            } else {
                DebugLog.log("getConflict called when there is no conflict.");
            }

            return null;
        } else { // DataOrConflict.b is null when there is no conflict
            if(result.b == null) {
                return result.a;
            }
            else {
                DebugLog.log("getData called when there is a conflict.");
            }
        }
        return null;
    }

    public void SignOut() {
    }

    /**
     * Counts as signed in when a last account is stored or signedInFlag is true. signedInFlag stays
     * null until initServices sets it, which counts as not signed in.
     */
    public boolean IsSignedIn() {
        // The account in m.b is read while holding m's monitor; only whether it is present
        // matters.
        zzq m = zzq.b(activity);
        boolean signedIn = false;
        synchronized (m) {
            GoogleSignInAccount lastSignedInAccount = m.b;
            signedIn = lastSignedInAccount != null;
        }
        // Either source is enough: once initServices has run, this returns true even with no
        // stored account.
        return signedIn || Boolean.TRUE.equals(signedInFlag);
    }

    public void ShowLeaderboard(final String id) {
        // On the UI thread: when signed out it starts sign-in and shows nothing this time;
        // otherwise the intent from the leaderboards task is launched for a result.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Show the leaderboard
                if (!IsSignedIn()) {
                    SignIn();
                    return;
                }

                if(leaderboardsClient == null) return;

                Task<Intent> task = leaderboardsClient.a.a(zzdj.a);
                task.addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // Request code 5001 has no case in onActivityResult, so its result falls
                        // to the default branch and is ignored.
                        activity.startActivityForResult(intent, 5001);
                    }
                }).addOnFailureListener(new LeaderboardFailureListener());
            }
        });
    }

    public void ShowAchievements() {

        // Same flow as ShowLeaderboard, with the achievements client and
        // AchievementFailureListener.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!IsSignedIn()) {
                    SignIn();
                    return;
                }

                if(achievementsClient == null) return;

                Task<Intent> task = achievementsClient.a.a(zzch.a);
                task.addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, 5001);
                    }
                }).addOnFailureListener(new AchievementFailureListener());
            }
        });
    }

    /**
     * When signed out this returns without starting sign-in, unlike the Show methods; otherwise
     * the zzce request is sent on the UI thread if the client exists.
     */
    public void UnlockAchievement(final String achievementId) {
        if (!IsSignedIn()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(achievementsClient != null)
                    achievementsClient.a.a(new zzce(achievementId));
            }
        });
    }

    /**
     * The check for zero or negative steps happens inside AchievementIncrementRunnable, after the
     * post.
     */
    public void IncrementAchievement(final String id, final int steps) {
        if (!IsSignedIn()) return;

        activity.runOnUiThread(new AchievementIncrementRunnable(steps, id, this));
    }

    public void PostScore(final String id, final int score) {
        // Empty ids are dropped here; a null id throws NullPointerException at isEmpty.
        if (!IsSignedIn() || id.isEmpty()) return;

        activity.runOnUiThread(new PostScoreRunnable(score, id, this));
    }

    public void ShowSavedGamesUI() {
        if (!IsSignedIn()) {
            SignIn();
            return;
        }

        // ShowSavedGamesTask is built with this manager and 0 and runs on the UI thread.
        activity.runOnUiThread(new ShowSavedGamesTask(this, 0));
    }

    /**
     * Shows a wait dialog, opens the snapshot md names, and on success passes its bytes and its
     * metadata's h value to the engine's LoadSavedGame. The dialog is dismissed first in every
     * outcome; a failed task or a conflict (null from extractSnapshot) ends without loading.
     */
    public final void loadSnapshot(SnapshotMetadata md) {
        Log.i(TAG, "Loading snapshot: " + md.w1());

        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            String text = nativeBridge.GetLocalizedTextFor("@please_wait|Loading Game..");
            loadingDialog.setMessage(text);
        }
        loadingDialog.show();

        // Open the snapshot
        openSnapshot(md).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                if (!task.isSuccessful()) {
                    Log.e(TAG, "Error opening snapshot for loading", task.getException());
                    return;
                }

                // We now have the snapshot to load. Extract the contents
                Snapshot snapshot = extractSnapshot(task.getResult(), 0);
                if (snapshot == null) {
                    Log.w(TAG, "Conflict detected, waiting for resolution.");
                    return;
                }

                try {
                    // The numeric h field is converted to double to match the LoadSavedGame
                    // parameter.
                    double time = (double) snapshot.getMetadata().h;
                    // Reading the contents may throw IOException, which is logged below and skips
                    // the engine call.
                    byte[] bytes = snapshot.W1().Y1();
                    NIFCallWrapper.GetIf().LoadSavedGame(bytes, time);
                    Log.i(TAG, "Snapshot loaded successfully.");
                } catch (IOException e) {
                    Log.e(TAG, "Error while reading snapshot contents: " + e.getMessage());
                } finally {
                    // Runs after both success and read failure, so the opened snapshot is always
                    // handed to a zzey request; any failure of that request is ignored.
                    snapshotsClient.a.a(new zzey(snapshot)).addOnFailureListener(new IgnoreFailureListener());
                }
            }
        });
    }

    /**
     * Dispatches results by request code; codes with no case, such as 5001 from the Show methods,
     * reach default and do nothing.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 9002:
                if (data != null) {
                    // An existing snapshot was picked: its name becomes currentSnapshotName before
                    // loading.
                    if (data.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                        SnapshotMetadata md = data.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
                        currentSnapshotName = md.w1();

                        loadSnapshot(md);
                        return;
                    }
                    if (data.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
                        // A new save: NameBuilder.concat joins snapshotTemp- with the current
                        // milliseconds, and openSnapshot(null) below then uses this name.
                        currentSnapshotName = NameBuilder.concat("snapshotTemp-", Long.toString(System.currentTimeMillis()));
                        // Create the new snapshot
                        openSnapshot(null).addOnCompleteListener(new SnapshotCompleteListener(this));
                        return;
                    }
                }
                break;
            // Results for 9003 are ignored.
            case 9003:
                break;


            // Unlike 9004, resultCode is not checked. Without a conflictId the snapshot is loaded
            // again; with one, resolveConflict gets retrycount, which is 3 when the extra is
            // missing.
            case 9005:
                if (data != null) {
                    if (data.hasExtra("snapshotmeta")) {
                        String conflctid = data.getStringExtra("conflictId");
                        int retries = data.getIntExtra("retrycount", 3);
                        SnapshotMetadata md = data.getParcelableExtra("snapshotmeta");

                        if (conflctid == null) {
                            // Open the saved game again and load its data.
                            loadSnapshot(md);
                        } else {
                            resolveConflict(requestCode, conflctid, retries, md);

                            // resolve a conflict after loading a snapshot.
                        }
                    }
                }

                break;
            // Needs RESULT_OK. Without a conflictId the snapshot is only opened, and
            // SnapshotCompleteListener handles the result instead of loadSnapshot.
            case 9004:

                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("snapshotmeta")) {
                        String cf = data.getStringExtra("conflictId");
                        int retries = data.getIntExtra("retrycount", 3);
                        SnapshotMetadata md = data.getParcelableExtra("snapshotmeta");

                        if (cf == null) {
                            // Open the saved game.
                            openSnapshot(md).addOnCompleteListener(new SnapshotCompleteListener(this));
                        } else {
                            resolveConflict(requestCode, cf, retries, md);

                            // resolve a conflict after open a snapshot.
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Opens by md's name, or by currentSnapshotName when md is null. The failure listener only
     * observes; callers get the task from SnapshotOpenContinuation. snapshotsClient must already
     * exist from initServices, or this throws NullPointerException.
     */
    public final Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot(SnapshotMetadata metadata) {
        final String snapshotName = metadata != null ? metadata.w1() : currentSnapshotName;
        Log.i(TAG, "Opening snapshot: " + snapshotName);
        final zzfd openRequest = new zzfd(snapshotName);
        return snapshotsClient.a.a(openRequest).addOnFailureListener(new SnapshotOpenFailureListener(snapshotName)).
                continueWithTask(new SnapshotOpenContinuation(snapshotName));
    }

    public final void resolveConflict(int requestCode, String cfid, int retryCount, SnapshotMetadata md) {
        Log.i(TAG, "Resolving conflict retry count = "+retryCount+" conflictid = "+cfid);

        // Reopens the snapshot, lets ResolveConflictContinuation work with cfid, then hands
        // requestCode and retryCount to ConflictResolutionListener for the outcome.
        openSnapshot(md).continueWithTask(new ResolveConflictContinuation(this, cfid)).addOnCompleteListener(new ConflictResolutionListener(this, requestCode, retryCount));
        return;
    }


    public final void initServices() {
        // Set before the checks below, so IsSignedIn reports true from here on even if a check
        // throws.
        signedInFlag = true;

        // checkState throws IllegalStateException with this message while zzby.c is false; each of
        // the three clients is guarded the same way before zzbe.a(zzby.a()) is called.
        Preconditions.checkState(zzby.c, "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");

        zzbc achievementsApi = zzbe.a(zzby.a());
        zzay achievementsApiCaller = new zzay(achievementsApi);
        this.achievementsClient = new zzcl(achievementsApiCaller);


        Preconditions.checkState(zzby.c, "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");


        zzbc leaderboardsApi = zzbe.a(zzby.a());
        zzay leaderboardsApiCaller = new zzay(leaderboardsApi);
        this.leaderboardsClient = new zzdq(leaderboardsApiCaller);

        // Get savegames client
        Activity currentActivity = activity;
        Preconditions.checkState(zzby.c, "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");

        zzbc snapshotsApi = zzbe.a(zzby.a());
        zzay snapshotsApiCaller = new zzay(snapshotsApi);
        this.snapshotsClient = new zzfk(snapshotsApiCaller);

        currentActivity.findViewById(R.id.gps_login_button);
        // The engine hears of the sign-in only when HasIf reports an interface.
        if(NIFCallWrapper.HasIf()) {
            NIFCallWrapper.GetIf().OnGooglePlusSignIn();
        }
    }

    /**
     * Shows a message with one OK button, which just closes it; nothing is shown when the activity
     * is gone or closing.
     */
    public final void showErrorDialog(String text) {
        Activity currentActivity = activity;
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) return;

        new AlertDialog.Builder(currentActivity).setMessage(text).setNeutralButton(android.R.string.ok, null).show();
        return;
    }

}
