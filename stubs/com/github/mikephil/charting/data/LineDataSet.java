// Stand-in for MPAndroidChart's LineDataSet, written from this app's calls (layout.Grafico): a labelled
// series of entries with its colour and axis; the other setters only keep their style value.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's set, fills, hollow circles, highlight colour and value labels are only
 * stored here and never drawn. The chart reads just the label, colour, line width, axis, circle
 * colour and circle radius. The radius starts at 0, so circles stay invisible until set.
 */
public class LineDataSet implements ILineDataSet {

    private List<Entry> valori = new ArrayList<>();
    private String etichetta;
    private int colore = Color.BLUE;
    private float larghezzaLinea = 1f;
    private YAxis.AxisDependency asse = YAxis.AxisDependency.LEFT;
    private int coloreCerchio;
    private float raggioCerchio;
    private int alphaRiempimento;
    private int coloreRiempimento;
    private boolean bucoCerchio;
    private int coloreEvidenziato;
    private int coloreTestoValori;
    private float dimensioneTestoValori;
    private boolean disegnaValori;

    // null come lista: la serie parte vuota
    public LineDataSet(List<Entry> valori, String etichetta) {
        // The entries are copied, so later changes to the caller's list don't reach this set.
        if (valori != null)
            this.valori.addAll(valori);
        this.etichetta = etichetta;
    }

    @Override
    public String getLabel() {
        return etichetta;
    }

    @Override
    public int getColor() {
        return colore;
    }

    public void setColor(int colore) {
        this.colore = colore;
    }

    @Override
    public float getLineWidth() {
        return larghezzaLinea;
    }

    public void setLineWidth(float larghezzaLinea) {
        this.larghezzaLinea = larghezzaLinea;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return asse;
    }

    public void setAxisDependency(YAxis.AxisDependency asse) {
        this.asse = asse;
    }

    @Override
    public int getEntryCount() {
        return valori.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return valori.get(index);
    }

    @Override
    public boolean addEntry(Entry e) {
        return valori.add(e);
    }

    @Override
    public int getCircleColor() {
        return coloreCerchio;
    }

    public void setCircleColor(int coloreCerchio) {
        this.coloreCerchio = coloreCerchio;
    }

    @Override
    public float getCircleRadius() {
        return raggioCerchio;
    }

    public void setCircleRadius(float raggioCerchio) {
        this.raggioCerchio = raggioCerchio;
    }

    public void setFillAlpha(int alphaRiempimento) {
        this.alphaRiempimento = alphaRiempimento;
    }

    public void setFillColor(int coloreRiempimento) {
        this.coloreRiempimento = coloreRiempimento;
    }

    public void setDrawCircleHole(boolean bucoCerchio) {
        this.bucoCerchio = bucoCerchio;
    }

    public void setHighLightColor(int coloreEvidenziato) {
        this.coloreEvidenziato = coloreEvidenziato;
    }

    public void setValueTextColor(int coloreTestoValori) {
        this.coloreTestoValori = coloreTestoValori;
    }

    public void setValueTextSize(float dimensioneTestoValori) {
        this.dimensioneTestoValori = dimensioneTestoValori;
    }

    public void setDrawValues(boolean disegnaValori) {
        this.disegnaValori = disegnaValori;
    }
}
