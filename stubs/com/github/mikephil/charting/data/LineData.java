// Stand-in for MPAndroidChart's LineData, written from this app's calls (layout.Grafico): the chart's
// data sets in the order they were added.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class LineData {

    private ArrayList<ILineDataSet> serie = new ArrayList<>();
    private int coloreTestoValori;

    public void setValueTextColor(int coloreTestoValori) {
        this.coloreTestoValori = coloreTestoValori;
    }

    public void addDataSet(ILineDataSet set) {
        serie.add(set);
    }

    // null oltre l'ultima serie
    public ILineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= serie.size())
            return null;
        return serie.get(index);
    }

    // null se nessuna serie ha quell'etichetta; l'app la cerca sempre con maiuscole e minuscole esatte
    public ILineDataSet getDataSetByLabel(String etichetta, boolean ignoraMaiuscole) {
        for (ILineDataSet set : serie)
            if (etichetta.equals(set.getLabel()))
                return set;
        return null;
    }

    // -1 se la serie non c'e'
    public int getIndexOfDataSet(ILineDataSet set) {
        return serie.indexOf(set);
    }

    public int getDataSetCount() {
        return serie.size();
    }

    // una serie che non esiste viene ignorata
    public void addEntry(Entry e, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null)
            set.addEntry(e);
    }

    public int getEntryCount() {
        int totale = 0;
        for (ILineDataSet set : serie)
            totale += set.getEntryCount();
        return totale;
    }

    // i limiti si ricalcolano a ogni disegno del grafico
    public void notifyDataChanged() {
    }
}
