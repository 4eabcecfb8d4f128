// Stand-in for MPAndroidChart's LineChart, written from this app's calls (layout.Grafico). A plain View:
// it keeps its LineData and draws each data set as a polyline in its colour, scaled to the view (x over
// all sets, y over the sets of the same axis), with X labels from the XAxis formatter on top and the
// legend's labels below. A touch picks the nearest entry and draws the marker there. No zoom, drag or
// animation: those setters only keep their value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Unlike the library's chart, which builds axes, a grid, value labels and a scrollable viewport,
 * this stub redraws everything from the data on each onDraw: one polyline with circles per set,
 * three X labels, a legend row and the marker. The right axis, description and grid background are
 * never drawn.
 */
public class LineChart extends View {

    private LineData dati;
    private Description descrizione = new Description();
    private Legend legenda = new Legend();
    private XAxis asseX = new XAxis();
    private YAxis asseDestro = new YAxis();
    private MarkerView marker;
    private boolean tocco = true;
    private boolean trascinamento;
    private boolean zoom;
    private boolean sfondoGriglia;
    private int maxValoriVisibili;
    private float rangeVisibile;
    private float inizioVista;
    // punto scelto dall'ultimo tocco
    private Entry scelto;
    private int serieScelta = -1;
    // limiti: x su tutte le serie, y per asse (indice = ordinal dell'asse)
    private float minX, maxX;
    private float[] minY = new float[2], maxY = new float[2];
    private Paint pennello = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return descrizione;
    }

    public Legend getLegend() {
        return legenda;
    }

    public XAxis getXAxis() {
        return asseX;
    }

    public YAxis getAxisRight() {
        return asseDestro;
    }

    public void setTouchEnabled(boolean tocco) {
        this.tocco = tocco;
    }

    public void setDragEnabled(boolean trascinamento) {
        this.trascinamento = trascinamento;
    }

    public void setScaleEnabled(boolean zoom) {
        this.zoom = zoom;
    }

    public void setDrawGridBackground(boolean sfondoGriglia) {
        this.sfondoGriglia = sfondoGriglia;
    }

    public void setMaxVisibleValueCount(int maxValoriVisibili) {
        this.maxValoriVisibili = maxValoriVisibili;
    }

    /**
     * The library limits the visible X range and scrolls the view to a given X. Here this value
     * and moveViewToX's are only stored, and the whole data range is always drawn.
     */
    public void setVisibleXRangeMaximum(float rangeVisibile) {
        this.rangeVisibile = rangeVisibile;
    }

    public void moveViewToX(float inizioVista) {
        this.inizioVista = inizioVista;
    }

    /**
     * The library animates the drawing over the given milliseconds; this only schedules a redraw.
     */
    public void animateXY(int durataX, int durataY) {
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public LineData getData() {
        return dati;
    }

    public void setData(LineData dati) {
        this.dati = dati;
        scelto = null;
        invalidate();
    }

    /**
     * Only a redraw, since onDraw and onTouchEvent recompute the limits themselves each time.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    private float dp(float valore) {
        return valore * getResources().getDisplayMetrics().density;
    }

    private void calcolaLimiti() {
        minX = minY[0] = minY[1] = Float.MAX_VALUE;
        maxX = maxY[0] = maxY[1] = -Float.MAX_VALUE;
        for (int i = 0; i < dati.getDataSetCount(); i++) {
            ILineDataSet set = dati.getDataSetByIndex(i);
            int a = set.getAxisDependency().ordinal();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY[a] = Math.min(minY[a], e.getY());
                maxY[a] = Math.max(maxY[a], e.getY());
            }
        }
    }

    private float pixelX(float x) {
        float margine = dp(24);
        float larghezza = getWidth() - 2 * margine;
        return margine + (maxX > minX ? (x - minX) / (maxX - minX) * larghezza : larghezza / 2);
    }

    private float pixelY(ILineDataSet set, float y) {
        int a = set.getAxisDependency().ordinal();
        float margine = dp(24);
        float altezza = getHeight() - 2 * margine;
        return getHeight() - margine - (maxY[a] > minY[a] ? (y - minY[a]) / (maxY[a] - minY[a]) * altezza : altezza / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dati == null || dati.getEntryCount() == 0)
            return;
        calcolaLimiti();

        // una spezzata per serie
        for (int i = 0; i < dati.getDataSetCount(); i++) {
            ILineDataSet set = dati.getDataSetByIndex(i);
            Path linea = new Path();
            pennello.setStyle(Paint.Style.STROKE);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (j == 0)
                    linea.moveTo(pixelX(e.getX()), pixelY(set, e.getY()));
                else
                    linea.lineTo(pixelX(e.getX()), pixelY(set, e.getY()));
            }
            pennello.setColor(set.getColor());
            pennello.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(linea, pennello);
            pennello.setStyle(Paint.Style.FILL);
            // un cerchio per punto, così si vede anche una serie di un solo punto
            pennello.setColor(set.getCircleColor());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                canvas.drawCircle(pixelX(e.getX()), pixelY(set, e.getY()), dp(set.getCircleRadius()), pennello);
            }
        }

        // etichette X in alto: inizio, metà e fine dell'intervallo
        pennello.setStyle(Paint.Style.FILL);
        pennello.setTextAlign(Paint.Align.CENTER);
        pennello.setTextSize(dp(asseX.getTextSize()));
        pennello.setColor(asseX.getTextColor());
        for (int k = 0; k <= 2; k++) {
            float x = minX + (maxX - minX) * k / 2;
            String etichetta = asseX.getValueFormatter() != null ? asseX.getValueFormatter().getFormattedValue(x, asseX) : String.valueOf(x);
            canvas.drawText(etichetta, Math.min(Math.max(pixelX(x), dp(40)), getWidth() - dp(40)), dp(16), pennello);
        }

        // legenda in basso: un cerchio nel colore della serie e la sua etichetta
        pennello.setTextAlign(Paint.Align.LEFT);
        float x = dp(8);
        for (int i = 0; i < dati.getDataSetCount(); i++) {
            ILineDataSet set = dati.getDataSetByIndex(i);
            pennello.setColor(set.getColor());
            canvas.drawCircle(x + dp(4), getHeight() - dp(10), dp(4), pennello);
            pennello.setColor(legenda.getTextColor());
            canvas.drawText(set.getLabel(), x + dp(12), getHeight() - dp(6), pennello);
            x += dp(20) + pennello.measureText(set.getLabel());
        }

        if (marker != null && scelto != null && serieScelta < dati.getDataSetCount())
            marker.draw(canvas, pixelX(scelto.getX()), pixelY(dati.getDataSetByIndex(serieScelta), scelto.getY()));
    }

    // al tocco sceglie il punto più vicino e aggiorna il marker
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An entry is chosen on press and on release: the one nearest the finger in pixels across
        // all sets. There is no drag or zoom handling.
        if (!tocco || dati == null || dati.getEntryCount() == 0)
            return false;
        int azione = event.getActionMasked();
        if (azione == MotionEvent.ACTION_DOWN || azione == MotionEvent.ACTION_UP) {
            calcolaLimiti();
            float distanzaMinima = Float.MAX_VALUE;
            for (int i = 0; i < dati.getDataSetCount(); i++) {
                ILineDataSet set = dati.getDataSetByIndex(i);
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    float dx = pixelX(e.getX()) - event.getX();
                    float dy = pixelY(set, e.getY()) - event.getY();
                    if (dx * dx + dy * dy < distanzaMinima) {
                        distanzaMinima = dx * dx + dy * dy;
                        scelto = e;
                        serieScelta = i;
                    }
                }
            }
            if (marker != null)
                marker.refreshContent(scelto, new Highlight(scelto.getX(), scelto.getY(), serieScelta));
            invalidate();
        }
        return true;
    }
}
