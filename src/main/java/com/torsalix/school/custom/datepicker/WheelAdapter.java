/*
 * Supplies wheel item count, maximum text length, and the text at an index.
 */
package com.torsalix.school.custom.datepicker;

/**
 * Wheel adapter interface.
 */

public interface WheelAdapter {
	int getItemsCount();

	int getMaximumLength();

	String getItem(int index);

}
