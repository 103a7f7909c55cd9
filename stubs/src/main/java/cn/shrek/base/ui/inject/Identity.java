/*
 * Stand-in for the cn.shrek.base Identity interface: an injectable object with an id and a recycle hook.
 */
package cn.shrek.base.ui.inject;

public interface Identity {
    int getIdentityID();

    void recycle();
}
