/* Stand-in for the iOS-style time picker library (com.lzj.iostiempicker), which no registry
   serves: a dialog with day, hour and minute wheels; OK hands the picked time to the listener,
   Cancel picks nothing. */
package com.lzj.iostiempicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog for picking a date and time; starts at the current time unless setTime is called.
 */
public class TimePickerDialog extends AlertDialog {

    /** Receives the picked time. */
    public interface OnTimeChangedListener {
        /** Called with the picked time in milliseconds. */
        void onTimeChanged(Long time);
    }

    private final TimeWheels wheels;
    private OnTimeChangedListener listener;

    /** Creates the dialog; call show() to open it. */
    public TimePickerDialog(Context context) {
        super(context);
        wheels = new TimeWheels(context);
        setView(wheels);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onTimeChanged(wheels.getTime());
                }
            }
        });
    }

    /** Sets who receives the picked time. */
    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /** Whether the wheels wrap around. */
    public void setCyclic(boolean cyclic) {
        wheels.setCyclic(cyclic);
    }

    /** Starts the wheels at the given time in milliseconds. */
    public void setTime(long time) {
        wheels.setTime(time);
    }
}
