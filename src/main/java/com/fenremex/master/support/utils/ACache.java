/*
 * Stores strings and serializable objects as files in one folder, one file per key, with an
 * optional expiry. get hands out one shared instance per absolute folder path, and the
 * synchronized write, read and remove on that instance serialize file access. Each file holds an
 * 8-byte deadline in epoch milliseconds followed by the raw bytes. The put variants encode into
 * those bytes and the getAs variants decode them, while read discards and deletes entries whose
 * deadline has passed.
 */
package com.fenremex.master.support.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * File cache: one file per key in a folder. Each file starts with its expiry time in
 * milliseconds (0 = never); saveTime is given in seconds.
 */
public class ACache {
    private static final String TAG = "ACache";
    /**
     * Keyed by absolute path, so File objects naming the same folder share one instance and its
     * lock.
     */
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized ACache get(File cacheDir) {
        ACache cache = instances.get(cacheDir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(cacheDir);
            instances.put(cacheDir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        // Files are named by the key's hashCode, so two keys with the same hash share one file and
        // overwrite each other.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    private synchronized void write(String key, byte[] data, long saveTimeSeconds) {
        // Seconds turn into an absolute deadline, and zero or negative means no expiry. Example:
        // saveTime 60 at time T ms stores T + 60000.
        long deadline = saveTimeSeconds > 0 ? System.currentTimeMillis() + saveTimeSeconds * 1000L : 0;
        // The folder is made on each write, so a folder deleted from outside is recreated.
        cacheDir.mkdirs();
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file(key)));
            out.writeLong(deadline);
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "put " + key, e);
        } finally {
            close(out);
        }
    }

    /** The stored bytes, or null when absent or expired (an expired file is removed). */
    private synchronized byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(f));
            long deadline = in.readLong();
            // An entry stays live up to and including its deadline millisecond; past it, the file
            // is removed so the next read finds nothing.
            if (deadline != 0 && System.currentTimeMillis() > deadline) {
                // The stream is closed before delete; in is then set to null so that finally does
                // not close it again.
                close(in);
                in = null;
                f.delete();
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "get " + key, e);
            return null;
        } finally {
            close(in);
        }
    }

    public void put(String key, String value) {
        // Strings never expire and are stored as plain UTF-8 bytes without Java serialization.
        write(key, value.getBytes(java.nio.charset.Charset.forName("UTF-8")), 0);
    }

    public void put(String key, Serializable value) {
        put(key, value, 0);
    }

    /**
     * saveTime is in seconds; 0 means keep forever.
     */
    public void put(String key, Serializable value, int saveTime) {
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.flush();
            write(key, bos.toByteArray(), saveTime);
        } catch (IOException e) {
            Log.e(TAG, "put " + key, e);
        } finally {
            close(oos);
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8"));
    }

    /**
     * Any failure to deserialize, such as a class that no longer matches, is logged and returns
     * null, and the file is left in place.
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(data));
            return ois.readObject();
        } catch (Exception e) {
            Log.e(TAG, "getAsObject " + key, e);
            return null;
        } finally {
            close(ois);
        }
    }

    /**
     * Returns false when no file exists for the key.
     */
    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
