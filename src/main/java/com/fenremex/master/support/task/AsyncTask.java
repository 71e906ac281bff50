package com.fenremex.master.support.task;

import com.litesuits.android.async.SafeTask;

/**
 * A {@link SafeTask} version of {@link android.os.AsyncTask}
 */
public abstract class AsyncTask<Params, Progress, Result> extends SafeTask<Params, Progress, Result> {}
