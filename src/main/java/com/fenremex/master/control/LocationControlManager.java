/*
 * Keeps the last known location for the app, restoring it from the file cache on init and saving
 * each new fix back under the key "AMapLocation". requestLocation asks the AMap location proxy for
 * data through a fresh MyLocationListener. A successful non-GPS fix is stored and reported at
 * once, while a GPS fix first goes through an asynchronous reverse-geocode to fill in its city.
 * Failures report null to the caller's OnResult. init must run first, since it sets the cache
 * manager and location proxy.
 */
package com.fenremex.master.control;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.fenremex.base.control.CacheDataManager;
import com.fenremex.base.util.DLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LocationControlManager {

    private final String TAG = getClass().getSimpleName();

    private static LocationControlManager mControl;

    /**
     * Public and writable directly; after init its aMapLocation may still be null when no fix has
     * been cached.
     */
    public MyAMapLocation lastLocation;
    private Context mContext;
    private CacheDataManager mCacheDataManager;

    /**
     * Null is ignored. A non-null wrapper replaces the in-memory value and is written to the cache
     * under the key init reads back.
     */
    public void setLastAMapLocation(MyAMapLocation mLocation) {
        if (mLocation != null) {
            this.lastLocation = mLocation;
            mCacheDataManager.saveDataFile("AMapLocation", mLocation);
        }
    }

    public MyAMapLocation getLastLocation() {
        return lastLocation;
    }

    public static LocationControlManager getInstance() {
        if (mControl == null) {
            mControl = new LocationControlManager();
        }
        return mControl;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mCacheDataManager = CacheDataManager.getInstance();
        lastLocation = (MyAMapLocation) mCacheDataManager.getDataFile("AMapLocation");
        // After init, lastLocation is never null; an empty wrapper is used when nothing is
        // cached.
        if (lastLocation == null) {
            lastLocation = new MyAMapLocation();
        }
        mLocationManagerProxy = LocationManagerProxy.getInstance(context);
    }

    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Each call registers a new listener carrying this onResult; GPS is enabled on the proxy after
     * the request.
     */
    public void requestLocation(final OnResult onResult) {
        mLocationManagerProxy.requestLocationData(
                "lbs", -1, 1000, new MyLocationListener(onResult));
        mLocationManagerProxy.setGpsEnable(true);
    }

    public static class MyAMapLocation implements Serializable {
        /**
         * Fixed so cached files stay readable; changing it makes Java deserialization reject
         * earlier files.
         */
        private static final long serialVersionUID = 7685122178513575869L;
        // AMapLocation is not Serializable: the fields that are read back are written in its place.
        public transient AMapLocation aMapLocation;

        /**
         * Writes a six-element array (provider, latitude, longitude, province, city, district) or
         * null; readObject must read the same indices.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeObject(aMapLocation == null ? null : new Object[]{aMapLocation.getProvider(), aMapLocation.getLatitude(),
                    aMapLocation.getLongitude(), aMapLocation.getProvince(), aMapLocation.getCity(), aMapLocation.getDistrict()});
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            Object[] fields = (Object[]) in.readObject();
            // A wrapper saved with no location restores with aMapLocation still null; otherwise a
            // new AMapLocation is rebuilt from the provider and five saved fields only.
            if (fields != null) {
                aMapLocation = new AMapLocation((String) fields[0]);
                aMapLocation.setLatitude((Double) fields[1]);
                aMapLocation.setLongitude((Double) fields[2]);
                aMapLocation.setProvince((String) fields[3]);
                aMapLocation.setCity((String) fields[4]);
                aMapLocation.setDistrict((String) fields[5]);
            }
        }
    }


    public class MyLocationListener implements AMapLocationListener {

        private OnResult onResult;

        public MyLocationListener(OnResult onResult) {
            this.onResult = onResult;
        }

        /**
         * The plain Location callbacks are left empty; results arrive only through the
         * AMapLocation overload.
         */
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
        public void onLocationChanged(AMapLocation mapLocation) {
            // Error code 0 counts as success; a null fix or any other code reports null.
            if (mapLocation != null && mapLocation.getAMapException().getErrorCode() == 0) {
                //通过getProvider方法获取定位方式
                DLog.d(TAG, "已获取定位数据，定位方式为" + mapLocation.getProvider());
                // Only the gps provider goes through reverse geocoding for its city; other
                // providers are stored and reported as received.
                if (mapLocation.getProvider().equals("gps")) {
                    // 获取城市
                    LatLonPoint mLatLonPoint = new LatLonPoint(mapLocation.getLatitude(),
                            mapLocation.getLongitude());
                    RegeocodeQuery query = new RegeocodeQuery(mLatLonPoint, 200,
                            "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                    GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearchListener(mapLocation,onResult));
                    // onResult is not called here for GPS; GeocodeSearchListener calls it when the
                    // lookup finishes.
                    geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
                } else {
                    // The shared wrapper is changed and then saved, so lastLocation and the cache
                    // both hold this fix.
                    lastLocation.aMapLocation = mapLocation;
                    setLastAMapLocation(lastLocation);
                    onResult.getLocationResult(mapLocation);

                }
            } else {
                onResult.getLocationResult(null);
            }
        }
    }

    public class GeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener{

        private AMapLocation mapLocation;
        private OnResult onResult;

        public GeocodeSearchListener(AMapLocation mapLocation,OnResult onResult){
            this.mapLocation = mapLocation;
            this.onResult = onResult;
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
            // Only rCode 0 with an address and a formatted address counts as success; the city is
            // then copied onto the original fix before it is saved and reported.
            if (rCode == 0) {
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                        && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null){
                    DLog.d(TAG,"Gps定位经纬度获取城市"+regeocodeResult.getRegeocodeAddress().getCity());
                    mapLocation.setCity(regeocodeResult.getRegeocodeAddress().getCity());
                    lastLocation.aMapLocation = mapLocation;
                    setLastAMapLocation(lastLocation);
                    onResult.getLocationResult(mapLocation);
                }else{
                    onResult.getLocationResult(null);
                }
            } else {
                onResult.getLocationResult(null);
            }
        }
    }

    public interface OnResult {
        /**
         * Receives the located fix, or null on failure.
         */
        public void getLocationResult(AMapLocation location);
    }


}
