/*
 * Adds a data field to the code and message envelope, holding the logged-in user's sid, mobile,
 * name and head image. The inner class is Serializable, so the user can be stored or passed whole.
 */
package com.fenremex.master.model;

import java.io.Serializable;

/**
 * Login, register and change-user response; data is the logged-in user.
 */
public class LoginInfo extends BaseResultInfo {

    private static final long serialVersionUID = 1L;

    private LoginDetailInfo data;

    public LoginDetailInfo getData() {
        return data;
    }

    /**
     * Only sid and mobile have setters, so only these two can be changed after parsing. name and
     * headimg keep the values they were filled with.
     */
    public static class LoginDetailInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String sid;
        private String mobile;
        private String name;
        private String headimg;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getName() {
            return name;
        }

        public String getHeadimg() {
            return headimg;
        }
    }
}
