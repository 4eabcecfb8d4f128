// Stand-in for QuadFlask's colorpicker library (com.github.QuadFlask:colorpicker), written from this
// app's calls: builds an AlertDialog holding a ColorPickerView (a row of swatches). The positive button
// (AlertDialog.BUTTON_POSITIVE) hands the selected colour, the first one unless another was touched,
// to the ColorPickerClickListener; the negative button (BUTTON_NEGATIVE) calls its own listener.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final Context context;
    private int density = 5;
    private String titolo;
    private OnColorSelectedListener selectedListener;
    private CharSequence testoPositivo;
    private ColorPickerClickListener positiveListener;
    private CharSequence testoNegativo;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    // quanti colori offrire
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    // c'e' solo CIRCLE: nessun effetto
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.titolo = title;
        return this;
    }

    // nessuno slider: i colori sono a luminosita' e opacita' piene
    public ColorPickerDialogBuilder showLightnessSlider(boolean show) {
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean show) {
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.selectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        this.testoPositivo = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.testoNegativo = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final ColorPickerView picker = new ColorPickerView(context, density, selectedListener);
        return new AlertDialog.Builder(context)
                .setTitle(titolo)
                .setView(picker)
                .setPositiveButton(testoPositivo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positiveListener.onClick(dialog, picker.getSelectedColor(), picker.getAllColors());
                    }
                })
                .setNegativeButton(testoNegativo, negativeListener)
                .create();
    }
}
