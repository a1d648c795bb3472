/*
 * TimePickerDialog that keeps the chosen time inside a minimum and a maximum and narrows the hour
 * wheel. The constructor reaches the parent's private mTimePicker field through reflection, sets
 * this dialog as its time-changed listener and restricts the hour NumberPicker. If the reflection
 * fails, the error is logged and the dialog works without either change. onTimeChanged accepts a
 * new time only inside the bounds set by setMin and setMax; otherwise it moves the picker back to
 * the last accepted time.
 */
package com.brarovex.familand_android.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.brarovex.familand_android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RangeTimePickerDialog extends TimePickerDialog {

    private static final String TAG = RangeTimePickerDialog.class.getSimpleName();

    /**
     * With the defaults -1 and 25, no hour from 0 upward falls outside the bounds, so every time
     * is accepted until setMin or setMax is called.
     */
    private int minHour = -1;
    private int minMinute = -1;

    private int maxHour = 25;
    private int maxMinute = 25;

    private int currentHour = 0;
    private int currentMinute = 0;

    public RangeTimePickerDialog(
            Context context,
            OnTimeSetListener callBack,
            int hourOfDay,
            int minute,
            boolean is24HourView) {
        super(context, R.style.CustomTimerPickerDialog, callBack, hourOfDay, minute, is24HourView);
        // Seeds the last accepted time, which onTimeChanged falls back to when the first change is
        // out of range.
        currentHour = hourOfDay;
        currentMinute = minute;

        // Any failure while reading the field or setting up the wheel is caught and logged, and
        // construction still completes.
        try {
            Class<?> superclass = getClass().getSuperclass();

            Field mTimePickerField = superclass.getDeclaredField("mTimePicker");

            mTimePickerField.setAccessible(true);

            TimePicker mTimePicker = (TimePicker) mTimePickerField.get(this);

            mTimePicker.setOnTimeChangedListener(this);

            setTimePickerInterval(mTimePicker);

        } catch (Exception e) {
            Log.e(TAG, "[Fail] Create RangeTimePickerDialog.", e);
        }
    }

    public void setTimePickerDefault(TimePicker timePicker,
            int hour,
            int minute) {
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    private void setTimePickerInterval(TimePicker timePicker) {
        try {

            // Hour

            NumberPicker hour = (NumberPicker) timePicker.findViewById(
                    Resources.getSystem().getIdentifier("hour", "id", "android"));

            // The hour wheel is found by the platform id "hour" and limited to values 0 to 2,
            // labelled "0", "1" and "2"; "%01d" writes each number with at least one digit.
            setRange(hour, 0, 2);

            int count = 3;
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                displayedValues.add(String.format("%01d", i));
            }
            hour.setDisplayedValues(displayedValues.toArray(new String[0]));

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }
    }

    public void setMin(int minHour, int minMinute) {
        this.minHour = minHour;
        this.minMinute = minMinute;
    }

    public void setMax(int maxHour, int maxMinute) {
        this.maxHour = maxHour;
        this.maxMinute = maxMinute;
    }

    private void setRange(NumberPicker np, int start, int end) {
        np.setMinValue(start);

        np.setMaxValue(end);
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int newHour, int newMinute) {

        boolean isValid = true;
        // E.g. a minimum of 1:30 rejects 1:15 and 0:59 but accepts 1:30 and 2:00.
        if (newHour < minHour || (newHour == minHour && newMinute < minMinute)) {
            isValid = false;
        }

        if (newHour > maxHour || (newHour == maxHour && newMinute > maxMinute)) {
            isValid = false;
        }

        if (isValid) {
            currentHour = newHour;
            currentMinute = newMinute;
        }

        // Runs in both cases: for an accepted time it sets the same values again, and for a
        // rejected time it moves the picker back to the previous accepted time.
        updateTime(currentHour, currentMinute);
    }
}
