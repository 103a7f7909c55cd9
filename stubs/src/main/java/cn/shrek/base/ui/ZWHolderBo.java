/*
 * Stand-in for the cn.shrek.base ZWHolderBo class: base of the view holders ZWBaseAdapter fills by id.
 */
package cn.shrek.base.ui;

public class ZWHolderBo {
}
