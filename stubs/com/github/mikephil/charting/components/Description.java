// Stand-in for MPAndroidChart's Description, written from this app's calls (layout.Grafico): the app
// only switches it off, and the stand-in draws no description.
package com.github.mikephil.charting.components;

public class Description {

    private boolean abilitato = true;

    public void setEnabled(boolean abilitato) {
        this.abilitato = abilitato;
    }
}
