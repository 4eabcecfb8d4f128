// Stand-in for MPAndroidChart's YAxis, written from this app's calls (layout.Grafico): each data set is
// scaled to the values of the sets on its own axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }
}
