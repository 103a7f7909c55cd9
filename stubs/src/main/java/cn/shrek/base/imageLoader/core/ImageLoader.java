/*
 * Stand-in for the cn.shrek.base ImageLoader: hands display requests on to Universal Image Loader,
 * initialising it on first use from the view's application context.
 */
package cn.shrek.base.imageLoader.core;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView view) {
        com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        synchronized (this) {
            if (!uil.isInited()) {
                Context appCtx = view.getContext().getApplicationContext();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build();
                uil.init(new ImageLoaderConfiguration.Builder(appCtx != null ? appCtx : view.getContext())
                        .defaultDisplayImageOptions(options).build());
            }
        }
        uil.displayImage(uri, view);
    }
}
