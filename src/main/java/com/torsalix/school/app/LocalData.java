/*
 * Keeps a username and password in the private SharedPreferences file "school". The constructor
 * loads both values into fields, the setters change only those fields, and nothing reaches storage
 * until saveData writes both back together.
 */
package com.torsalix.school.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login kept in the SharedPreferences "school"; read when created, written by saveData.
 */
public class LocalData {
    private static final String PREFS_NAME = "school";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    SharedPreferences preferences;

    String username;
    String password;

    public LocalData(Context ctx) {
        preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Keys that were never saved read as "", so a first run gives empty strings, not null.
        username = preferences.getString(KEY_USERNAME, "");
        password = preferences.getString(KEY_PASSWORD, "");
    }

    /**
     * Writes both keys in one edit; commit blocks until the values are on disk, unlike apply.
     */
    public void saveData() {
        preferences.edit()
                .putString(KEY_USERNAME, username)
                .putString(KEY_PASSWORD, password)
                .commit();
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
}
