package com.torsalix.school.app;

import android.os.Environment;

import java.io.File;

public class Contants {
    /**
     * Root for all REST calls; paths are appended to it, so it ends with a slash. The system property
     * "school.server" sets it.
     */
    public static final String BASE_HTTP_URL = System.getProperty("school.server", "http://server.example:9208/display-rest/");

    /**
     * Root of the upload servlet, set by the system property "school.web"; ends with a slash.
     */
    public static final String BASE_WEB_URL = System.getProperty("school.web", "http://203.0.113.10:9208/display-web/");

    public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/inch/school/";

    /**
     * Creates the app folder under external storage if absent; a failed mkdirs is not reported.
     */
    public static void createMainDir() {
        File file = new File(BASE_DIR);
        if (!file.exists()) file.mkdirs();
    }

    /**
     * filePath is relative to BASE_DIR; returns the path even when creation failed.
     */
    public static String createDir(String filePath) {
        createMainDir();
        File file = new File(Contants.BASE_DIR + filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }
}
