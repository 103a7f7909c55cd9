/*
 * Carries a notice for a class with its text, begin and end times as text and two picture
 * references. Unlike ClassInfo and ClassMessage it does not implement Serializable, so it cannot
 * go into an Intent extra as a Serializable.
 */
package com.torsalix.school.entity;

public class HomeNotice {
    private String classid;
    private String notice;
    private String begintime;
    private String endtime;
    private String pic;
    private String picsmall;

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPicsmall() {
        return picsmall;
    }

    public void setPicsmall(String picsmall) {
        this.picsmall = picsmall;
    }
}
