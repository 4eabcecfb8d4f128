// Stand-in for MPAndroidChart's AxisBase, written from this app's calls (layout.Grafico): an axis's
// switch, label text and value formatter; the line and grid setters only keep their value.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase {

    private boolean abilitato = true;
    private float dimensioneTesto = 10f;
    private int coloreTesto = Color.BLACK;
    private boolean lineaAsse = true;
    private boolean lineeGriglia = true;
    private boolean etichetteCentrate;
    private IAxisValueFormatter formattatore;

    public boolean isEnabled() {
        return abilitato;
    }

    public void setEnabled(boolean abilitato) {
        this.abilitato = abilitato;
    }

    // in dp, come i testi del grafico
    public float getTextSize() {
        return dimensioneTesto;
    }

    public void setTextSize(float dimensioneTesto) {
        this.dimensioneTesto = dimensioneTesto;
    }

    public int getTextColor() {
        return coloreTesto;
    }

    public void setTextColor(int coloreTesto) {
        this.coloreTesto = coloreTesto;
    }

    public void setDrawAxisLine(boolean lineaAsse) {
        this.lineaAsse = lineaAsse;
    }

    public void setDrawGridLines(boolean lineeGriglia) {
        this.lineeGriglia = lineeGriglia;
    }

    public void setCenterAxisLabels(boolean etichetteCentrate) {
        this.etichetteCentrate = etichetteCentrate;
    }

    // senza formattatore le etichette sono il valore stesso
    public IAxisValueFormatter getValueFormatter() {
        return formattatore;
    }

    public void setValueFormatter(IAxisValueFormatter formattatore) {
        this.formattatore = formattatore;
    }
}
