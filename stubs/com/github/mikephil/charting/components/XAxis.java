// Stand-in for MPAndroidChart's XAxis, written from this app's calls (layout.Grafico).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP }

    private XAxisPosition posizione = XAxisPosition.TOP;

    public void setPosition(XAxisPosition posizione) {
        this.posizione = posizione;
    }
}
