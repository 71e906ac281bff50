/*
 * Serializable record for one master, with every attribute held as a string and read or written
 * through plain getters and setters. Most fields start as an empty string or "0", so a new object
 * returns non-null values. registerMobile has no initial value and starts as null. Counts, price
 * and money amounts are strings too, so callers must parse them before doing arithmetic.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;

public class MasterInfo implements Serializable {

    /**
     * A fixed serial version lets stored instances be read back after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 634227719538169415L;
    // id
    private String id = "";
    // 互动id
    private String uid = "";
    // 头像
    private String logo = "";
    // 姓名
    private String name = "";
    // 成功数
    private String succNum = "";
    // 籍贯
    private String nplace = "";
    // 师傅工龄
    private String workYears = "";
    // 客单价
    private String price = "";
    // 状态
    private String buildStr = "";
    // 点赞数
    private String praise = "0";
    // 评论数
    private String commentCount = "";
    // 浏览数
    private String count = "";
    // 推荐指数
    private String synthe = "0";
    // 作品数
    private String schemaCount = "0";
    // 预约电话
    private String registerMobile;
    // 是否认证
    private String authentication = "0";
    // 金币数
    private String gold = "0";
    // 注册时间
    private String register = "";
    // 接单数
    private String orderNum = "";
    // 能力数
    private String ability = "";
    // 个人描述
    private String description = "";
    // 真工艺大师-0或空，不是,非空，是
    private String craftCheck = "0";
    // 保证金金额
    private String ensureMoney = "0";
    // 服务范围
    private String scopeArea = "";

    /**
     * Returns an empty string, not null, until it is set.
     */
    public String getId() {
        return id;
    }

    /**
     * Stores the value as given. Passing null replaces the empty default, so getId can then return
     * null.
     */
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A count held as text. It starts empty, so parsing it before it is set fails.
     */
    public String getSuccNum() {
        return succNum;
    }

    public void setSuccNum(String succNum) {
        this.succNum = succNum;
    }

    public String getNplace() {
        return nplace;
    }

    public void setNplace(String nplace) {
        this.nplace = nplace;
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

    public String getBuildStr() {
        return buildStr;
    }

    public void setBuildStr(String buildStr) {
        this.buildStr = buildStr;
    }

    /**
     * Starts as "0" rather than empty, so it parses as a number until it is set to something else.
     */
    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Starts as "0", like praise, schemaCount and gold.
     */
    public String getSynthe() {
        return synthe;
    }

    public void setSynthe(String synthe) {
        this.synthe = synthe;
    }

    public String getSchemaCount() {
        return schemaCount;
    }

    public void setSchemaCount(String schemaCount) {
        this.schemaCount = schemaCount;
    }

    /**
     * Returns null if it was never set, because this field has no initial value.
     */
    public String getRegisterMobile() {
        return registerMobile;
    }

    /**
     * No check is made on the number's format.
     */
    public void setRegisterMobile(String registerMobile) {
        this.registerMobile = registerMobile;
    }

    /**
     * Starts as "0". Other values come only from the setter.
     */
    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    /**
     * Starts as "0". Parse it before adding to it.
     */
    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getAbility() {
        return ability;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCraftCheck() {
        return craftCheck;
    }

    public void setCraftCheck(String craftCheck) {
        this.craftCheck = craftCheck;
    }

    /**
     * Starts as "0", and the amount is held as text.
     */
    public String getEnsureMoney() {
        return ensureMoney;
    }

    public void setEnsureMoney(String ensureMoney) {
        this.ensureMoney = ensureMoney;
    }

    /**
     * Starts as an empty string.
     */
    public String getScopeArea() {
        return scopeArea;
    }

    public void setScopeArea(String scopeArea) {
        this.scopeArea = scopeArea;
    }

}
