// Stand-in for SmoothDateRangePicker (com.leavjenn.smoothdaterangepicker), written from this app's
// calls: a DialogFragment whose AlertDialog holds two android.widget.DatePicker, the start date first
// and the end date second, both on today. OK (BUTTON_POSITIVE) hands both dates to the
// OnDateRangeSetListener, months 0-based as DatePicker gives them; Cancel closes.
package com.leavjenn.smoothdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows two wheel-style DatePickers, start above end, in an AlertDialog that scrolls. OK passes
 * both dates to the listener given to newInstance, with months 0-based as DatePicker reports them.
 * Cancel only closes the dialog.
 */
public class SmoothDateRangePickerFragment extends DialogFragment {

    private OnDateRangeSetListener listener;

    public SmoothDateRangePickerFragment() {
    }

    public static SmoothDateRangePickerFragment newInstance(OnDateRangeSetListener listener) {
        SmoothDateRangePickerFragment fragment = new SmoothDateRangePickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker inizio = creaPicker();
        final DatePicker fine = creaPicker();

        LinearLayout colonna = new LinearLayout(getActivity());
        colonna.setOrientation(LinearLayout.VERTICAL);
        colonna.addView(etichetta("Dal"));
        colonna.addView(inizio);
        colonna.addView(etichetta("Al"));
        colonna.addView(fine);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(colonna);

        return new AlertDialog.Builder(getActivity())
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateRangeSet(SmoothDateRangePickerFragment.this,
                                inizio.getYear(), inizio.getMonth(), inizio.getDayOfMonth(),
                                fine.getYear(), fine.getMonth(), fine.getDayOfMonth());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    // a rotelle, senza calendario, perche' due stiano nella stessa finestra
    private DatePicker creaPicker() {
        DatePicker picker = new DatePicker(getActivity(), null, 0, android.R.style.Widget_Holo_DatePicker);
        picker.setCalendarViewShown(false);
        return picker;
    }

    private TextView etichetta(String testo) {
        TextView etichetta = new TextView(getActivity());
        etichetta.setText(testo);
        int dp = (int) getResources().getDisplayMetrics().density;
        etichetta.setPadding(24 * dp, 16 * dp, 24 * dp, 0);
        return etichetta;
    }

    public interface OnDateRangeSetListener {
        void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart,
                            int yearEnd, int monthEnd, int dayEnd);
    }
}
