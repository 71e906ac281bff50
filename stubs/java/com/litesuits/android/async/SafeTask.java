// Stand-in for LiteAsync's com.litesuits.android.async.SafeTask.
package com.litesuits.android.async;

import android.util.Log;

/**
 * An AsyncTask whose steps may throw: an exception from doInBackgroundSafely is handed to
 * onPostExecuteSafely, and one from the other steps is logged.
 */
public abstract class SafeTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = "SafeTask";
    private volatile Exception cause;

    protected abstract Result doInBackgroundSafely(Params... params) throws Exception;

    protected void onPreExecuteSafely() throws Exception {
    }

    protected void onPostExecuteSafely(Result result, Exception e) throws Exception {
    }

    @Override
    protected final void onPreExecute() {
        try {
            onPreExecuteSafely();
        } catch (Exception e) {
            Log.e(TAG, "onPreExecuteSafely", e);
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doInBackgroundSafely(params);
        } catch (Exception e) {
            cause = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        try {
            onPostExecuteSafely(result, cause);
        } catch (Exception e) {
            Log.e(TAG, "onPostExecuteSafely", e);
        }
    }
}
