// Stand-in for MaterialDateRangePicker (com.borax12.materialdaterangepicker), written from this app's
// calls: a DialogFragment whose AlertDialog holds two spinner-style (Holo) android.widget.TimePicker
// (inside a RadialPickerLayout), the start time first and the end time second, both on the given hour and
// minute. OK (BUTTON_POSITIVE) hands both times to the OnTimeSetListener; Cancel closes.
package com.borax12.materialdaterangepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Unlike the library, which shows a radial clock with one tab for the start time and one for the
 * end, this stub stacks two spinner pickers under the labels "Dalle" and "Alle". It reports both
 * times only when OK is pressed.
 */
public class TimePickerDialog extends DialogFragment {

    private OnTimeSetListener listener;
    private int ora;
    private int minuto;
    private boolean formato24;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = callback;
        dialog.ora = hourOfDay;
        dialog.minuto = minute;
        dialog.formato24 = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimePicker inizio = creaPicker();
        final TimePicker fine = creaPicker();

        final RadialPickerLayout layout = new RadialPickerLayout(getActivity());
        layout.addView(etichetta("Dalle"));
        layout.addView(inizio);
        layout.addView(etichetta("Alle"));
        layout.addView(fine);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(layout);

        return new AlertDialog.Builder(getActivity())
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTimeSet(layout, inizio.getCurrentHour(), inizio.getCurrentMinute(),
                                fine.getCurrentHour(), fine.getCurrentMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private TimePicker creaPicker() {
        TimePicker picker = new TimePicker(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light));
        picker.setIs24HourView(formato24);
        picker.setCurrentHour(ora);
        picker.setCurrentMinute(minuto);
        return picker;
    }

    private TextView etichetta(String testo) {
        TextView etichetta = new TextView(getActivity());
        etichetta.setText(testo);
        int dp = (int) getResources().getDisplayMetrics().density;
        etichetta.setPadding(24 * dp, 16 * dp, 24 * dp, 0);
        return etichetta;
    }

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }
}
