/*
 * Turns an inclusive integer range into wheel items by formatting min + index with a printf-style
 * pattern, so index 0 is minValue and the last index is maxValue.
 */
package com.torsalix.school.custom.datepicker;

import java.util.Locale;

/**
 * Wheel adapter of the numbers min..max, each written with a format such as "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends count: 1..12 gives 12 items, 0..59 gives 60.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Measures only the item at the top of the range; for 0..59 with "%02d" that is "59",
        // length 2.
        return getItem(getItemsCount() - 1).length();
    }

    @Override
    public String getItem(int index) {
        // Locale.US keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, format, minValue + index);
    }
}
