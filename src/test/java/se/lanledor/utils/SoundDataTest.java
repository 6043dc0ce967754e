/*
 * Exercises the sound manager and the game data store under Robolectric with two replacement
 * shadows. Pool stands in for SoundPool: it numbers loads from 1 and logs play, stop, unload,
 * volume and auto pause or resume calls. Retriever counts MediaMetadataRetriever releases. setUp
 * writes a temporary APK of asset entries and gives it to the manager through a context whose
 * getAssets returns it, so sound paths open real descriptors; it also makes every media source
 * report 60 seconds. tearDown cleans up the manager whenever one is still held.
 */
package se.lanledor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import se.lanledor.rb.RobberybobActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SoundDataTest.Pool.class, SoundDataTest.Retriever.class})
public class SoundDataTest {
    /** The sound pool as the device's: numbered sounds from asset files, its calls recorded. */
    @Implements(SoundPool.class)
    public static class Pool extends ShadowSoundPool {
        /**
         * Static, so it is shared by every pool instance and must be cleared before each test,
         * which setUp does.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Kept per pool, so the first load answers 1 and the next 2, the ids the tests assert.
         */
        private int loaded;

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            return ++loaded;
        }

        @Implementation
        protected int play(int soundId, float left, float right, int priority, int loop, float rate) {
            calls.add("play " + soundId + " " + left + " " + loop);
            // Stream ids are the sound id plus 10, so sound 1 plays on stream 11, the id seen
            // later in the volume and stop entries.
            return 10 + soundId;
        }

        @Implementation
        protected void stop(int streamId) {
            calls.add("stop " + streamId);
        }

        @Implementation
        protected boolean unload(int soundId) {
            calls.add("unload " + soundId);
            return true;
        }

        @Implementation
        protected void setVolume(int streamId, float left, float right) {
            calls.add("volume " + streamId + " " + left);
        }

        @Implementation
        protected void autoPause() {
            calls.add("autoPause");
        }

        @Implementation
        protected void autoResume() {
            calls.add("autoResume");
        }
    }

    /** The media metadata reader, its releases counted. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /**
         * Static and never reset by setUp, so the test that reads it zeroes it first.
         */
        static int released;

        @Implementation
        protected void release() {
            released++;
        }
    }

    private leSoundManager sm;
    private ShadowAudioManager audio;

    /** Assets as the APK holds them: stored, so that they open as file descriptors. */
    private static AssetManager assets(String... names) throws Exception {
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        // Every entry holds the same 64 bytes, so one CRC serves them all. A STORED entry must
        // have its size and CRC set before putNextEntry, or ZipOutputStream rejects it.
        byte[] data = new byte[64];
        CRC32 crc = new CRC32();
        crc.update(data);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : names) {
                ZipEntry e = new ZipEntry("assets/" + name);
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                e.setCrc(crc.getValue());
                out.putNextEntry(e);
                out.write(data);
                out.closeEntry();
            }
        }
        // The no-argument constructor and addAssetPath are not public API, so both are reached by
        // reflection.
        AssetManager am = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getPath());
        return am;
    }

    @Before
    public void setUp() throws Exception {
        Pool.calls.clear();
        // Every MediaPlayer data source reports a 60000 ms duration, whatever bytes it points at.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        final AssetManager am = assets("Audio/Sounds/hit.ogg", "Audio/Sounds/coin.ogg", "Audio/Music/theme.ogg");
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return am;
            }
        };
        leSoundManager.initSounds(context, "game.apk", 0);
        sm = leSoundManager.getInstance();
        // Kept to inspect the audio focus request that initSounds is expected to make.
        audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    @After
    public void tearDown() {
        if (leSoundManager.hasInstance())
            leSoundManager.cleanup();
    }

    @Test
    public void effectLoadsPlaysWhenLoadedAndStopsAndUnloads() {
        // A path with no matching asset is expected to give -1 rather than throw.
        assertEquals(-1, sm.loadSoundEffect("assets/Audio/Sounds/missing.ogg"));
        int id = sm.loadSoundEffect("assets/Audio/Sounds/hit.ogg");
        assertEquals(1, id);

        // Asked for before the load completes: played once the pool reports the load.
        sm.setSoundVolume(0.5f);
        // The sound volume 0.5 times the call's 0.8 gives the 0.4 in the expected play entry, and
        // the 1 is expected to arrive as the pool's endless loop count -1.
        assertEquals(id, sm.playSoundEffectWithVolume(id, 1, 0.8f));
        assertTrue(Pool.calls.isEmpty());
        // Called directly, as the pool's load listener would be; a status of 0 means the load
        // succeeded.
        sm.onLoadComplete(sm.soundPool, id, 0);
        // Looped: the pool repeats it until it is stopped.
        assertEquals(Arrays.asList("play 1 0.4 -1"), Pool.calls);
        assertTrue(sm.isSoundEffectPlaying(id));

        // The volume entry names stream 11, not sound 1, so the manager is expected to track the
        // stream it got from play.
        sm.setSoundVolume(id, 0.3f);
        sm.stopSound(id);
        assertFalse(sm.isSoundEffectPlaying(id));
        assertEquals(Arrays.asList("play 1 0.4 -1", "volume 11 0.3", "stop 11"), Pool.calls);

        // Two sounds playing: unloading one stops its own stream only.
        sm.playSoundEffectWithVolume(id, 1, 1f);
        int other = sm.loadSoundEffect("assets/Audio/Sounds/coin.ogg");
        sm.onLoadComplete(sm.soundPool, other, 0);
        sm.playSoundEffectWithVolume(other, 1, 1f);
        Pool.calls.clear();
        // Unload takes the asset path without the "assets/" prefix used to load it. Stream 11 is
        // expected to stop before sound 1 unloads, while stream 12 of the other sound plays on.
        sm.unloadSound("Audio/Sounds/hit.ogg", id);
        assertNull(sm.findEntryBySoundId(id));
        assertEquals(Arrays.asList("stop 11", "unload 1"), Pool.calls);
        assertTrue(sm.isSoundEffectPlaying(other));

        // Looped with the pool's own -1: still playing a second later, past its duration.
        sm.playSoundEffect(other, -1);
        // Ages the entry's recorded start by 1000 ms instead of waiting in real time.
        sm.findEntryBySoundId(other).lastStartTime -= 1000;
        assertTrue(sm.isSoundEffectPlaying(other));
    }

    @Test
    public void eachLoadedEffectReleasesTheReaderOfItsLength() {
        // The counter is static and shared with the other tests, so it is zeroed here.
        Retriever.released = 0;
        sm.onLoadComplete(sm.soundPool, sm.loadSoundEffect("assets/Audio/Sounds/hit.ogg"), 0);
        sm.onLoadComplete(sm.soundPool, sm.loadSoundEffect("assets/Audio/Sounds/coin.ogg"), 0);
        // One release per completed load: two loads, two releases.
        assertEquals(2, Retriever.released);
    }

    @Test
    public void musicLoopsAtItsVolumeAndPausesWithTheGame() {
        assertFalse(sm.loadMusic("assets/Audio/Music/missing.ogg"));
        assertTrue(sm.loadMusic("assets/Audio/Music/theme.ogg"));
        // The player is kept in a local because stopMusic is expected to null the field while the
        // test still checks the player.
        MediaPlayer player = sm.musicPlayer;
        sm.setMusicVolume(0.5f);
        sm.playMusic(true);
        assertTrue(sm.isPlayingMusic());
        assertTrue(player.isLooping());
        // The left channel carries the 0.5 music volume set before play.
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);

        // Pausing the game is expected to stop the player and to auto-pause the pool. A playMusic
        // call while paused must not start the player; only resume does.
        leSoundManager.pause();
        assertFalse(player.isPlaying());
        sm.playMusic(true);
        assertFalse(player.isPlaying());
        leSoundManager.resume();
        assertTrue(player.isPlaying());
        assertEquals(Arrays.asList("autoPause", "autoResume"), Pool.calls);

        sm.stopMusic();
        assertNull(sm.musicPlayer);
        assertFalse(sm.isPlayingMusic());

        // Stopped while the game is paused: it stays stopped when the game resumes.
        sm.loadMusic("assets/Audio/Music/theme.ogg");
        player = sm.musicPlayer;
        sm.playMusic(true);
        leSoundManager.pause();
        sm.stopMusic();
        leSoundManager.resume();
        // The saved player is checked as well: resume must not restart a player the manager has
        // already dropped.
        assertNull(sm.musicPlayer);
        assertFalse(player.isPlaying());
    }

    @Test
    public void setUpTakesAudioFocusAndCleanUpReleasesIt() {
        // During initSounds, the manager is expected to request audio focus with itself as the
        // listener.
        assertSame(sm, audio.getLastAudioFocusRequest().listener);
        sm.loadMusic("assets/Audio/Music/theme.ogg");
        MediaPlayer player = sm.musicPlayer;
        // Focus lost to another app pauses the music.
        sm.playMusic(false);
        sm.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());

        // Cleanup is expected to drop the singleton and abandon focus with the same listener. It
        // should also release the player into the END state and null the pool.
        leSoundManager.cleanup();
        assertFalse(leSoundManager.hasInstance());
        assertSame(sm, audio.getLastAbandonedAudioFocusListener());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(sm.soundPool);
    }

    @Test
    public void gameDataSavesAndLoadsANamedFile() {
        // Loads are checked only after the main looper runs, because saves are expected to land
        // through posted work. Saving null or an empty array leaves nothing to load.
        leGameSpecificData data = leGameSpecificData.getInstance();
        data.init(Robolectric.buildActivity(RobberybobActivity.class).get());
        assertNull(data.internalLoad("progress.gsd"));
        data.internalSave("progress.gsd", null);
        data.internalSave("empty.gsd", new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(data.internalLoad("progress.gsd"));
        assertNull(data.internalLoad("empty.gsd"));

        data.internalSave("progress.gsd", new byte[] {4, 2});
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[] {4, 2}, data.internalLoad("progress.gsd"));
    }

    @Test
    public void backupWaitsForAFileReadOrWrite() throws Exception {
        // The agent is expected to take leGameSpecificData.lock around its file work. Holding that
        // monitor on this thread should therefore stall onBackup.
        final leGameSpecificData agent = Robolectric.setupBackupAgent(leGameSpecificData.class);
        File state = File.createTempFile("state", null);
        final ParcelFileDescriptor newState = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE);
        final Throwable[] failed = new Throwable[1];
        Thread backup = new Thread(() -> {
            try {
                // A null old state and an output from the shadow factory; any throwable is caught
                // so the test thread can report it after the join.
                agent.onBackup(null, BackupDataOutputFactory.newInstance(), newState);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        // The backup thread must still be alive after 300 ms while the lock is held. Once the lock
        // is released, it has 5 s to finish without raising anything.
        synchronized (leGameSpecificData.lock) {
            backup.start();
            backup.join(300);
            assertTrue(backup.isAlive());
        }
        backup.join(5000);
        assertFalse(backup.isAlive());
        assertNull(failed[0]);
    }
}
