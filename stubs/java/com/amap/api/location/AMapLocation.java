// Stand-in for AMap location's com.amap.api.location.AMapLocation (old 1.x API).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

import java.io.Serializable;

/**
 * A location with its address. Serializable: it is written as a SerialForm of its fields.
 */
public class AMapLocation extends Location implements Serializable {

    private static final long serialVersionUID = 1L;

    private String country;
    private String province;
    private String city;
    private AMapLocException exception = new AMapLocException();

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public void setAMapException(AMapLocException exception) {
        this.exception = exception;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private Object writeReplace() {
        return new SerialForm(this);
    }

    private static class SerialForm implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String provider;
        private final double latitude;
        private final double longitude;
        private final long time;
        private final String country;
        private final String province;
        private final String city;

        SerialForm(AMapLocation l) {
            provider = l.getProvider();
            latitude = l.getLatitude();
            longitude = l.getLongitude();
            time = l.getTime();
            country = l.country;
            province = l.province;
            city = l.city;
        }

        private Object readResolve() {
            AMapLocation l = new AMapLocation(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setTime(time);
            l.country = country;
            l.province = province;
            l.city = city;
            return l;
        }
    }
}
