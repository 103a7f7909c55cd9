package com.torsalix.school.custom.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a row's swipe menu, filled by a {@link SwipeMenuCreator}.
 */
public class SwipeMenu {
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    /**
     * Returns the live list, not a copy; the row adds one button per item in this order.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
