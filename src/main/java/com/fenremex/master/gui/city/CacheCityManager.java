/*
 * Holds the last chosen city for the process. getInstance lazily creates one instance, which reads
 * the "city" value from CacheDataManager once and keeps it in memory.
 */
package com.fenremex.master.gui.city;

import com.fenremex.base.control.CacheDataManager;
import com.fenremex.master.locaEvent.LocalEventBusManager;

/**
 * 城市缓存管理
 */

public class CacheCityManager {

    private static CacheCityManager mCacheCityManager;

    private CacheDataManager mCacheDataManager;

    private String lastCity;

    public CacheCityManager(){

        mCacheDataManager = CacheDataManager.getInstance();

        lastCity = mCacheDataManager.getData("city");
    }

    public static CacheCityManager getInstance(){

        if (mCacheCityManager == null){

            mCacheCityManager = new CacheCityManager();
        }

        return mCacheCityManager;
    }

    public String getLastCity() {
        return lastCity;
    }

    public void setLastCity(String city) {

        // Null, empty and the literal text "null" are ignored. Any other value updates memory and
        // storage and is posted on the city event bus, so listeners hear only accepted changes.
        if (city != null && !city.equals("") && !city.equals("null")){

            this.lastCity = city;

            mCacheDataManager.saveData("city", city);

            LocalEventBusManager.getInstance().getmCityEventBus().post(city);
        }
    }
}
