/*
 * Holds one member of a team. The name, province, wordDate, age and userImage fields are text with
 * setters. node, nodeIcon, isShowNode and memberCount are filled on the client, per the class
 * comment. Until they are set, node is null, the two ints are 0 and isShowNode is false.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;

/**
 * A member of a captain's team. node, nodeIcon, isShowNode and memberCount are set on the client.
 */
public class Member implements Serializable {

    private String name;
    private String province;
    private String wordDate;
    private String age;
    private String userImage;
    private String node;
    /**
     * nodeIcon and memberCount are ints, so they read 0 rather than null until set.
     */
    private int nodeIcon;
    private int memberCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getWordDate() {
        return wordDate;
    }

    public void setWordDate(String wordDate) {
        this.wordDate = wordDate;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public int getNodeIcon() {
        return nodeIcon;
    }

    public void setNodeIcon(int nodeIcon) {
        this.nodeIcon = nodeIcon;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * Declared after the methods, which Java allows. It defaults to false until setIsShowNode is
     * called.
     */
    private boolean isShowNode;

    public boolean isShowNode() {
        return isShowNode;
    }

    public void setIsShowNode(boolean isShowNode) {
        this.isShowNode = isShowNode;
    }
}
