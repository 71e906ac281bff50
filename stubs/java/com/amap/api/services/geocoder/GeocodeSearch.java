// Stand-in for AMap search's com.amap.api.services.geocoder.GeocodeSearch: finds the nearest city of CityTable, offline.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.CityTable;
import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main looper, with rCode 0. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        // AMap's GeocodeSearch asks its web service for the address; here the address is the
        // nearest of CityTable's few cities, whatever the query's radius.
        String[] place = CityTable.nearest(p.getLatitude(), p.getLongitude());
        String format = place[0].equals(place[1]) ? place[1] : place[0] + place[1];
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(format, place[1]));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 0);
                }
            }
        });
    }
}
