// Stand-in helper for the AMap stand-ins: the cities of the server seed, in place of AMap's address search.
package com.amap.api.services.core;

public final class CityTable {

    /** province, city, latitude, longitude */
    private static final Object[][] CITIES = {
            {"广东省", "深圳市", 22.5431, 114.0579},
            {"北京市", "北京市", 39.9042, 116.4074},
            {"上海市", "上海市", 31.2304, 121.4737},
            {"广东省", "广州市", 23.1291, 113.2644},
            {"浙江省", "杭州市", 30.2741, 120.1551},
            {"四川省", "成都市", 30.5728, 104.0668},
    };

    private CityTable() {
    }

    /** The {province, city} nearest to the point. */
    public static String[] nearest(double latitude, double longitude) {
        Object[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object[] c : CITIES) {
            double d = distance(latitude, longitude, (Double) c[2], (Double) c[3]);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return new String[]{(String) best[0], (String) best[1]};
    }

    /** Great-circle distance in radians. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
