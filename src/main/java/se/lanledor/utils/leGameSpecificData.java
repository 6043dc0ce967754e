/*
 * Loads and saves small private game files and takes part in Android backup of userdefaults.gsd.
 * Game code gets the shared instance and calls init with its activity. It then reads files with
 * internalLoad and writes them with internalSave, which runs on the UI thread. Loads, saves,
 * backup and restore all hold the static lock, so a backup never reads a file mid-write. Because
 * the lock is static, this holds across every instance, including one the backup system creates.
 */
package se.lanledor.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import se.lanledor.rb.RobberybobActivity;

public class leGameSpecificData extends BackupAgentHelper {

    public static final Object lock = new Object();
    public RobberybobActivity activity;

    private static leGameSpecificData instance = null;

    public leGameSpecificData() {

    }

    public static leGameSpecificData getInstance() {
        if (instance == null)
            instance = new leGameSpecificData();
        return instance;
    }

    /**
     * Must run before internalLoad or internalSave, which use activity for file access.
     */
    public void init(RobberybobActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the file's bytes, or null when the file is missing, empty or a read error occurs;
     * the size comes from available(), and one read call fills the array.
     */
    public byte[] internalLoad(String filename) {
        byte[] retVal = null;

        synchronized(lock) {
            FileInputStream inputFile = null;
            try {
                inputFile = activity.openFileInput(filename);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            try  {
                int length = 0;
                if (inputFile != null)
                    length = inputFile.available();
                if (length > 0) {
                    byte[] data = new byte[length];
                    inputFile.read(data);
                    retVal = data;
                }
                inputFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * The write is posted to the UI thread and this returns at once; a null array is ignored, and
     * MODE_PRIVATE replaces any existing contents.
     */
    public void internalSave(final String filename, final byte[] data) {
        if (data == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                synchronized( lock ) {
                    FileOutputStream outputFile = null;
                    try {
                        Context ctx = activity.getApplicationContext();
                        if (ctx != null)
                            outputFile = ctx.openFileOutput(filename, MODE_PRIVATE);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (outputFile != null)
                        try {
                            outputFile.write(data);
                            outputFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
        });
    }

    @Override
    public final void onCreate() {
        // The file helper backs up userdefaults.gsd under the given key.
        FileBackupHelper hfd = new FileBackupHelper(this, "userdefaults.gsd");
        addHelper("userdefaults.gsd.key", hfd);
    }

    @Override
    public final void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        // Held so a save cannot change the file while it is backed up; restore locks the same way.
        synchronized (lock) {
            super.onBackup(oldState, data, newState);
         }
    }

    @Override
    public final void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
         synchronized(lock) {
             super.onRestore(data, appVersionCode, newState);
        }
    }
}
