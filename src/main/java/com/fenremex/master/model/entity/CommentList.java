/*
 * Holds one reply carrying an overall score, three star ratings, the list of stages and the list
 * of comments. The overall score synthe is an int defaulting to 0, while the three star ratings
 * are text defaulting to "0", so each reads as zero when unset. nodeList and commentList stay null
 * until set.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A captain's scores, comment stages and comments (/shifu/comment).
 */
public class CommentList extends BaseResuInfo {

    /**
     * Unlike the star ratings, synthe is a number, so it needs no parsing.
     */
    private int synthe;
    private String linkStar = "0";
    private String serveStar = "0";
    private String timeStar = "0";
    private List<Node> nodeList;
    private List<Comment> commentList;

    public int getSynthe() {
        return synthe;
    }

    public void setSynthe(int synthe) {
        this.synthe = synthe;
    }

    public String getLinkStar() {
        return linkStar;
    }

    public void setLinkStar(String linkStar) {
        this.linkStar = linkStar;
    }

    public String getServeStar() {
        return serveStar;
    }

    public void setServeStar(String serveStar) {
        this.serveStar = serveStar;
    }

    public String getTimeStar() {
        return timeStar;
    }

    public void setTimeStar(String timeStar) {
        this.timeStar = timeStar;
    }

    public List<Node> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<Node> nodeList) {
        this.nodeList = nodeList;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    /**
     * A stage of the work that comments are filed under.
     */
    public static class Node implements Serializable {

        /**
         * In this model a stage is known by its id alone.
         */
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
