/*
 * One class serves both comments and replies. userName, createTime, comment, the three counters
 * and buildImgs describe a comment, while creatorName, creatorImg and content describe a reply.
 * Fields the reply does not carry stay at their defaults. Every field has a getter and a setter.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;

/**
 * A comment on a captain, or a reply to one (creatorName/creatorImg/content).
 */
public class Comment implements Serializable {

    /**
     * id, type and the other text fields have no default and stay null when unset, unlike the
     * three counters below.
     */
    private String id;
    private String type;
    private String userName;
    private String createTime;
    private String comment;
    /**
     * usefulCount, count and useful are kept as text but default to "0", so a number parse of an
     * unset counter gives 0 instead of failing on null.
     */
    private String usefulCount = "0";
    private String count = "0";
    private String useful = "0";
    /**
     * buildImgs is a single string, kept exactly as received.
     */
    private String buildImgs;
    private String commentId;
    private String creatorName;
    private String creatorImg;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUsefulCount() {
        return usefulCount;
    }

    public void setUsefulCount(String usefulCount) {
        this.usefulCount = usefulCount;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getUseful() {
        return useful;
    }

    public void setUseful(String useful) {
        this.useful = useful;
    }

    public String getBuildImgs() {
        return buildImgs;
    }

    public void setBuildImgs(String buildImgs) {
        this.buildImgs = buildImgs;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorImg() {
        return creatorImg;
    }

    public void setCreatorImg(String creatorImg) {
        this.creatorImg = creatorImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
