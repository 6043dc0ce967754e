package se.lanledor.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays sound effects through a SoundPool and music through a single MediaPlayer, both loaded from
 * assets. soundEntries is keyed by asset path with "assets/" removed. The game refers to effects
 * by SoundPool sound ID, which each lookup resolves with a linear scan.
 */
public class leSoundManager implements AudioManager.OnAudioFocusChangeListener,
        SoundPool.OnLoadCompleteListener
{
    public boolean audioPaused;
    private boolean musicWasPlaying;

    public ConcurrentHashMap <String, leSoundEntry> soundEntries; //The str value is the same as path, only to get quick access
    public AssetManager assetManager;
    public AudioManager audioManager;
    public SoundPool    soundPool;
    public float soundVolume;
    public MediaPlayer musicPlayer;
    public float musicVolume;
    public boolean musicDisabled = false;

    private static leSoundManager instance = null;

    public static leSoundManager getInstance()
    {
        if (instance == null)
            instance = new leSoundManager();
        return instance;
    }

    public static boolean hasInstance()
    {
        return instance != null;
    }

    /**
     * Sets up the instance: sounds and music are read from the assets of the given context, and
     * a non-zero flag disables music. assetPath is where the game's assets lie (the APK, the
     * expansion file or a folder); the engine reads it itself, the AssetManager needs no path.
     */
    public static void initSounds(Context context, String assetPath, int disableMusic)
    {
        leSoundManager sm = getInstance();
        sm.soundEntries = new ConcurrentHashMap<String, leSoundEntry>();
        sm.assetManager = context.getAssets();
        sm.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sm.soundVolume = 1.0f;
        sm.musicVolume = 1.0f;
        sm.musicDisabled = (disableMusic != 0);
        sm.audioPaused = false;
        sm.recreateSoundPool();
        sm.audioManager.requestAudioFocus(sm, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    // The activity's pause and resume act as a loss and a gain of audio focus.
    public static void pause()
    {
        getInstance().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    }

    public static void resume()
    {
        getInstance().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void cleanup()
    {
        leSoundManager sm = getInstance();
        if (sm.musicPlayer != null)
        {
            sm.musicPlayer.release();
            sm.musicPlayer = null;
        }
        if (sm.soundPool != null)
        {
            sm.soundPool.release();
            sm.soundPool = null;
        }
        if (sm.audioManager != null)
            sm.audioManager.abandonAudioFocus(sm);
        instance = null;
    }

    /**
     * Find soundEntry by its assigned sound ID.
     */
    public final leSoundEntry findEntryBySoundId(int soundId)
    {
        // Linear scan. Returns the first entry with this ID, or null if none has it.
        for (leSoundEntry soundEntry : soundEntries.values())
        {
            if (soundEntry != null && soundEntry.soundId == soundId)
                return soundEntry;
        }
        return null;
    }

    /**
     * Plays a sound entry. Defers playing if sound is not yet loaded.
     *
     * @param entry  The sound entry to play
     * @param loop   Whether or not to loop the sound
     * @param volume The volume to use
     */
    public final void playEntry(leSoundEntry entry, int loop, float volume)
    {
        if (soundPool == null)
            return;

        // loadSoundEffect sets loadStatus to 1, and onLoadComplete sets it to the status SoundPool
        // reports, where 0 means success. Any non-zero value defers the play. Only the latest
        // deferred request is kept.
        int loadStatus = entry.loadStatus;
        if (loadStatus != 0)
        {
            // We mark that we want to play this sound as soon as it is loaded
            entry.pendingPlay = true;
            entry.pendingLoop = loop;
            entry.pendingVolume = volume;
        } else
        {

            // loop 1 asks for a sound that repeats until stopped, as SoundPool's -1 does; the pool
            // would take 1 as one repeat.
            if (loop == 1)
                loop = -1;

            // Play sound
            int streamId = soundPool.play(entry.soundId, soundVolume * volume, soundVolume * volume, 1, loop, 1.0f);
            // Both channels use soundVolume * volume; for example 0.5 * 0.8 = 0.4. A play that
            // returns 0 is only logged, and the fields below are still set, with streamId 0.
            if (streamId <= 0)
            {
                // DEBUG
                Log.i("SOUND", "Failed to play soundeffect: " + entry.path);
            }

            // Clear any pending play
            entry.pendingPlay = false;

            // looping is true for a sound that repeats until stopped. isSoundEffectPlaying uses it
            // to skip the duration timeout.
            entry.looping = (loop == -1);
            entry.lastStartTime = System.currentTimeMillis();
            entry.playing = true;
            entry.streamId = streamId;
        }
    }

    /**
     * Releasing the old pool makes every sound ID and stream ID it issued invalid, so entries must
     * be reloaded afterwards. At most 6 streams play at once.
     */
    public final void recreateSoundPool()
    {
        if (soundPool != null)
        {
            soundPool.release();
            soundPool = null;
        }
        final AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(6)
                .build();
        soundPool.setOnLoadCompleteListener(this);
    }

    public float getMusicCurrentTime()
    {
        if (musicPlayer != null && !audioPaused)
        {
            Log.i("MUSIC", "getMusicCurrentTime");
            // This is the MediaPlayer position in milliseconds. It is 0.0 when no music is loaded
            // or while audio focus is lost.
            return musicPlayer.getCurrentPosition();
        }
        return 0.0f;
    }

    public float getSoundDuration(String path)
    {
        leSoundEntry entry = soundEntries.get(path);
        // durationMs is -1 until onLoadComplete sets it, so an entry that has not loaded yet
        // returns -0.001. For example, 2500 ms gives 2.5.
        if (entry != null)
            return (float)entry.durationMs * 0.001f;
        return 0.0f;
    }

    public boolean isPlayingMusic()
    {
        // When music is disabled this always reports true.
        if (musicDisabled)
            return true;
        // If the music player is non-null.
        if (musicPlayer != null)
        {
            return musicPlayer.isPlaying();
        }
        // Otherwise (musicPlayer is null) we return false.
        else
        {
            return false;
        }
    }

    public boolean isSoundEffectPlaying(int soundId)
    {
        // Look up the sound entry by its sound ID.
        leSoundEntry entry = findEntryBySoundId(soundId);
        if (entry == null)
            return false;

        // If the sound's duration has elapsed since it was started and it is not looping, it has stopped.
        if (System.currentTimeMillis() - entry.lastStartTime> entry.durationMs && !entry.looping)
        {
            entry.playing = false;
        }

        // The playing flag is set in playEntry when the sound is actually played.
        return entry.playing;
    }

    // Returns true if the load was successful.
    public boolean loadMusic(String path)
    {
        if (path == null)
            return false;

        /*
         * The AssetManager automatically looks in the assets/ directory,
         * so calling openFd() with an assets/ path prefix can only fail.
         */
        path = path.replaceFirst("assets/", "");
        AssetFileDescriptor descriptor = null;
        try
        {
            descriptor = assetManager.openFd(path);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        if (descriptor == null)
            return false;

        // If musicPlayer is non-null, we need to release it first, before
        // initializing it again.
        if (musicPlayer != null)
        {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer.release();
            musicPlayer = null;
        }

        musicPlayer = new MediaPlayer();
        musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // setDataSource and prepare throw on failure, so we need
        // the following try/catch blocks.
        try
        {
            musicPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());

            musicPlayer.setVolume(musicVolume, musicVolume);
            musicPlayer.prepare();
        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
            return false;
        } finally
        {
            // Release the asset file descriptor.
            try
            {
                descriptor.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Load sound effect from file path. Returns sound ID on success, otherwise -1.
     *
     * @param path Sound path
     * @return Sound ID on success, otherwise -1.
     */
    public int loadSoundEffect(String path)
    {
        ConcurrentHashMap<String, leSoundEntry> soundEntries = this.soundEntries;
        SoundPool soundPool = this.soundPool;
        if (soundPool == null || path == null)
            return -1;

        // Similarly to loadMusic, we remove the assets/ prefix path,
        // since the assetManager handles this automatically.
        path = path.replaceFirst("assets/", "");

        int soundNativeId;

        AssetFileDescriptor descriptor = null;
        try
        {
            // Get sound resource descriptor.
            descriptor = assetManager.openFd(path);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        // If we failed to load the asset file descriptor, we return -1 here.
        if (descriptor == null)
            return -1;

        // load is asynchronous. The ID can be used at once, but plays before onLoadComplete are
        // deferred through loadStatus.
        soundNativeId = soundPool.load(descriptor, 1);

        // Create a new sound entry and store it in the sound entries map.
        leSoundEntry soundEntry = new leSoundEntry();
        soundEntry.path =  path;
        soundEntry.soundId = soundNativeId;
        soundEntry.durationMs = -1; // Not loaded yet.
        soundEntry.playing = false;
        soundEntry.looping = false;
        soundEntry.lastStartTime = 0;
        soundEntry.streamId = 0;
        soundEntry.loadStatus = 1; // Assume sound is not yet loaded.
        soundEntry.pendingPlay = false; // No pending play by default
        soundEntry.pendingVolume = 0.0f; // zero volume
        soundEntry.pendingLoop = 0; // No looping by default
        // put replaces any earlier entry for the same path, so only the newest sound ID stays
        // findable.
        soundEntries.put(path, soundEntry);

        // Finally, close the native file descriptor and tidy up.
        try
        {
            descriptor.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // Once the pool issues an ID of 255 or more, the pool is rebuilt and every stored path is
        // reloaded. Each reload replaces the entry under its path with a new ID, so IDs returned
        // earlier no longer match any entry.
        if (soundNativeId >= 255)
        {
            recreateSoundPool();

            // Reload all known entries into the new pool
            for (final String entryPath : soundEntries.keySet())
            {
                loadSoundEffect(entryPath);
            }

            // Return the new entry we created.
            return soundEntries.get(path).soundId;
        }
        else
        {
            return soundNativeId;
        }
    }

    @Override
    public final void onAudioFocusChange(int focusChange)
    {
        // Audio handling
        if (musicDisabled)
            return;

        try
        {
            // Only full loss and gain are handled. Transient loss and ducking change nothing.
            if (AudioManager.AUDIOFOCUS_LOSS == focusChange)
            {
                // Only music that was playing is started again on gain.
                if (!audioPaused)
                    musicWasPlaying = musicPlayer != null && musicPlayer.isPlaying();
                audioPaused = true;

                if (musicPlayer != null)
                    musicPlayer.pause();

                if (soundPool != null)
                    soundPool.autoPause();

                Log.i("MUSIC", "onAudioFocusChange - Pause");
            } else if (AudioManager.AUDIOFOCUS_GAIN == focusChange)
            {
                audioPaused = false;

                if (musicPlayer != null && musicWasPlaying)
                    musicPlayer.start();

                if (soundPool != null)
                    soundPool.autoResume();

                Log.i("MUSIC", "onAudioFocusChange - Resume");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called when a sound has completed loading.
     */
    @Override
    public final void onLoadComplete(SoundPool soundPool, int soundId, int status)
    {
        // Update our Java HashMap entries with the status value.
        leSoundEntry entry = findEntryBySoundId(soundId);
        if (entry != null)
        {
            // playEntry plays only when this is 0, which means success.
            entry.loadStatus = status;

            // Set duration
            {
                String path = entry.path;
                double duration = 0.0;
                try
                {
                    AssetFileDescriptor afd = assetManager.openFd(path);

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(),
                            afd.getLength());
                    String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    afd.close();
                    // METADATA_KEY_DURATION is a string of milliseconds. If reading it fails,
                    // duration stays 0.0.
                    duration = Double.valueOf(dur);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                entry.durationMs = duration;
            }

            // If we have marked this entry as pending to be played, we play once it is loaded.
            if (entry.pendingPlay)
            {
                entry.pendingPlay = false;

                // Play
                playEntry(entry, entry.pendingLoop, entry.pendingVolume);
            }
        }
    }

    public void playMusic(boolean looping)
    {
        // If the musicPlayer is non-null.
        if (musicPlayer != null && !audioPaused && !musicDisabled)
        {
            musicPlayer.setLooping(looping);
            musicPlayer.start();
        }
        // Asked for while paused: it starts when the pause ends.
        else if (musicPlayer != null && audioPaused && !musicDisabled)
            musicWasPlaying = true;
    }

    // Not supported; intentionally does nothing.
    public void setRate(int soundId, float rate)
    {
    }

    /**
     * Plays a sound effect with given sound ID and loop.
     *
     * @param id The sound ID to play.
     * @param loop Whether to loop or not.
     *
     * @return The sound ID of the sound
     */
    public int playSoundEffect(int id, int loop)
    {
        leSoundEntry entry = findEntryBySoundId(id);
        if (entry == null)
            return -1;
        else
        {
            // DEBUG
            Log.i("SOUND", "playSoundEffect: " + entry.path);

            playEntry(entry, loop, 1.0f);

            // We return the sound ID; setSoundVolume and stopSound look the entry up by it.
            return entry.soundId;
        }
    }

    /**
     * Plays a sound effect with given sound ID, loop and volume.
     *
     * @param id The sound ID to play
     * @param loop Whether to loop or not.
     * @param volume The sound volume.
     *
     * @return The sound ID of the sound
     */
    public int playSoundEffectWithVolume(int id, int loop, float volume)
    {
        leSoundEntry entry = findEntryBySoundId(id);
        if (entry == null)
            return -1;
        else
        {
            playEntry(entry, loop, volume);

            // We return the sound ID; setSoundVolume and stopSound look the entry up by it.
            return entry.soundId;
        }
    }

    public void setMusicCurrentTime(float time)
    {
        if (musicPlayer != null && !audioPaused)
        {
            // time is in milliseconds and truncated; for example, 1500.9 becomes 1500.
            musicPlayer.seekTo((int)time);
        }
    }

    public void setMusicVolume(float volume)
    {
        // Store the volume, such that it can be applied when music is loaded.
        musicVolume = volume;

        // If the music player is initialized:
        if (musicPlayer != null)
        {
            musicPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Applies only to later plays. Streams already playing keep their volume.
     */
    public void setSoundVolume(float volume)
    {
        // Store the volume, such that it can be applied when sounds are played.
        soundVolume = volume;}

    /**
     * Sets the volume of the stream playing the sound with the given sound ID
     *
     * @param id The sound ID
     * @param volume The sound volume to be applied
     */
    public void setSoundVolume(int id, float volume)
    {
        // If the sound pool is initialized:
        if (soundPool != null)
        {
            leSoundEntry entry = findEntryBySoundId(id);
            if (entry != null)
            {
                // Affects only the stream from this entry's most recent play.
                soundPool.setVolume(entry.streamId, volume, volume);
            }
        }
    }

    public void stopMusic()
    {
        // If musicPlayer is non-null.
        if (musicPlayer != null)
        {
            if (musicPlayer.isPlaying())
                musicPlayer.stop();

            musicPlayer.reset();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Stops the stream playing the sound with the given sound ID.
     *
     * param sound The given sound ID.
     */
    public void stopSound(int sound)
    {
        // If the SoundPool is initialized:
        if (soundPool != null)
        {
            leSoundEntry entry = findEntryBySoundId(sound);
            if (entry != null)
            {
                soundPool.stop(entry.streamId);
                entry.playing = false;
            }
        }
    }

    /**
     * The map entry is removed by path and its stream stopped, but the sound is unloaded by
     * soundId, so both must refer to the same sound. Nothing happens when soundPool is null.
     */
    public void unloadSound(String path, int soundId)
    {
        ConcurrentHashMap<String, leSoundEntry> soundEntries = this.soundEntries;
        SoundPool soundPool = this.soundPool;

        if (soundPool != null)
        {
            leSoundEntry entry = soundEntries.remove(path);
            if (entry != null)
                soundPool.stop(entry.streamId);

            soundPool.unload(soundId);
        }
    }

    // id, duration, etc.
    public final class leSoundEntry {
        /**
         * durationMs is -1 until loaded, and 0 if the duration could not be read.
         */
        public double    durationMs;
        public int       streamId, loadStatus;
        public double    lastStartTime;
        public boolean   pendingPlay; // Mark as to if we are waiting for a play until loaded
        public int       pendingLoop; // Should we loop... if we are to play when loaded
        public float     pendingVolume; // The volume to play with if we were to play when loaded
        public String  path;
        public boolean   playing, looping;
        public int       soundId; /// Android internal sound ID
    }
}
