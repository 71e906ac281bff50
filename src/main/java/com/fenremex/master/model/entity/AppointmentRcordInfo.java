/*
 * Response with two lists of appointment records, a recommended list and a latest list. Each entry
 * carries the counterpart's logo, name, phone, gold and meeting time as strings.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 *  过生意 预约详情
 */
public class AppointmentRcordInfo extends BaseResuInfo
{
    public List<AppointmentRcord> tjlist;// 推荐
    public List<AppointmentRcord> zxlist;// 最新

    public static class AppointmentRcord implements Serializable
    {
        public String id;
        public String authentication;
        public String createTimeStr;
        public String dptimes;// 第一次约谈时间
        /**
         * Held as a string, so compare it with "0" or "1", not with numbers.
         */
        public String dptype;// 0表示第一种约谈时间，1表示第二种约谈时间
        public String gold;
        public String memberId;
        public String sfLogo;
        public String sfName;
        public String sfPhone;
        public String uid;
    }
}
