/* Stand-in for the iOS-style time picker library (com.lzj.iostiempicker), which no registry
   serves: a popup at the bottom of the activity with day, hour and minute wheels; OK hands the
   picked time to the listener, Cancel or a touch outside picks nothing. */
package com.lzj.iostiempicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Popup for picking a date and time; starts at the current time unless setTime is called. The
 * context must be an Activity.
 */
public class TimePickerPopup extends PopupWindow {

    /** Receives the picked time. */
    public interface OnTimeChangedListener {
        /** Called with the picked time in milliseconds. */
        void onTimeChanged(Long time);
    }

    private final Activity activity;
    private final TimeWheels wheels;
    private OnTimeChangedListener listener;

    /** Creates the popup; call show() to open it. */
    public TimePickerPopup(Context context) {
        super(context);
        activity = (Activity) context;
        wheels = new TimeWheels(context);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onTimeChanged(wheels.getTime());
                }
            }
        });
        bar.addView(cancel);
        bar.addView(ok);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(bar);
        content.addView(wheels);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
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

    /** Opens the popup at the bottom of the activity's window. */
    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
