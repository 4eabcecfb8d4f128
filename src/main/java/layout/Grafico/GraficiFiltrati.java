/*
 * Draws one slave's readings, limited to a time window, on a line chart, with a boom menu that
 * recolours each of the four series. onViewCreated builds the menu and the chart. caricaDati then
 * reads all readings on a background thread, and filtra keeps those inside the window as
 * minute-based points. The chart is filled back on the main thread. Colours are read and saved
 * through the Grafici object built in the constructor, keyed by the same four names in both
 * places. An empty result and a drawn chart both end with creaGraficoFiltratoFine, and a colour
 * change asks the host to rebuild the fragment with the same window.
 */
package layout.Grafico;

import MongoConnection.ContattaMongoDB;
import MongoConnection.Data;
import MongoConnection.MongoData;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;
import com.nightonke.boommenu.BoomMenuButton;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import thecube.com.mongodb.R;

/**
 * Chart of one device (idSlave) limited to the readings between a start and an end date and time
 * (months 0-based, as the date picker gives them). The series and their colours are Grafici's; the
 * boom menu recolours them.
 */
public class GraficiFiltrati extends Fragment {

    private LineChart mChart;
    private BoomMenuButton bmb;
    private OnItemSelectedListener listener;
    /**
     * Null only when the system recreated the fragment with the empty constructor, and
     * onViewCreated then draws nothing.
     */
    private ContattaMongoDB mongo;
    private Context maContext;
    // usato per i colori salvati (ottieniColore, salvaSuShared)
    private Grafici grafici;
    private String idSlave;
    /**
     * Start of the window. Months are 0-based as Calendar.set expects, so monthInizio 0 is
     * January.
     */
    private int yearInizio, monthInizio, dayInizio, hourInizio, minuteInizio;
    /**
     * End of the window, inclusive to the minute, because caricaDati sets seconds and milliseconds
     * to zero.
     */
    private int yearFine, monthFine, dayFine, hourFine, minuteFine;


    public GraficiFiltrati()
    {

    }

    @SuppressLint("ValidFragment")
    public GraficiFiltrati(Context context, ContattaMongoDB mongo, String idSlave,
                           int yearInizio, int monthInizio, int dayInizio, int hourInizio, int minuteInizio,
                           int yearFine, int monthFine, int dayFine, int hourFine, int minuteFine)
    {
        this.maContext = context;
        this.mongo = mongo;
        this.idSlave = idSlave;
        // Built from the same context, connection and slave. Here it is used only for
        // ottieniColore and salvaSuShared.
        this.grafici = new Grafici(context, mongo, idSlave);
        this.yearInizio = yearInizio;
        this.monthInizio = monthInizio;
        this.dayInizio = dayInizio;
        this.hourInizio = hourInizio;
        this.minuteInizio = minuteInizio;
        this.yearFine = yearFine;
        this.monthFine = monthFine;
        this.dayFine = dayFine;
        this.hourFine = hourFine;
        this.minuteFine = minuteFine;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grafici_filtrati, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ricreato dal sistema con il costruttore vuoto: niente da caricare, l'activity lo sostituisce.
        if (mongo == null)
            return;

        bmb = view.findViewById(R.id.bmb);
        // One button per series. The third argument is the colour key and must match the key
        // creaSerie uses; the fourth only appears in the dialog title and the toast.
        aggiungiColore(R.drawable.gas_icon, R.color.giallo, "gas", "gas");
        aggiungiColore(R.drawable.humidity, R.color.secondoFragment, "umidita", "umidità");
        aggiungiColore(R.drawable.thermometer, R.color.arancio, "temperatura", "temperatura");
        aggiungiColore(R.drawable.pressure, R.color.white, "pressione", "pressione");

        mChart = view.findViewById(R.id.chart1);
        mChart.getDescription().setEnabled(false);
        // Gas, pressure and humidity depend on the right axis, so with it disabled their values
        // get no axis labels.
        mChart.getAxisRight().setEnabled(false);

        MyMarkerView mv = new MyMarkerView(maContext, R.layout.custom_marker_view);
        mv.setChartView(mChart);
        mChart.setMarker(mv);

        mChart.getLegend().setTextColor(Color.BLACK);
        mChart.getXAxis().setTextColor(Color.BLACK);
        // x in minuti dal 1970, come in Grafici
        mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {

            private SimpleDateFormat mFormat = new SimpleDateFormat("dd/MM HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Reverses filtra: x is minutes since 1970, so a value of 90 becomes 5,400,000 ms
                // and is printed in the device's time zone.
                return mFormat.format(new Date(TimeUnit.MINUTES.toMillis((long) value)));
            }
        });

        // Called last so the menu and chart already exist when the posted drawing step uses
        // mChart.
        caricaDati();
    }


    /**
     * Reads the readings off the UI thread, keeps those inside [inizio, fine] and draws them on the
     * UI thread; none inside: the host is told.
     */
    private void caricaDati() {
        Calendar inizio = Calendar.getInstance();
        // Calendar.getInstance starts from the current time, and this set overwrites year through
        // second but not milliseconds. The next line zeroes those, so the window edge falls
        // exactly on the minute.
        inizio.set(yearInizio, monthInizio, dayInizio, hourInizio, minuteInizio, 0);
        inizio.set(Calendar.MILLISECOND, 0);
        Calendar fine = Calendar.getInstance();
        fine.set(yearFine, monthFine, dayFine, hourFine, minuteFine, 0);
        fine.set(Calendar.MILLISECOND, 0);
        final Date dataInizio = inizio.getTime();
        final Date dataFine = fine.getTime();

        // getData blocks on the network, so the query and the filtering stay off the UI thread.
        // Only the finished Entry lists are handed to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MongoData dati = mongo.getData(idSlave);
                // stesso ordine delle serie di Grafici: 0 temperatura, 1 gas, 2 pressione, 3 umidita
                final ArrayList<Entry> temperatura = filtra(dati.getTemperature(), dataInizio, dataFine);
                final ArrayList<Entry> gas = filtra(dati.getGas(), dataInizio, dataFine);
                final ArrayList<Entry> pressione = filtra(dati.getPressione(), dataInizio, dataFine);
                final ArrayList<Entry> umidita = filtra(dati.getUmidita(), dataInizio, dataFine);
                // The chart is drawn when at least one series has a point in the window. A series
                // with none is still added, just empty.
                final boolean vuoto = temperatura.isEmpty() && gas.isEmpty() && pressione.isEmpty() && umidita.isEmpty();

                new Handler(maContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (vuoto) {
                            // Tells the host that loading is over before reporting the empty
                            // window. The chart gets no data in this case.
                            listener.creaGraficoFiltratoFine();
                            listener.datiNonPresentiFiltrati();
                            return;
                        }
                        LineData data = new LineData();
                        // Temperature is scaled on the left axis, while the other three share the
                        // right one.
                        data.addDataSet(creaSerie(temperatura, "Temperatura", "temperatura", YAxis.AxisDependency.LEFT));
                        data.addDataSet(creaSerie(gas, "Gas", "gas", YAxis.AxisDependency.RIGHT));
                        data.addDataSet(creaSerie(pressione, "Pressione", "pressione", YAxis.AxisDependency.RIGHT));
                        data.addDataSet(creaSerie(umidita, "Umidità", "umidita", YAxis.AxisDependency.RIGHT));
                        mChart.setData(data);
                        mChart.invalidate();
                        // Ends the loading only after setData and invalidate, the same way the
                        // empty path does.
                        listener.creaGraficoFiltratoFine();
                    }
                });
            }
        }).start();
    }

    //le letture comprese tra inizio e fine (estremi inclusi), x in minuti
    private ArrayList<Entry> filtra(ArrayList<Data> letture, Date inizio, Date fine) {
        ArrayList<Entry> punti = new ArrayList<>();
        // letture comes from getData sorted by ascending date, so the points come out in ascending
        // x order.
        for (Data current : letture) {
            // Both ends are inclusive: a reading stamped exactly at dataFine is kept, and one a
            // second later is not. toMinutes truncates, so readings at 90,000,000 and 90,059,999
            // ms both land on x 1500.
            if (!current.getData().before(inizio) && !current.getData().after(fine))
                punti.add(new Entry(TimeUnit.MILLISECONDS.toMinutes(current.getData().getTime()), current.getValore()));
        }
        return punti;
    }

    private LineDataSet creaSerie(ArrayList<Entry> punti, String etichetta, String chiaveColore, YAxis.AxisDependency asse) {
        LineDataSet set = new LineDataSet(punti, etichetta);
        set.setAxisDependency(asse);
        // The key must equal the one aggiungiColore saves under, or a recolour will not show after
        // the refresh.
        set.setColor(grafici.ottieniColore(chiaveColore));
        set.setLineWidth(1.2f);
        set.setCircleColor(Color.BLACK);
        set.setCircleRadius(1.5f);
        set.setDrawValues(false);
        return set;
    }


    // bmb: un bottone per colore, salvato con la chiave di Grafici
    private void aggiungiColore(int immagine, int sfondo, final String chiave, final String nome) {
        bmb.addBuilder(new SimpleCircleButton.Builder()
                .normalImageRes(immagine)
                .normalColorRes(sfondo)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        // The picker hides the lightness and alpha sliders, so the colour comes
                        // from the wheel alone.
                        ColorPickerDialogBuilder
                                .with(maContext)
                                .density(5)
                                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                .setTitle("Colore " + nome)
                                .showLightnessSlider(false)
                                .showAlphaSlider(false)
                                .setPositiveButton("ok", new ColorPickerClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                        // Saved before the refresh so that the rebuilt chart reads
                                        // the new colour through ottieniColore.
                                        grafici.salvaSuShared(chiave, selectedColor);
                                        Toasty.success(maContext, "Colore " + nome + " modificato", Toast.LENGTH_SHORT).show();
                                        // The current chart is not recoloured in place. Instead
                                        // the host gets the same slave and window and rebuilds it.
                                        listener.refreshGraficoFiltrato(maContext, mongo, idSlave,
                                                yearInizio, monthInizio, dayInizio, hourInizio, minuteInizio,
                                                yearFine, monthFine, dayFine, hourFine, minuteFine);
                                    }
                                })
                                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                    // Cancel only dismisses the dialog, and nothing is saved.
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .build()
                                .show();
                    }
                }));
    }



    //******************+interface******************
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        if (context instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) context;
        } else {
            // Thrown at attach time so that caricaDati and the colour dialog can call the listener
            // without checks.
            throw new ClassCastException(context.toString() + " must implement GraficiFiltrati.OnItemSelectedListener");
        }
    }

    /**
     * Callbacks to the host: creaGraficoFiltratoFine ends the loading, refreshGraficoFiltrato rebuilds
     * the chart after a colour change, datiNonPresentiFiltrati reports an interval without readings.
     */
    public interface OnItemSelectedListener {
        void creaGraficoFiltratoFine();
        /**
         * Receives every constructor argument so the host can build an identical fragment.
         */
        void refreshGraficoFiltrato(Context context, ContattaMongoDB mongo, String idSlave,
                                    int yearInizio, int monthInizio, int dayInizio, int hourInizio, int minuteInizio,
                                    int yearFine, int monthFine, int dayFine, int hourFine, int minuteFine);
        void datiNonPresentiFiltrati();
    }

}
