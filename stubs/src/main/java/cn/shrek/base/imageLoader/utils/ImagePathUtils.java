/*
 * Stand-in for the cn.shrek.base ImagePathUtils: turns a path into an image loader uri
 * (type 1 = local file -> "file://" + path; anything else is used as it is).
 */
package cn.shrek.base.imageLoader.utils;

public class ImagePathUtils {
    public static String getImagePath(int type, String path) {
        if (type == 1) {
            return "file://" + path;
        }
        return path;
    }
}
