/*
 * Base for tasks whose BaseResuInfo results are cached by litesuits CachedTask under a column name
 * for a limited lifetime.
 */
package com.fenremex.master.support.task;

import android.content.Context;

import com.fenremex.master.model.entity.BaseResuInfo;
import com.litesuits.android.async.CachedTask;

import java.util.concurrent.TimeUnit;

public abstract class CacheAsyncTask<Params, Progress, Result extends BaseResuInfo> extends CachedTask<Params, Progress, Result> {

	public CacheAsyncTask(Context context, String column, long livePeriod, TimeUnit timeUnit) {
		super(context, column, livePeriod, timeUnit);
	}

	/** 缓存默认存活5分钟，可重新构造方法调整 */
	public CacheAsyncTask(Context context, String column) {
		// 5 * 60 = 300 seconds, which is five minutes.
		super(context, column, 5 * 60, TimeUnit.SECONDS);
	}

	/** 缓存存活时间以秒为单位 */
	public CacheAsyncTask(Context context, String column, int timeUnitNum) {
		// timeUnitNum counts seconds, so 60 keeps a cached result for one minute.
		super(context, column, timeUnitNum, TimeUnit.SECONDS);
	}

}
