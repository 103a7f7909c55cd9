/*
 * Callback that fills in the SwipeMenu it is handed.
 */
package com.torsalix.school.custom.swipelistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
