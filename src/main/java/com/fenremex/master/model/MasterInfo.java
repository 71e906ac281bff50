/*
 * Describes one captain record. Its text fields default to "", and praise defaults to "0", so an
 * unfilled instance returns non-null text from every getter. Counts such as succNum, orderNum and
 * total are kept as text, so code needing numbers must parse them, and an empty default fails a
 * number parse.
 */
package com.fenremex.master.model;

import java.io.Serializable;

/**
 * One decoration captain, as listed by /main/shifu/shifulist and detailed by /main/shifu/shifudetail.
 */
public class MasterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only id, uid, logo, register and registerMobile have setters. The other fields can only be
     * filled by reflection.
     */
    private String id = "";
    private String uid = "";
    private String logo = "";
    // display name
    private String register = "";
    private String registerMobile = "";
    private String succNum = "";
    private String workYears = "";
    private String price = "";
    private String orderNum = "";
    private String total = "";
    private String nplace = "";
    private String description = "";
    /**
     * Unlike the other text fields, praise defaults to "0", so a number parse of an unfilled value
     * gives 0.
     */
    private String praise = "0";
    // 0 = not certified
    private int authentication;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public String getRegisterMobile() {
        return registerMobile;
    }

    public void setRegisterMobile(String registerMobile) {
        this.registerMobile = registerMobile;
    }

    public String getSuccNum() {
        return succNum;
    }

    public String getWorkYears() {
        return workYears;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getTotal() {
        return total;
    }

    public String getNplace() {
        return nplace;
    }

    public String getDescription() {
        return description;
    }

    public String getPraise() {
        return praise;
    }

    /**
     * An unfilled record returns 0, which the field comment marks as not certified.
     */
    public int getAuthentication() {
        return authentication;
    }
}
