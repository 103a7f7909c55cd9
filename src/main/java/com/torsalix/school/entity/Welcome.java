/*
 * Carries welcome text, an exam and a ticket number with begin and end times and a class id, all
 * as strings.
 */
package com.torsalix.school.entity;

public class Welcome {
    private String content;
    /**
     * exam and ticketno have getters but no setters, so the accessors can read these two fields
     * and never set them.
     */
    private String exam;
    private String ticketno;
    private String begintime;
    private String endtime;
    private String classid;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExam() {
        return exam;
    }

    public String getTicketno() {
        return ticketno;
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

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }
}
