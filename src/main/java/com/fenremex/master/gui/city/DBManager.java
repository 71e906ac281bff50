/*
 * Copies the database file bundled in the app's assets into the app's database folder the first
 * time init runs, so other code can open it under DB_PATH. The constructor sets the static
 * DB_PATH, so it must run before init and before anything reads DB_PATH.
 */
package com.fenremex.master.gui.city;

import android.content.Context;

import com.fenremex.base.util.DLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the bundled city database (assets/china_city.db) into DB_PATH on first use.
 */
public class DBManager {

    private static final String TAG = "DBManager";
    private static final String DB_NAME = "china_city.db";

    /** Folder of the installed database. */
    public static String DB_PATH;

    private Context mContext;

    public DBManager(Context context) {
        mContext = context;
        // getDatabasePath(name).getParent() yields the folder the platform uses for this app's
        // databases.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent();
    }

    public void init() {
        File dbFile = new File(DB_PATH, DB_NAME);
        // A file that already exists is kept, so later runs skip the copy.
        if (dbFile.exists()) {
            return;
        }
        try {
            dbFile.getParentFile().mkdirs();
            InputStream in = mContext.getAssets().open(DB_NAME);
            OutputStream out = new FileOutputStream(dbFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            DLog.e(TAG, "init#copy " + DB_NAME, e);
        }
    }
}
