/*
 * Carries one class message: its id, type text, notice text, the add time as text, the adding
 * user's id and name, and a picture reference. Serializable, as ClassInfo keeps a list of these
 * and is itself Serializable.
 */
package com.torsalix.school.entity;

import java.io.Serializable;

public class ClassMessage implements Serializable {
    /**
     * Fixed so serialized messages stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    private String guid;
    private String type;
    private String notice;
    /**
     * Kept as the text received; nothing here parses it into a date.
     */
    private String addtime;
    private String adduser;
    private String addusername;
    private String picsmall;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAdduser() {
        return adduser;
    }

    public void setAdduser(String adduser) {
        this.adduser = adduser;
    }

    public String getAddusername() {
        return addusername;
    }

    public void setAddusername(String addusername) {
        this.addusername = addusername;
    }

    public String getPicsmall() {
        return picsmall;
    }

    public void setPicsmall(String picsmall) {
        this.picsmall = picsmall;
    }
}
