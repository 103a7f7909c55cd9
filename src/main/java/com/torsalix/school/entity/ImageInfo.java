/*
 * Holds an image's id and two picture references, each read and written as a plain string.
 */
package com.torsalix.school.entity;

public class ImageInfo {
    private String guid;
    private String pic;
    private String picsmall;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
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
