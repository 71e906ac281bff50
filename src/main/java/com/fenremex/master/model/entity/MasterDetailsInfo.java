/*
 * Holds a captain's details flat at the top level of the reply, rather than under a data field.
 * All values are text. Most default to "" or "0", so their getters return non-null text even when
 * the reply leaves them out. shareUrl and commentList have no default and are null until filled.
 * Every field except shareUrl has a getter and a setter.
 */
package com.fenremex.master.model.entity;

import java.util.List;

/**
 * A captain's details (/shifu/shifudetail): the fields of MasterInfo, the latest comments and the
 * share link, at the top level of the reply.
 */
public class MasterDetailsInfo extends BaseResuInfo {

    /**
     * Public and without accessors, so it is read and written directly. It is null until filled.
     */
    public String shareUrl;

    /**
     * logo, name, description, scopeArea and register default to "", so they can be shown without
     * a null check.
     */
    private String logo = "";
    private String name = "";
    private String description = "";
    private String scopeArea = "";
    /**
     * schemaCount, synthe, praise, authentication, gold, ensureMoney and craftCheck are text that
     * defaults to "0", so a number parse of an unset value gives 0. authentication is text here,
     * whereas MasterInfo keeps it as an int, so code that moves it between the two must convert
     * it.
     */
    private String schemaCount = "0";
    private String synthe = "0";
    private String register = "";
    private String nplace = "";
    /**
     * succNum, workYears, price and count default to "" rather than "0". Integer.parseInt("")
     * throws NumberFormatException, so test for empty text before parsing them.
     */
    private String succNum = "";
    private String workYears = "";
    private String price = "";
    private String count = "";
    private String buildStr = "";
    private String praise = "0";
    private String authentication = "0";
    private String gold = "0";
    private String ensureMoney = "0";
    private String craftCheck = "0";
    /**
     * No default list, so code that reads this must handle null.
     */
    private List<Comment> commentList;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getScopeArea() {
        return scopeArea;
    }

    public void setScopeArea(String scopeArea) {
        this.scopeArea = scopeArea;
    }

    public String getSchemaCount() {
        return schemaCount;
    }

    public void setSchemaCount(String schemaCount) {
        this.schemaCount = schemaCount;
    }

    public String getSynthe() {
        return synthe;
    }

    public void setSynthe(String synthe) {
        this.synthe = synthe;
    }

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public String getNplace() {
        return nplace;
    }

    public void setNplace(String nplace) {
        this.nplace = nplace;
    }

    public String getSuccNum() {
        return succNum;
    }

    public void setSuccNum(String succNum) {
        this.succNum = succNum;
    }

    public String getWorkYears() {
        return workYears;
    }

    public void setWorkYears(String workYears) {
        this.workYears = workYears;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getBuildStr() {
        return buildStr;
    }

    public void setBuildStr(String buildStr) {
        this.buildStr = buildStr;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getEnsureMoney() {
        return ensureMoney;
    }

    public void setEnsureMoney(String ensureMoney) {
        this.ensureMoney = ensureMoney;
    }

    public String getCraftCheck() {
        return craftCheck;
    }

    public void setCraftCheck(String craftCheck) {
        this.craftCheck = craftCheck;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }
}
