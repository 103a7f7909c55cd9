/*
 * Starts the system package installer for an apk file on disk.
 */
package com.torsalix.school.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class PackageUtils {

    /**
     * Hands the apk at path to the system installer.
     */
    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed when context is not an Activity, since starting one from outside an activity
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
