/* Part of the stand-in for the iOS-style time picker library (com.lzj.iostiempicker), which no
   registry serves: the day, hour and minute wheels that TimePickerDialog and TimePickerPopup show. */
package com.lzj.iostiempicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Three wheels side by side: a day within a year either side of the start day, the hour and the
 * minute. The picked time has zero seconds.
 */
class TimeWheels extends LinearLayout {

    /** Days offered before and after the start day. */
    private static final int DAYS = 365;

    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    /** Midnight of the start day, the middle of the day wheel. */
    private Calendar base;

    TimeWheels(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        day = addWheel(2 * DAYS, null);
        hour = addWheel(23, labels(24));
        minute = addWheel(59, labels(60));
        setTime(System.currentTimeMillis());
    }

    /** Moves the wheels to the given time in milliseconds; its day becomes the start day. */
    void setTime(long time) {
        base = Calendar.getInstance();
        base.setTimeInMillis(time);
        hour.setValue(base.get(Calendar.HOUR_OF_DAY));
        minute.setValue(base.get(Calendar.MINUTE));
        base.set(Calendar.HOUR_OF_DAY, 0);
        base.set(Calendar.MINUTE, 0);
        base.set(Calendar.SECOND, 0);
        base.set(Calendar.MILLISECOND, 0);

        String[] days = new String[2 * DAYS + 1];
        Calendar cal = (Calendar) base.clone();
        cal.add(Calendar.DATE, -DAYS);
        for (int i = 0; i < days.length; i++) {
            days[i] = String.format("%tm月%<td日 %<ta", cal);
            cal.add(Calendar.DATE, 1);
        }
        day.setDisplayedValues(days);
        day.setValue(DAYS);
    }

    /** Whether the wheels wrap around from their last value to their first. */
    void setCyclic(boolean cyclic) {
        day.setWrapSelectorWheel(cyclic);
        hour.setWrapSelectorWheel(cyclic);
        minute.setWrapSelectorWheel(cyclic);
    }

    /** The time the wheels show, in milliseconds. */
    long getTime() {
        Calendar cal = (Calendar) base.clone();
        cal.add(Calendar.DATE, day.getValue() - DAYS);
        cal.set(Calendar.HOUR_OF_DAY, hour.getValue());
        cal.set(Calendar.MINUTE, minute.getValue());
        return cal.getTimeInMillis();
    }

    private NumberPicker addWheel(int max, String[] labels) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(labels);
        // Picked by scrolling only, no keyboard.
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return wheel;
    }

    private static String[] labels(int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.format("%02d", i);
        }
        return labels;
    }
}
