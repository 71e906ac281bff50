/*
 * Gives the app one shared pair of ACache stores: one in the directory
 * SystemUtility.getAppCachePath returns and one in the application's internal files directory.
 * Every method passes its key and value straight to one of the two, so which method is called
 * decides where the data lives.
 */
package com.fenremex.master.business.manager;

import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.support.utils.ACache;
import com.fenremex.master.support.utils.SystemUtility;

import java.io.File;
import java.io.Serializable;

@SuppressWarnings("all")
public class CacheManager {
    private static CacheManager cacheManager;
    /**
     * Both caches are opened when the singleton is first built, so BaseApplication.getInstance
     * must already return the application by then.
     */
    public ACache mExternalACache = ACache.get(new File(SystemUtility.getAppCachePath()));//外部缓存文件夹
    public ACache mInternalAcache = ACache.get(BaseApplication.getInstance().getFilesDir());//内部缓存文件夹

    private CacheManager() {
    }

    /**
     * The unlocked test skips the lock once the instance exists, and the second test inside the
     * lock stops two racing threads from building two instances.
     */
    public static CacheManager getInstance() {
        if (cacheManager == null) {
            synchronized (CacheManager.class) {
                if (cacheManager == null) {
                    cacheManager = new CacheManager();

                }
            }
        }
        return cacheManager;
    }

    public void saveStringExternal(String key, String value) {//导出字符串到外部文件夹
        mExternalACache.put(key, value);
    }

    public void saveStringInternal(String key, String value) {//导出字符串到内部文件夹
        mInternalAcache.put(key, value);
    }

    public void saveSerializableInternal(String key, Serializable serializable) {//导出Serializable到内部文件加
        mInternalAcache.put(key, serializable);
    }

    public void saveSerializableExternal(String key, Serializable serializable) {//导出Serializable到外部文件夹
        mExternalACache.put(key, serializable);
    }

    public Object getSerializableInternal(String key) {//读取内部文件夹中的Serializable 耗时操作 应该在子线程中使用
        return mInternalAcache.getAsObject(key);
    }

    public Object getSerializableEx(String key) {//读取外部文件夹中的Serializable 耗时操作 应该在子线程中使用
        return mExternalACache.getAsObject(key);
    }

    /**
     * Removes the key only from the internal cache; entries saved with the External methods stay.
     */
    public void romoveSerializableInternal(String key) {
        mInternalAcache.remove(key);
    }
}
