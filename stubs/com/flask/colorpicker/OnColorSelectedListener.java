// Stand-in for QuadFlask's colorpicker library (com.github.QuadFlask:colorpicker), written from this
// app's calls: told of each colour the user touches in the picker.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
