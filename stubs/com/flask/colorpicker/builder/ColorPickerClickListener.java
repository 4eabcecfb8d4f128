// Stand-in for QuadFlask's colorpicker library (com.github.QuadFlask:colorpicker), written from this
// app's calls: the positive button's listener, given the chosen colour and all the colours offered.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
