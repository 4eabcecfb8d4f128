// Stand-in for MaterialDateRangePicker (com.borax12.materialdaterangepicker), written from this app's
// calls: the view handed to OnTimeSetListener.onTimeSet. Here it is the time dialog's content, a
// column holding the start and end TimePickers.
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.widget.LinearLayout;

public class RadialPickerLayout extends LinearLayout {

    public RadialPickerLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
