/*
 * Describes one swipe-menu button as a width, a background drawable and an icon drawable. The icon
 * is loaded from a resource id through the stored Context as soon as it is set.
 */
package com.torsalix.school.custom.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its width, background and icon.
 */
public class SwipeMenuItem {
    private Context mContext;
    /**
     * Pixels; SwipeMenuListView uses it directly as the button's layout width and adds it to the
     * menu's total width.
     */
    private int width;
    private Drawable background;
    private Drawable icon;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Resolves the drawable at once, so the Context must be able to reach the app resources.
     */
    public void setIcon(int resId) {
        this.icon = mContext.getResources().getDrawable(resId);
    }
}
