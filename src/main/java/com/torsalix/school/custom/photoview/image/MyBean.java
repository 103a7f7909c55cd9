/*
 * Plain holder with public fields: id, name, avator, time, content and an array of URLs.
 */
package com.torsalix.school.custom.photoview.image;

public class MyBean {
    public int id;
    public String name;
    public String avator;
    public String time;
    public String[] urls;
    public String content;
}
