/*
 * Event object posted on EventBus; the city picker fills only cityName, while the location and
 * City fields are plain holders that other senders can set.
 */
package com.fenremex.master.ui.activitys.city;

import com.amap.api.location.AMapLocation;
import com.fenremex.master.model.entity.City;

public class LocationEvent {
    AMapLocation aMapLocation;
    City city;

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }

    public void setaMapLocation(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
    }

    String cityName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

}
