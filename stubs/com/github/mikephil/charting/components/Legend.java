// Stand-in for MPAndroidChart's Legend, written from this app's calls (layout.Grafico): the chart draws
// one circle in each data set's colour beside its label.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendForm { CIRCLE }

    private LegendForm forma = LegendForm.CIRCLE;
    private int coloreTesto = Color.BLACK;

    public void setForm(LegendForm forma) {
        this.forma = forma;
    }

    public int getTextColor() {
        return coloreTesto;
    }

    public void setTextColor(int coloreTesto) {
        this.coloreTesto = coloreTesto;
    }
}
