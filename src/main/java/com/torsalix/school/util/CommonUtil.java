package com.torsalix.school.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.shrek.base.imageLoader.core.ImageLoader;

import com.torsalix.school.app.Contants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CommonUtil {
    /**
     * The channel is created once, on Android O and later, and then reused by every download
     * notification.
     */
    private static final String DOWNLOAD_CHANNEL_ID = "download";

    /**
     * Longest side of the copies made by decodeImage.
     */
    private static final int SMALL_IMAGE_SIZE = 200;
    /**
     * Longest side of the copies made by decodeBigImage.
     */
    private static final int BIG_IMAGE_SIZE = 1280;

    /**
     * A null context (e.g. the screen has gone) shows nothing.
     */
    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With no focused view the decor view's window token is used, so the keyboard is still
        // hidden.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * The versionCode of this app; 0 if the package can't be read.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Shows or updates the download notification id with progress (0..100).
     */
    public static void showNotification(Context context, NotificationManager manager, int progress, int id) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels outlive the process, so the channel is only created when it is missing. Low
            // importance keeps progress updates silent.
            if (manager.getNotificationChannel(DOWNLOAD_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL_ID, "下载",
                        NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(context, DOWNLOAD_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Ongoing keeps it from being swiped away while downloading; only-alert-once stops every
        // update with the same id from alerting again.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载")
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        // Builder.build() exists from API 16; getNotification() is the older name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            manager.notify(id, builder.build());
        } else {
            manager.notify(id, builder.getNotification());
        }
    }

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /**
     * The drawable with its bounds set to its intrinsic size, ready for setCompoundDrawables.
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // setCompoundDrawables draws with the bounds as set, so without them the icon would not
        // show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public static String getNowTime(String format) {
        // A new formatter each call, because SimpleDateFormat is not thread-safe. Uses the default
        // locale and time zone.
        return new SimpleDateFormat(format).format(new Date());
    }

    /**
     * Small JPEG copies (longest side at most 200 px) under BASE_DIR/small, in the order of paths.
     */
    public static List<String> decodeImage(List<String> paths) {
        return decode(paths, "small", SMALL_IMAGE_SIZE, 80);
    }

    /**
     * Large JPEG copies (longest side at most 1280 px) under BASE_DIR/big, in the order of paths.
     */
    public static List<String> decodeBigImage(List<String> paths) {
        return decode(paths, "big", BIG_IMAGE_SIZE, 90);
    }

    /**
     * Writes a JPEG copy of each image scaled down to maxSide (never up) under BASE_DIR/dirName
     * with a unique name. An image that can't be decoded or written is left out.
     */
    private static List<String> decode(List<String> paths, String dirName, int maxSide, int quality) {
        List<String> result = new ArrayList<String>();
        String dir = Contants.createDir(dirName);
        for (String path : paths) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size and allocates no pixels. An unreadable file
            // leaves outWidth and outHeight at -1, so the loop stops at once and the second decode
            // returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Sample down by powers of two while the result stays at least maxSide, to save memory.
            options.inSampleSize = 1;
            // Example for 4000x3000 and maxSide 1280: 4000/2 = 2000 >= 1280 gives 2; 4000/4 = 1000
            // < 1280 stops. The decode is then 2000x1500, and the exact scale below brings it to
            // 1280x960.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                continue;
            }
            // The scale is capped at 1, so smaller images keep their size. Math.max(1, ...) keeps
            // a very thin image at least 1 px wide.
            float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // Random names keep repeated calls from overwriting earlier copies.
            File file = new File(dir, UUID.randomUUID() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.close();
                // A path is added only after the file is written, so a failed write is left out of
                // the result.
                result.add(file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
