/*
 * Process-wide holder of two ACache stores: one in the directory from
 * SystemUtility.getAppCachePath() and one in the application's files directory. The save, get and
 * remove methods pass straight through to the matching store, keyed by strings the caller chooses.
 */
package com.fenremex.master.manager;

import com.fenremex.master.BaseApplication;
import com.fenremex.master.support.utils.ACache;
import com.fenremex.master.support.utils.SystemUtility;

import java.io.File;
import java.io.Serializable;

/**
 * 管理应用可使用的缓存
 *
 */
public class CacheManager {

    public ACache mExternalACache;
    public ACache mInternalAcache;
    private static  CacheManager cacheManager;

    private CacheManager(){
        // Both stores are opened on the first getInstance() call, so BaseApplication's instance
        // must already exist by then.
        mExternalACache = ACache.get(new File(SystemUtility.getAppCachePath()));
        mInternalAcache = ACache.get(BaseApplication.getInstance().getFilesDir());
    }

    public static CacheManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (cacheManager == null) {
            synchronized (CacheManager.class) {
                if (cacheManager == null) {
                    cacheManager = new CacheManager();
                }
            }
        }
        return cacheManager;
    }

    public void saveStringExternal(String key,String value){
        mExternalACache.put(key,value);
    }

    public void saveStringInternal(String key,String value){
        mInternalAcache.put(key,value);
    }

    /**
     * 建议 key为class.getSimpleName()
     */
    public void saveSerializableInternal(String key, Serializable serializable){
        mInternalAcache.put(key, serializable);
    }

    public void saveSerializableExternal(String key, Serializable serializable){
        mExternalACache.put(key, serializable);
    }


    /**
     * Returns a plain Object, which callers cast to the type they stored under that key.
     */
    public Object getSerializableInternal(String key){
        return mInternalAcache.getAsObject(key);
    }

    public Object getSerializableEx(String key){
        return mExternalACache.getAsObject(key);
    }

    public void romoveSerializableInternal(String key){
        mInternalAcache.remove(key);
    }
}
