package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A city, or in the city list a letter group (initial plus its cities).
 */
public class City implements Serializable {

    private String name;
    private String initial;
    private List<City> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public List<City> getList() {
        return list;
    }

    public void setList(List<City> list) {
        this.list = list;
    }
}
