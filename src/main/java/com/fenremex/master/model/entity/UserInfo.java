/*
 * Login response that UserAccountManager keeps in memory and in the serialized cache. data holds
 * the session id and account fields. toString hands off to User.toString, so it prints the user
 * fields rather than code or msg.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;

public class UserInfo extends BaseResuInfo implements Serializable
{
    public User data;

    @Override
    public String toString ()
    {
        return data.toString();
    }

    /**
     * Not static, so serializing a User also writes its enclosing UserInfo.
     */
    public class User implements Serializable
    {
        public String sid;
        public String uid;
        public String name;
        public String team;
        public String mobile;//用户账号
        public String pwd;
        public String memberid;
        public String userType;
        public String headImg;
        public String loginType;
        public String device;
        public String deviceId;
        public String city;
        public String verifyCode;// 手机验证码
        public String myInvicode;

        @Override
        public String toString ()
        {
            // myInvicode is left out of this output.
            return "User{" +
                "sid='" + sid + '\'' +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", team='" + team + '\'' +
                ", mobile='" + mobile + '\'' +
                ", pwd='" + pwd + '\'' +
                ", memberid='" + memberid + '\'' +
                ", userType='" + userType + '\'' +
                ", headImg='" + headImg + '\'' +
                ", loginType='" + loginType + '\'' +
                ", device='" + device + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", city='" + city + '\'' +
                ", verifyCode='" + verifyCode + '\'' +
                '}';
        }
    }

    @Override
    public Object getData ()
    {
        return data;
    }
}
