package com.fenremex.master.gui.city;

/**
 * 选择城市接口函数.
 *
 */
public interface OnSelect {

    /**
     * 选择城市接口函数.
     *
     */
    public void getSelectCity(String city);
}
