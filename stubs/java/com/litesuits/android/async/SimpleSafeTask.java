// Stand-in for LiteAsync's com.litesuits.android.async.SimpleSafeTask.
package com.litesuits.android.async;

/**
 * A SafeTask without parameters or progress.
 */
public abstract class SimpleSafeTask<T> extends SafeTask<Object, Object, T> {

    protected abstract T doInBackgroundSafely() throws Exception;

    @Override
    protected final T doInBackgroundSafely(Object... params) throws Exception {
        return doInBackgroundSafely();
    }
}
