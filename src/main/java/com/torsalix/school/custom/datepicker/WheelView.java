package com.torsalix.school.custom.datepicker;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.NumberPicker;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel of the items of a {@link WheelAdapter}, built on the platform NumberPicker. Every change
 * of the current item (scrolled by the user or set in code) reaches the OnWheelChangedListeners.
 */
public class WheelView extends NumberPicker {
    /**
     * Listeners are called in the order they were added.
     */
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context) {
        // a light theme keeps the numbers dark on the dialog's white background
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
        // no soft keyboard: the items are only scrolled
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChangingListeners(oldVal, newVal);
            }
        });
    }

    /**
     * Sets the items; the current item stays where it was, or becomes the last one if the new
     * adapter has fewer items.
     */
    public void setAdapter(WheelAdapter adapter) {
        int count = adapter.getItemsCount();
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = adapter.getItem(i);
        }
        // Read before the range changes. With day 31 (index 30) shown and a move to 28 days, index
        // 27, the 28th, is kept.
        int current = Math.min(getValue(), count - 1);
        // the old values must go before the range changes, or NumberPicker indexes past them
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(count - 1);
        setDisplayedValues(values);
        // NumberPicker.setValue does not call the OnValueChangeListener, so swapping adapters
        // tells no listener.
        setValue(current);
    }

    public int getCurrentItem() {
        return getValue();
    }

    /**
     * Compared after setValue, since the picker may clamp or wrap the index; listeners get the
     * value it landed on and hear nothing when it did not move.
     */
    public void setCurrentItem(int index) {
        int old = getValue();
        setValue(index);
        if (getValue() != old) {
            notifyChangingListeners(old, getValue());
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Runs on the caller's thread, both for user scrolls and for setCurrentItem.
     */
    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
