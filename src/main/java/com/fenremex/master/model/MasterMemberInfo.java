/*
 * Holds one member of a team as six text fields, age and wordDate included. There are no setters,
 * so the values can only be filled by reflection and stay null until then.
 */
package com.fenremex.master.model;

/**
 * A member of a captain's team (schemalist of /main/shifu/shifudetail).
 */
public class MasterMemberInfo {

    private String name;
    private String department;
    private String age;
    private String province;
    private String wordDate;
    private String userImage;

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public String getAge() {
        return age;
    }

    public String getProvince() {
        return province;
    }

    public String getWordDate() {
        return wordDate;
    }

    public String getUserImage() {
        return userImage;
    }
}
