/*
 * Carries an album's fields as plain values set and read through accessors without checks. The
 * begin and end times stay as text and are never parsed.
 */
package com.torsalix.school.entity;

public class Album {
    private String guid;
    private String title;
    private String begintime;
    private String endtime;
    /**
     * An int, so 0 until set.
     */
    private int cnt;
    private String pic;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
