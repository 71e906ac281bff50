/*
 * Obtains a device location through the location SDK, keeps the latest fix in memory and in the
 * internal cache, and answers queries for its city, province, district and coordinates. init must
 * run first, because it restores the cached MyLocation and fetches the CacheManager and SDK proxy
 * that the other methods use. requestLocation registers a MyLocationListener. Non-GPS fixes are
 * stored at once, while GPS fixes first pass through GeocodeSearchListener to get a city by
 * reverse geocoding. Both paths end in cacheCity and then hand the location, or null on any
 * failure, to the caller's OnResult.
 */
package com.fenremex.master.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.fenremex.master.support.utils.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LocationControlManager {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private CacheManager mCacheManager;
    private LocationManagerProxy mLocationManagerProxy;

    public MyLocation lastLocation;

    private static final String KEY_CITY = "city";
    private static final String KEY_LOCATION = "location";
    /**
     * Single shared instance, created by getInstance on its first call.
     */
    private static LocationControlManager mControl;

    public static LocationControlManager getInstance() {
        if (mControl == null) {
            mControl = new LocationControlManager();
        }

        return mControl;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mCacheManager = CacheManager.getInstance();
        // Restores the location saved by setLastAMapLocation; MyLocation.readObject rebuilds its
        // AMapLocation from the stored fields.
        lastLocation = (MyLocation) mCacheManager.getSerializableInternal(KEY_LOCATION);

        if (lastLocation != null && lastLocation.myLocation != null) {
            Log.d(TAG, "init城市" + lastLocation.myLocation.getCity());
        } else {
            Log.d(TAG, "init城市" + null);
        }
        // A missing cache entry is replaced by an empty MyLocation, so the listeners can assign
        // myLocation directly while the getters still return null until a fix arrives.
        if (lastLocation == null) {
            lastLocation = new MyLocation();
        }

        mLocationManagerProxy = LocationManagerProxy.getInstance(context);
    }

    /**
     * Reads the separately cached city string rather than the stored location, so it can differ
     * from getLastLocationCity. A trailing 市 is dropped only when the name is longer than two
     * characters: "北京市" becomes "北京", but a two-character name ending in 市 stays whole.
     */
    public String getLastCity() {

        String city = mCacheManager.mInternalAcache.getAsString(KEY_CITY);
        if (city != null && city.length() > 2 && city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }
        return city;
    }

    /**
     * Applies the same trimming as getLastCity to the city of the in-memory location, and returns
     * null when no fix is stored.
     */
    public String getLastLocationCity() {
        String city = null;
        if (lastLocation != null && lastLocation.myLocation != null) {
            city = lastLocation.myLocation.getCity();
            if (city != null && city.length() > 2 && city.endsWith("市")) {
                city = city.substring(0, city.length() - 1);
            }
        }
        return city;
    }

    public MyLocation getLastLocation() {
        return lastLocation;
    }

    public String getLastProvince() {
        return (lastLocation == null || lastLocation.myLocation == null) ? null : lastLocation.myLocation.getProvince();
    }

    public String getLastArea() {
        return (lastLocation == null || lastLocation.myLocation == null) ? null : lastLocation.myLocation.getDistrict();
    }

    /**
     * Coordinates come back as decimal strings from String.valueOf, or null when no fix is stored.
     */
    public String getLastLongitude() {
        return (lastLocation == null || lastLocation.myLocation == null) ? null : String.valueOf(lastLocation.myLocation.getLongitude());
    }

    public String getLastLatitude() {
        return (lastLocation == null || lastLocation.myLocation == null) ? null : String.valueOf(lastLocation.myLocation.getLatitude());
    }

    /**
     * A null argument is ignored, which keeps the previous location both in memory and in the
     * cache.
     */
    public void setLastAMapLocation(MyLocation location) {
        if (location != null) {
            lastLocation = location;
            mCacheManager.saveSerializableInternal(KEY_LOCATION, location);
        }
    }

    public void setLastCity(String city) {
        mCacheManager.saveStringInternal(KEY_CITY, city);
    }

    /**
     * Persists the whole location on every call, but writes the city key only while it is empty.
     * The first city found therefore stays in getLastCity until setLastCity replaces it.
     */
    private void cacheCity(MyLocation location) {
        setLastAMapLocation(location);
        if (TextUtils.isEmpty(getLastCity())) {
            setLastCity(location.myLocation.getCity());
        }
    }

    /**
     * Each call registers a new MyLocationListener bound to this onResult, and results arrive
     * through its onLocationChanged(AMapLocation).
     */
    public void requestLocation(OnResult onResult) {
        // 获取位置信息
        mLocationManagerProxy.requestLocationData("lbs", -1L,
                2000.0F, new MyLocationListener(onResult));
        mLocationManagerProxy.setGpsEnable(true);
    }

    public static class MyLocation implements Serializable {
        private static final long serialVersionUID = 7685122178513575869L;
        // AMapLocation is not Serializable: the fields that are read back are written in its place.
        public transient AMapLocation myLocation;

        /**
         * Writes either null or a six-element array in a fixed order: provider, latitude,
         * longitude, province, city, district. readObject reads by these positions, so the two
         * methods must change together.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeObject(myLocation == null ? null : new Object[]{myLocation.getProvider(), myLocation.getLatitude(),
                    myLocation.getLongitude(), myLocation.getProvince(), myLocation.getCity(), myLocation.getDistrict()});
        }

        /**
         * A null array leaves myLocation null. Otherwise a fresh AMapLocation is built from the
         * provider and filled from the other five positions, with latitude and longitude read back
         * as the boxed Double values that writeObject stored.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            Object[] fields = (Object[]) in.readObject();
            if (fields != null) {
                myLocation = new AMapLocation((String) fields[0]);
                myLocation.setLatitude((Double) fields[1]);
                myLocation.setLongitude((Double) fields[2]);
                myLocation.setProvince((String) fields[3]);
                myLocation.setCity((String) fields[4]);
                myLocation.setDistrict((String) fields[5]);
            }
        }
    }

    /**
     * Receives the resolved location, or null when locating or reverse geocoding fails.
     */
    public interface OnResult {
        public void getLocationResult(AMapLocation location);
    }

    /**
     * Declared as an inner class so it can write the outer lastLocation and call cacheCity. The
     * Location-typed callbacks are empty, and only the AMapLocation overload acts.
     */
    public class MyLocationListener implements AMapLocationListener {

        private OnResult onResult;

        public MyLocationListener(OnResult onResult) {
            this.onResult = onResult;
        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            Log.d(TAG, "onLocationChanged");
            // An error code of 0 counts as success; a null location or any other code reports null
            // to the caller.
            if (location != null && location.getAMapException().getErrorCode() == 0) {
                Log.d(TAG, "已获取定位数据，定位方式为" + location.getProvider());
                // GPS fixes start an asynchronous reverse-geocode query, and the caller is
                // answered later from GeocodeSearchListener rather than here.
                if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F, GeocodeSearch.AMAP);
                    GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearchListener(location,
                            onResult));
                    geocoderSearch.getFromLocationAsyn(query);
                } else {
                    // Fixes from other providers are stored, cached and returned within this same
                    // callback.
                    lastLocation.myLocation = location;
                    cacheCity(lastLocation);
                    if (onResult != null) {
                        onResult.getLocationResult(location);
                    }
                }
            } else {
                if (onResult != null) {
                    onResult.getLocationResult(null);
                }
            }
        }
    }

    /**
     * Carries the original GPS location and the caller's callback across the asynchronous
     * reverse-geocode request.
     */
    public class GeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener {
        private AMapLocation mapLocation;
        private OnResult onResult;

        public GeocodeSearchListener(AMapLocation mapLocation, OnResult onResult) {
            this.mapLocation = mapLocation;
            this.onResult = onResult;
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

        }

        /**
         * 逆地理编码回调
         */
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Success requires rCode 0 and a non-null formatted address. In that case the result's
            // city overwrites the one on the GPS location before it is stored, cached and
            // delivered. Every other outcome delivers null and leaves lastLocation unchanged.
            if (rCode == 0) {
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    Log
                            .d(TAG, "Gps定位经纬度获取城市" + result.getRegeocodeAddress().getCity());
                    mapLocation.setCity(result.getRegeocodeAddress().getCity());
                    lastLocation.myLocation = mapLocation;
                    cacheCity(lastLocation);
                    if (onResult != null) {
                        onResult.getLocationResult(mapLocation);
                    }
                } else {
                    if (onResult != null) {
                        onResult.getLocationResult(null);
                    }
                }
            } else {
                if (onResult != null) {
                    onResult.getLocationResult(null);
                }
            }
        }
    }
}
