// Stand-in for MPAndroidChart's ColorTemplate, written from this app's calls (layout.Grafico).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }

    public static int colorWithAlpha(int colore, int alpha) {
        return (colore & 0xffffff) | ((alpha & 0xff) << 24);
    }
}
