// Stand-in for LiteAsync's com.litesuits.android.async.CachedTask.
package com.litesuits.android.async;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/**
 * A SafeTask whose result is kept in a file under filesDir/cachedtask, by key. While the file is
 * younger than the cache time the result is read from it; otherwise doConnectNetwork runs and a
 * non-null result is saved.
 */
public abstract class CachedTask<Params, Progress, Result extends Serializable> extends SafeTask<Params, Progress, Result> {

    private static final String TAG = "CachedTask";
    private final File cacheFile;
    private final long expiredMillis;

    public CachedTask(Context context, String key, long cacheTime, TimeUnit unit) {
        File dir = new File(context.getFilesDir(), "cachedtask");
        // A null key is accepted here and becomes the file name "null" through fileName, whereas
        // LiteAsync's CachedTask throws a RuntimeException when given a null key.
        cacheFile = new File(dir, fileName(key));
        expiredMillis = unit.toMillis(cacheTime);
    }

    protected abstract Result doConnectNetwork(Params... params) throws Exception;

    @Override
    protected final Result doInBackgroundSafely(Params... params) throws Exception {
        Result result = readCache();
        if (result == null) {
            result = doConnectNetwork(params);
            if (result != null) {
                saveCache(result);
            }
        }
        return result;
    }

    /** Keys may hold any character; the file name keeps only safe ones. */
    private static String fileName(String key) {
        try {
            return URLEncoder.encode(String.valueOf(key), "UTF-8").replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Result readCache() {
        long age = System.currentTimeMillis() - cacheFile.lastModified();
        if (!cacheFile.isFile() || age < 0 || age >= expiredMillis) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile))) {
            return (Result) in.readObject();
        } catch (Exception e) {
            Log.w(TAG, "unreadable cache " + cacheFile.getName(), e);
            cacheFile.delete();
            return null;
        }
    }

    private void saveCache(Result result) {
        File dir = cacheFile.getParentFile();
        File tmp = new File(dir, cacheFile.getName() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            dir.mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                out.writeObject(result);
            }
            if (!tmp.renameTo(cacheFile)) {
                throw new IOException("cannot rename " + tmp);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot cache " + cacheFile.getName(), e);
            tmp.delete();
        }
    }
}
