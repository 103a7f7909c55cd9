/*
 * Reads the screen's pixel width and density into public fields when the process starts, then
 * calls Contants.createMainDir, all in onCreate, which runs before any activity of the app is
 * created.
 */
package com.torsalix.school;

import android.app.Application;
import android.util.DisplayMetrics;

import com.torsalix.school.app.Contants;

public class MyApplication extends Application {
    /**
     * Screen width in pixels.
     */
    public int screenWidth;
    public float density;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        density = dm.density;
        // Runs after the metrics are stored, so the fields are filled whatever this call does.
        Contants.createMainDir();
    }
}
