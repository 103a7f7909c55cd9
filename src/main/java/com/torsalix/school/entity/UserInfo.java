/*
 * Carries a user's id, login name, password, display name and school id as strings.
 */
package com.torsalix.school.entity;

public class UserInfo {
    private String id;
    private String username;
    private String password;
    private String name;
    private String schoolid;
    /**
     * An int, so 0 until setHeadteacher is called.
     */
    private int headteacher;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public int getHeadteacher() {
        return headteacher;
    }

    public void setHeadteacher(int headteacher) {
        this.headteacher = headteacher;
    }
}
