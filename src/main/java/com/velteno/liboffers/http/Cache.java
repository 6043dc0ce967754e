package com.velteno.liboffers.http;

import android.content.Context;

import com.velteno.liboffers.utils.OffersLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Keeps serializable items on disk, in the app's cache folder, each until its expiry date. An
 * item past its date, or one that can't be read back, counts as missing and is deleted.
 */
public class Cache {

    Context context;

    private File fileForId(String id) throws UnsupportedEncodingException {
        File dir = new File(context.getCacheDir(), "offers");
        dir.mkdirs();
        return new File(dir, URLEncoder.encode(id, "UTF-8"));
    }

    /** The item stored under id, or null when there is none or it has expired. */
    public synchronized Object getCacheItemForId(String id) {
        try {
            File file = fileForId(id);
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                Date expiry = (Date) in.readObject();
                if (expiry.before(new Date())) {
                    file.delete();
                    return null;
                }
                return in.readObject();
            } catch (Exception e) {
                OffersLog.w("Offers", "Dropping unreadable cache item [id " + id + "]: " + e);
                file.delete();
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** Stores item (which must be Serializable) under id until expiry, replacing any earlier one. */
    public synchronized void putCacheItemForId(String id, Object item, Date expiry) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileForId(id)))) {
            out.writeObject(expiry);
            out.writeObject(item);
        } catch (Exception e) {
            OffersLog.e("Offers", "Unable to cache item [id " + id + "]: " + e);
        }
    }

    /** Deletes every item whose expiry date is before date, and every unreadable one. */
    public synchronized void clearCacheOfAllItemsExpiringBefore(Date date) {
        File[] files = new File(context.getCacheDir(), "offers").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            boolean expired;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                expired = ((Date) in.readObject()).before(date);
            } catch (Exception e) {
                expired = true;
            }
            if (expired) {
                file.delete();
            }
        }
    }
}
