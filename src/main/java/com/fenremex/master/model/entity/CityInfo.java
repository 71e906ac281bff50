/*
 * Holds a reply with two City lists: the hot cities, and the full list in which each entry is a
 * letter group that carries its own cities in its list. Both lists stay null until set.
 */
package com.fenremex.master.model.entity;

import java.util.List;

/**
 * Hot cities and the cities grouped by initial (/user/cityList).
 */
public class CityInfo extends BaseResuInfo {

    private List<City> hotCityList;
    private List<City> cityList;

    public List<City> getHotCityList() {
        return hotCityList;
    }

    public void setHotCityList(List<City> hotCityList) {
        this.hotCityList = hotCityList;
    }

    public List<City> getCityList() {
        return cityList;
    }

    public void setCityList(List<City> cityList) {
        this.cityList = cityList;
    }
}
