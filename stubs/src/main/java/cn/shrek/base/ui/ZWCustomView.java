/*
 * Stand-in for the cn.shrek.base ZWCustomView interface: a non-activity object (e.g. a popup) whose
 * injected views are looked up under getRootView().
 */
package cn.shrek.base.ui;

import android.view.View;

public interface ZWCustomView {
    View getRootView();
}
