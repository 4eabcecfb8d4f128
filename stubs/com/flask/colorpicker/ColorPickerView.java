// Stand-in for QuadFlask's colorpicker library (com.github.QuadFlask:colorpicker), written from this
// app's calls. No colour wheel: a row of swatches, `density` clearly distinct hues at full brightness,
// each a plain clickable View whose content description is its colour ("#RRGGBB"). Touching one
// selects it (it gets a dark ring) and tells the OnColorSelectedListener; the first is selected at start.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    // l'unica forma usata dall'app; la fila di colori e' la stessa per ogni tipo
    public enum WHEEL_TYPE { CIRCLE }

    private final Integer[] colori;
    private int selezionato = 0;

    public ColorPickerView(Context context, int density, final OnColorSelectedListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int dp = (int) context.getResources().getDisplayMetrics().density;
        setPadding(8 * dp, 16 * dp, 8 * dp, 16 * dp);

        // tinte equidistanti sul cerchio dei colori: 5 -> rosso, verde lime, verde, blu, viola
        colori = new Integer[density];
        for (int i = 0; i < density; i++) {
            colori[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }

        for (int i = 0; i < density; i++) {
            final int posizione = i;
            View campione = new View(context);
            campione.setContentDescription(String.format("#%06X", 0xFFFFFF & colori[i]));
            campione.setClickable(true);
            campione.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selezionato = posizione;
                    disegnaCampioni();
                    if (listener != null) {
                        listener.onColorSelected(colori[posizione]);
                    }
                }
            });
            LayoutParams params = new LayoutParams(40 * dp, 40 * dp);
            params.setMargins(6 * dp, 0, 6 * dp, 0);
            addView(campione, params);
        }
        disegnaCampioni();
    }

    public int getSelectedColor() {
        return colori[selezionato];
    }

    public Integer[] getAllColors() {
        return colori.clone();
    }

    // cerchi pieni; quello scelto ha un bordo scuro
    private void disegnaCampioni() {
        int dp = (int) getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable cerchio = new GradientDrawable();
            cerchio.setShape(GradientDrawable.OVAL);
            cerchio.setColor(colori[i]);
            if (i == selezionato) {
                cerchio.setStroke(4 * dp, Color.DKGRAY);
            }
            getChildAt(i).setBackground(cerchio);
        }
    }
}
