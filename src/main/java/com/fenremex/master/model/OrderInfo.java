/*
 * Holds a booking. uid, the captain's name, phone and logo, and memberId have setters, so the
 * client can build an order to send. createTimeStr and classify have only getters, so they can
 * only be filled by reflection. All text fields are null until set.
 */
package com.fenremex.master.model;

import java.io.Serializable;

/**
 * A booking with a captain: sent to /main/order/v/addOrder and listed by /main/order/v/selOrderAll.
 */
public class OrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String sfName;
    private String sfPhone;
    private String sfLogo;
    private String memberId;
    private String createTimeStr;
    // 1 = the user asked this captain to decorate
    private int classify;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSfName() {
        return sfName;
    }

    public void setSfName(String sfName) {
        this.sfName = sfName;
    }

    public String getSfPhone() {
        return sfPhone;
    }

    public void setSfPhone(String sfPhone) {
        this.sfPhone = sfPhone;
    }

    public String getSfLogo() {
        return sfLogo;
    }

    public void setSfLogo(String sfLogo) {
        this.sfLogo = sfLogo;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    /**
     * An unfilled order returns 0, so it never matches the value 1 noted on the field.
     */
    public int getClassify() {
        return classify;
    }
}
