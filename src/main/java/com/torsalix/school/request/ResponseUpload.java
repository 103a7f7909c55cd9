package com.torsalix.school.request;

/**
 * Reply of the upload servlet; url holds the stored files' addresses, comma separated.
 */
public class ResponseUpload {
    /**
     * A single address has no comma. The field is null until set.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
