package com.torsalix.school.custom.datepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month, day, hour and minute wheels side by side. The day wheel follows the month and the
 * year (February, leap years).
 */
public class TimePickerShow {
    /**
     * Year wheel item 0 is START_YEAR; a time outside 2000..2100 is clamped into it.
     */
    private static final int START_YEAR = 2000;
    private static final int END_YEAR = 2100;

    private Context ctx;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    public TimePickerShow(Context context) {
        this.ctx = context;
    }

    /**
     * Wheels set to now.
     */
    public View timePickerView() {
        return timePickerView(Calendar.getInstance());
    }

    /**
     * Wheels set to now plus the given days.
     */
    public View timePickerView(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return timePickerView(calendar);
    }

    /**
     * Wheels set to a time "yyyy-MM-dd HH:mm"; text that does not parse gives now.
     */
    public View timePickerView(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Parses in the default locale and time zone. On a ParseException the calendar keeps
            // now.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timePickerView(calendar);
    }

    private View timePickerView(Calendar calendar) {
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        // Only the year is clamped: 1999 shows 2000 and 2150 shows 2100; month, day and time stay
        // as given.
        int year = Math.min(Math.max(calendar.get(Calendar.YEAR), START_YEAR), END_YEAR);

        yearWheel = addWheel(layout, new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"), year - START_YEAR);
        // Calendar.MONTH is 0-based, so it is the month wheel's index as it stands.
        monthWheel = addWheel(layout, new NumericWheelAdapter(1, 12, "%02d"), calendar.get(Calendar.MONTH));
        // The day count comes from the clamped year. The index is the day minus 1, since the wheel
        // starts at 1.
        dayWheel = addWheel(layout, new NumericWheelAdapter(1, daysOf(year, calendar.get(Calendar.MONTH)),
                "%02d"), calendar.get(Calendar.DAY_OF_MONTH) - 1);
        hourWheel = addWheel(layout, new NumericWheelAdapter(0, 23, "%02d"), calendar.get(Calendar.HOUR_OF_DAY));
        minuteWheel = addWheel(layout, new NumericWheelAdapter(0, 59, "%02d"), calendar.get(Calendar.MINUTE));

        // Rebuilds the day wheel on every year or month change, so 31 January moved to February
        // 2001 shows 28.
        OnWheelChangedListener dayFollower = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // setAdapter keeps the day, or takes the month's last one when it is shorter
                dayWheel.setAdapter(new NumericWheelAdapter(1, daysOf(START_YEAR
                        + yearWheel.getCurrentItem(), monthWheel.getCurrentItem()), "%02d"));
            }
        };
        yearWheel.addChangingListener(dayFollower);
        monthWheel.addChangingListener(dayFollower);

        return layout;
    }

    /**
     * The adapter is set before the current item because setAdapter fixes the range the index must
     * fall in. Width 0 with weight 1 splits the row equally among the five wheels.
     */
    private WheelView addWheel(LinearLayout layout, WheelAdapter adapter, int current) {
        WheelView wheel = new WheelView(ctx);
        wheel.setAdapter(adapter);
        wheel.setCurrentItem(current);
        layout.addView(wheel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Days of a month (0 = January) in a year.
     */
    private static int daysOf(int year, int month) {
        // clear() drops the current time so only year and month count. Day 1 keeps set() from
        // rolling into the next month, which could happen on the 31st. February gives 29 in 2000
        // and 28 in 2100.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The chosen time with zero-padded fields, each followed by its separator: year, month, day,
     * hour, minute, and the last one ends the text. ("-", "-", " ", ":", "", "") gives
     * "yyyy-MM-dd HH:mm".
     */
    public String getTxtTime(String yearSep, String monthSep, String daySep, String hourSep,
            String minuteSep, String endSep) {
        // Month and day indices are 0-based, hence +1; hour and minute indices equal their values.
        return String.format(Locale.US, "%04d%s%02d%s%02d%s%02d%s%02d%s%s",
                START_YEAR + yearWheel.getCurrentItem(), yearSep,
                monthWheel.getCurrentItem() + 1, monthSep,
                dayWheel.getCurrentItem() + 1, daySep,
                hourWheel.getCurrentItem(), hourSep,
                minuteWheel.getCurrentItem(), minuteSep, endSep);
    }
}
