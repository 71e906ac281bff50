/*
 * Holds a reply whose data is a list of MemberList groups, each a department name, an icon as
 * text, and that department's Member list. The override narrows getData's return type. The data
 * list and each group's list stay null until set.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A captain's team, grouped by department (/shifu/shifuschema).
 */
public class MemberInfo extends BaseResuInfo {

    private List<MemberList> data;

    @Override
    public List<MemberList> getData() {
        return data;
    }

    public void setData(List<MemberList> data) {
        this.data = data;
    }

    /**
     * Here icon is text, while Member.nodeIcon is an int, so the two cannot be copied into each
     * other without converting.
     */
    public static class MemberList implements Serializable {

        private String dept;
        private String icon;
        private List<Member> list;

        public String getDept() {
            return dept;
        }

        public void setDept(String dept) {
            this.dept = dept;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public List<Member> getList() {
            return list;
        }

        public void setList(List<Member> list) {
            this.list = list;
        }
    }
}
