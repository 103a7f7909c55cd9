/*
 * Base list adapter that reports every row as swipe-enabled unless a subclass overrides this.
 */
package com.torsalix.school.custom.swipelistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
    public boolean getSwipEnableByPosition(int position) {
	return true;
    }
}
