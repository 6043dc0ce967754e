package se.lanledor.rb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.Helpers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

/** Starts the main activity as the launcher does, for the start command and the tests. */
public final class Game {
    /** The size the activity checks the expansion file against. */
    public static final long OBB_SIZE = 83839279;

    /** A GL10 whose calls do nothing and return default values: no GL surface exists here. */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) ->
                    method.getReturnType() == boolean.class ? Boolean.FALSE
                    : method.getReturnType() == int.class ? 0
                    : method.getReturnType() == String.class ? "" : null);

    /** Lays a file of the given size where the downloader's helpers say the expansion file lies. */
    public static File layExpansionFile(long size) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(Helpers.generateSaveFileName(context,
                Helpers.getExpansionAPKFileName(context, true, 110)));
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        return file;
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), RobberybobActivity.class);
    }

    private static ServiceController<SampleDownloaderService> downloader;
    private static int startId;

    /** The host's part for the downloader service: a bind reaches it. */
    public static void hostDownloader() {
        Application app = RuntimeEnvironment.getApplication();
        downloader = Robolectric.buildService(SampleDownloaderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SampleDownloaderService.class), downloader.get().onBind(null));
    }

    /** The host's part for the downloader service: its start request is delivered. */
    public static boolean deliverServiceStart() {
        Application app = RuntimeEnvironment.getApplication();
        idle(100);
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            if (intent.getComponent().getClassName().equals(SampleDownloaderService.class.getName())) {
                downloader.withIntent(intent).startCommand(0, ++startId);
                idle(100);
                return true;
            }
        return false;
    }

    /** Create, start, resume, show and focus the activity from its launcher intent. */
    public static ActivityController<RobberybobActivity> launch() {
        ActivityController<RobberybobActivity> controller =
                Robolectric.buildActivity(RobberybobActivity.class, launcherIntent());
        controller.setup().visible().windowFocusChanged(true);
        return controller;
    }

    /** Lays one content file in folder and points the content-download library at it. */
    public static void offerContent(File folder) throws IOException {
        new File(folder, "rb_assets").mkdir();
        Files.write(new File(folder, "rb_assets/level1.dat").toPath(), "level".getBytes());
        System.setProperty("com.renmelor.content", folder.getPath());
    }

    /** Waits for the threads of that name to end, then lets what they posted run. */
    public static void join(String threadName) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals(threadName))
                thread.join();
        idle(100);
    }

    /** Lets posted and delayed work on the main thread run. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the game with the expansion file in place and the renderer's first frame drawn. */
    public static RobberybobActivity startGame() throws IOException {
        layExpansionFile(OBB_SIZE);
        RobberybobActivity activity = launch().get();
        idle(2500);
        activity.getRenderer().onSurfaceCreated(GL, null);
        activity.getRenderer().onSurfaceChanged(GL, 800, 480);
        activity.getRenderer().onDrawFrame(GL);
        return activity;
    }
}
