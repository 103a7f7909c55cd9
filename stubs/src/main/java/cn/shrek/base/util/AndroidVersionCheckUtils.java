/*
 * Stand-in for the cn.shrek.base AndroidVersionCheckUtils: platform version checks.
 */
package cn.shrek.base.util;

import android.os.Build;

public class AndroidVersionCheckUtils {
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
