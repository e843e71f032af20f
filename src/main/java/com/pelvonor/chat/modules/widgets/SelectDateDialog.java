/*
 * Date picker dialog capped at the current moment. It opens on the day of the given start time. OK
 * hands the picked day to the listener as year, month and day strings and as epoch milliseconds,
 * then closes the dialog.
 */
package com.pelvonor.chat.modules.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.laolaiyue.meetlive.R;

import java.util.Calendar;

/** Picks a date up to today, starting from the given time; OK reports it. */
public class SelectDateDialog extends Dialog {

    public interface OnValueChangedListener {
        /** month 1-12; timeMs the picked day at the time of day of the start time */
        void onValueChanged(String year, String month, String day, long timeMs);
    }

    /**
     * Defaults to the time the dialog object was made.
     */
    private long time = System.currentTimeMillis();
    private OnValueChangedListener listener;

    public SelectDateDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    /**
     * Takes effect only if called before the dialog is first shown, since onCreate reads it once.
     */
    public void setTime(long timeMs) {
        this.time = timeMs;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_date);
        DatePicker picker = findViewById(R.id.dp_date);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        picker.setMaxDate(System.currentTimeMillis());
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // Only the date fields change, so the start time's hour and minute stay. For example,
            // a start of 3 March 14:30 with 10 January picked gives 10 January 14:30.
            c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            if (listener != null) {
                // DatePicker months run 0-11, so January arrives as 0 and is reported as "1".
                listener.onValueChanged(String.valueOf(picker.getYear()), String.valueOf(picker.getMonth() + 1),
                        String.valueOf(picker.getDayOfMonth()), c.getTimeInMillis());
            }
            dismiss();
        });
    }
}
