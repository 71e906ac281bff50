// Stand-in for AMap location's com.amap.api.location.LocationManagerProxy (old 1.x API): reports Android's last known location, offline.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.CityTable;

/**
 * Answers a request with the newest last known location of LocationManager's network provider
 * (and gps provider once GPS is enabled), with the address of its nearest city. A network
 * location gets AMap's provider name "lbs". Without any location the result carries a
 * non-zero error code.
 */
public class LocationManagerProxy {

    private static LocationManagerProxy instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean gpsEnable;

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Reports once, on the main looper. */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(lastLocation());
            }
        });
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    private AMapLocation lastLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        String[] providers = gpsEnable
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        for (String p : providers) {
            Location l = null;
            try {
                l = lm.getLastKnownLocation(p);
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best == null) {
            AMapLocation none = new AMapLocation("lbs");
            none.setAMapException(new AMapLocException(1, "no location"));
            return none;
        }
        AMapLocation location = new AMapLocation(best);
        if (!LocationManager.GPS_PROVIDER.equals(best.getProvider())) {
            location.setProvider("lbs");
        }
        String[] place = CityTable.nearest(best.getLatitude(), best.getLongitude());
        location.setCountry("中国");
        location.setProvince(place[0]);
        location.setCity(place[1]);
        return location;
    }
}
