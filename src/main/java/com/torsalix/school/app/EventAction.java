/*
 * Defines the string names for three app events: closing the image picker, refreshing the index,
 * and closing the main activity.
 */
package com.torsalix.school.app;

public class EventAction {
    public static final String EVENT_CLOSE_IMAGE_PICKER = "EVENT_CLOSE_IMAGE_PICKER";
    public static final String EVENT_REFRESH_INDEX = "EVENT_REFRESH_INDEX";
    public static final String EVENT_CLOSE_MAIN_ACTIVITY = "EVENT_CLOSE_MAIN_ACTIVITY";
}
