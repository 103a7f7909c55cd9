/*
 * Holds a class's id, grade name and class name with the messages of that class, and is
 * Serializable so it can be passed whole between components.
 */
package com.torsalix.school.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassInfo implements Serializable {
    /**
     * A fixed value lets stored or passed instances still deserialize after the class is
     * recompiled.
     */
    private static final long serialVersionUID = 1L;

    private String classid;
    private String gradename;
    private String classname;
    /**
     * Empty, not null, when the server sends no messages for the class.
     */
    private List<ClassMessage> list = new ArrayList<ClassMessage>();

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getGradename() {
        return gradename;
    }

    public void setGradename(String gradename) {
        this.gradename = gradename;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public List<ClassMessage> getList() {
        return list;
    }

    public void setList(List<ClassMessage> list) {
        // Stores the list as given, so passing null replaces the empty default with null.
        this.list = list;
    }
}
