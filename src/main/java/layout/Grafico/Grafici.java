/*
 * Shows a live line chart of one device's temperature, gas, pressure and humidity readings,
 * fetched through ContattaMongoDB for idSlave. onViewCreated sets up the chart and a floating
 * menu, then feedMultiple starts a background thread. The thread skips the readings confrontaData
 * finds earlier than today and posts each remaining one to the main thread through the addEntry
 * methods. It then polls again every second, continuing from the indices it reached. The host
 * activity, set in onAttach as an OnItemSelectedListener, hears when loading starts and ends, when
 * starting fails, when a series color changes and when a date and time range is picked. Series
 * colors live in the default SharedPreferences, under keys that ottieniColore and salvaSuShared
 * share.
 */
package layout.Grafico;

import MongoConnection.ContattaMongoDB;
import MongoConnection.Data;
import MongoConnection.MongoData;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;
import com.nightonke.boommenu.BoomMenuButton;

import es.dmoral.toasty.Toasty;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import thecube.com.mongodb.R;

/**
 * Implements OnTimeSetListener so that the range time picker, opened after a date range is chosen,
 * reports back to onTimeSet of this fragment.
 */
public class Grafici extends Fragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Shared by the setup code and the runnables the poller posts; every change to it runs on the
     * main thread, because the background thread only reaches it through a Handler on the main
     * looper.
     */
    private LineChart mChart;
    private BoomMenuButton bmb;
    /**
     * Assigned in onAttach, before the view is created, so onViewCreated and the poller can call
     * it without a null check.
     */
    private OnItemSelectedListener listener;
    /**
     * Built in onViewCreated and shown by the clock button of the menu; its callback chains into
     * the time picker.
     */
    private SmoothDateRangePickerFragment smoothDateRangePickerFragment;
    /**
     * Set only by the three-argument constructor; null after the system recreates the fragment
     * through the empty one.
     */
    private ContattaMongoDB mongo;
    /**
     * The context passed to the constructor, used for dialogs, toasts, preferences and the main
     * looper; it is not the one onAttach receives.
     */
    private Context maContext;
    /**
     * The single polling thread; each feedMultiple call replaces it, and it is interrupted there
     * and in onDestroyView.
     */
    private Thread thread;
    /**
     * Start and end of the picked date range, kept here between onDateRangeSet and onTimeSet
     * because the date and time pickers report separately.
     */
    private int yearInizio;
    private int monthInizio;
    private int dayInizio;
    private int yearFine;
    private int monthFine;
    private int dayFine;
    /**
     * Device id passed to getData on every poll and handed back to the host with each filter and
     * refresh request.
     */
    private String idSlave;


    /**
     * Used by the framework when it recreates the fragment; it leaves mongo and maContext null,
     * which onViewCreated checks before doing anything.
     */
    public Grafici()
    {

    }

    /**
     * The lint suppression is needed because fragments are expected to have only a no-argument
     * constructor; these arguments are not restored on recreation.
     */
    @SuppressLint("ValidFragment")
    public Grafici(Context context, ContattaMongoDB mongo, String idSlave)
    {
        this.maContext =context;
        this.mongo = mongo;
        this.idSlave = idSlave;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_grafici, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system through the empty constructor: there is no device to load, and
        // the host replaces this screen once it has started again.
        if (mongo == null)
            return;

         // Created before caricaBmb so the time-range button has a picker to show; the listener
         // stores the range, then asks for the start and end times.
         smoothDateRangePickerFragment = SmoothDateRangePickerFragment.newInstance(
                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                               int yearStart, int monthStart,
                                               int dayStart, int yearEnd,
                                               int monthEnd, int dayEnd) {
                        yearInizio=yearStart;
                        yearFine=yearEnd;
                        monthInizio=monthStart;
                        monthFine=monthEnd;
                        dayInizio=dayStart;
                        dayFine=dayEnd;

                        // The time picker opens preset to the current hour and minute in 24-hour
                        // mode, with this fragment as its listener.
                        Calendar now = Calendar.getInstance();
                        TimePickerDialog tpd = TimePickerDialog.newInstance(Grafici.this, now.get(Calendar.HOUR_OF_DAY),now.get(Calendar.MINUTE),true);
                        tpd.show(getFragmentManager(), "Timepickerdialog");


                    }
                });




        // The menu is empty until caricaBmb adds its five buttons.
        bmb = view.findViewById(R.id.bmb);
        caricaBmb();





        mChart = view.findViewById(R.id.chart1);
        // The description text is off, while touch, drag and scale let the user pan and zoom along
        // the time axis.
        mChart.getDescription().setEnabled(false);

        mChart.setTouchEnabled(true);

        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);

        // Only the left axis is drawn, so the series bound to the right axis (gas, pressure,
        // humidity) are plotted without right-axis labels.
        mChart.getAxisRight().setEnabled(false);

        // custom marker view quando si seleziona una linea
        MyMarkerView mv = new MyMarkerView(maContext, R.layout.custom_marker_view);
        mv.setChartView(mChart);
        mChart.setMarker(mv);


        // An empty LineData is set now because the addEntry methods do nothing when getData() is
        // null; they need this container to add their data sets to.
        LineData data = new LineData();
        data.setValueTextColor(Color.BLACK);


        mChart.setData(data);

        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextColor(Color.BLACK);

        final XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setTextSize(10f);
        //metto il colore delle etichette
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setCenterAxisLabels(true);

        // X values are minutes since the epoch, so they are turned back into milliseconds before
        // formatting; for example 90 gives 5,400,000 ms, which is 01:30 UTC on 1 January 1970,
        // printed in the device time zone.
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            private SimpleDateFormat mFormat = new SimpleDateFormat("dd/MM HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                long millis = TimeUnit.MINUTES.toMillis((long) value);
                return mFormat.format(new Date(millis));
            }
        });

        // Catches only failures raised while starting the poller; exceptions inside the background
        // thread never reach this block. On failure, the host is told that loading has ended and
        // that no data is present.
        try {
            mChart.setMaxVisibleValueCount(20);
            feedMultiple();
        }
        catch (Exception e)
        {
            listener.fineCaricamentoGrafico();
            listener.datiNonPresenti();



        }
    }


    /**
     * Restarts the poller so that one thread feeds the chart. The host hears
     * inizioCaricamentoGrafico before the first fetch. fineCaricamentoGrafico follows once the
     * first batch is on the chart or once the no-data dialog is shown.
     */
    private void feedMultiple() {

        // An earlier poller stops at its next sleep or refetch once interrupted.
        if (thread != null)
            thread.interrupt();
        listener.inizioCaricamentoGrafico();


            thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the background thread, so the read is kept off the main thread.
                        MongoData dati = mongo.getData(idSlave);
                        ArrayList<Data> temperatura = dati.getTemperature();
                        ArrayList<Data> pressione = dati.getPressione();
                        ArrayList<Data> umidita = dati.getUmidita();
                        ArrayList<Data> gas = dati.getGas();

                        // Builds today at 01:00 local time: the current date is formatted and
                        // parsed back to drop the time of day, and then the hour is set. If
                        // parsing fails, date2 keeps the current time with only the hour changed.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                        Date date = new Date(System.currentTimeMillis());
                        String giorno_oggi = dateFormat.format(date);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ITALY);
                        Date date2 = date;
                        try {
                            date2 = formatter.parse(giorno_oggi);
                        } catch (Exception e) {
                        }
                        date2.setHours(1);

                        final Date finalDate = new Date(date2.getTime());
                        // Each counter becomes the index of the first entry to plot for its
                        // series, and it carries over between polls.
                        int temp = 0, pres = 0, umi = 0, gass = 0;

                        //rendo efficiente cercando dall'ultimo dato in poi nell'array quindi partendo dal primo inserimento di oggi fino all'ultimo
                        for (Data current : temperatura) {
                            // confrontaData compares year, month and day only, so with finalDate
                            // on 15 June an entry of 14 June is counted and one of 15 June stops
                            // the count. The break relies on entries being in date order.
                            if (!confrontaData(current.getData(), finalDate))
                                break;
                            temp++;
                        }

                        for (Data current : pressione) {
                            if (!confrontaData(current.getData(), finalDate))
                                break;
                            pres++;
                        }

                        for (Data current : umidita) {
                            if (!confrontaData(current.getData(), finalDate))
                                break;
                            umi++;
                        }

                        for (Data current : gas) {
                            if (!confrontaData(current.getData(), finalDate))
                                break;
                            gass++;
                        }


                        // True when no series has an entry that stops the count, which includes
                        // every list being empty, since 0 equals a size of 0. The dialog, hiding
                        // the chart and the end-of-loading call touch the UI, so they are posted,
                        // and the thread ends without polling.
                        if(temp == temperatura.size() && pres == pressione.size() && umi == umidita.size() && gass == gas.size()){
                            Handler mainHandler = new Handler(maContext.getMainLooper());

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(maContext)
                                            .setMessage("Il dispositivo selezionato non sta registrando dei dati")
                                            .setCancelable(false)
                                            .setPositiveButton("OK",null)
                                            .show();
                                    // INVISIBLE rather than GONE, so the chart keeps its space in
                                    // the layout.
                                    mChart.setVisibility(View.INVISIBLE);
                                    listener.fineCaricamentoGrafico();
                                }
                            };
                            mainHandler.post(myRunnable);

                            return;
                        }


                        // Marks the first pass, after which the chart is animated and the host is
                        // told that loading ended.
                        boolean primaVolta = true;

                        while (true) {



                            //riempio prima i grafici fino ad arrivare all'ultimo elemento
                            if(temperatura.size()>0) {
                                // Each reading gets its own post; the main looper runs them in the
                                // order posted, so points reach their series in list order.
                                for (; temp < temperatura.size(); temp++) {
                                    // Copied into final locals because the posted Runnable reads
                                    // them later on the main thread, after temp has moved on.
                                    final int valore = temperatura.get(temp).getValore();
                                    final Date data = temperatura.get(temp).getData();
                                    Handler mainHandler = new Handler(maContext.getMainLooper());

                                    Runnable myRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            addEntryTemp(valore, TimeUnit.MILLISECONDS.toMinutes(data.getTime()));

                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }
                            }
                            // Feeding order is temperature, gas, pressure, humidity. The first
                            // entry of each series creates its data set, found later by its label.
                            if(gas.size()>0) {
                                for (; gass < gas.size(); gass++) {
                                    final int valore = gas.get(gass).getValore();
                                    final Date data = gas.get(gass).getData();
                                    Handler mainHandler = new Handler(maContext.getMainLooper());

                                    Runnable myRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            addEntryGas(valore, TimeUnit.MILLISECONDS.toMinutes(data.getTime()));
                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }
                            }

                            if(pressione.size()>0) {
                                for (; pres < pressione.size(); pres++) {
                                    final int valore = pressione.get(pres).getValore();
                                    final Date data = pressione.get(pres).getData();
                                    Handler mainHandler = new Handler(maContext.getMainLooper());

                                    Runnable myRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            addEntryPres(valore, TimeUnit.MILLISECONDS.toMinutes(data.getTime()));
                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }
                            }

                            if(umidita.size()>0) {
                                for (; umi < umidita.size(); umi++) {
                                    final int valore = umidita.get(umi).getValore();
                                    final Date data = umidita.get(umi).getData();
                                    Handler mainHandler = new Handler(maContext.getMainLooper());

                                    Runnable myRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            addEntryUmid(valore, TimeUnit.MILLISECONDS.toMinutes(data.getTime()));
                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }

                            }

                            //se  e' la prima volta non mi rimane che notificare che sono stati riempiti i grafici per la prima volta
                            if (primaVolta) {
                                // Posted after every entry of the first pass, so the animation and
                                // fineCaricamentoGrafico run once those points are on the chart.
                                Handler mainHandler = new Handler(maContext.getMainLooper());

                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        mChart.animateXY(1000, 1000);
                                        mChart.invalidate();
                                        listener.fineCaricamentoGrafico();
                                    }
                                };
                                mainHandler.post(myRunnable);
                                primaVolta=false;
                            }
                            // Polling interval: one second between reads. An interrupt, in the
                            // sleep or in the refetch, ends this poller.
                            try {
                                Thread.sleep(1000);
                                dati = mongo.getData(idSlave);
                            } catch (Exception E) {
                                return;
                            }
                            // The counters are not reset, so the next pass posts only readings
                            // past the previous list sizes; this relies on new readings being
                            // appended at the end of each list.
                            temperatura = dati.getTemperature();
                            gas = dati.getGas();
                            pressione = dati.getPressione();
                            umidita = dati.getUmidita();

                        }

                    }
                });
            // Started after the field is assigned, so a later feedMultiple or onDestroyView
            // interrupts this thread.
            thread.start();


    }



    /**
     * Returns true when any one of year, month or day of a is lower than the same field of b, each
     * field tested on its own. For example, a = 20 March and b = 5 April of the same year gives
     * true through the month, and equal dates give false.
     */
    public boolean confrontaData(Date a, Date b)
    {
        if(a.getYear()<b.getYear() || a.getMonth()< b.getMonth() || a.getDate()<b.getDate() || a.getHours()<0)
            return true;
        else return false;
    }



    /**
     * Adds one temperature point to its data set, creating that set on first use. data is the x
     * value in minutes since the epoch.
     */
    private void addEntryTemp(int temp, Long data) {

        LineData data1 = mChart.getData();

        if (data1 != null) {

            // Each series is found by its label, so it keeps its own set whatever order the sets
            // were created in.
            ILineDataSet setProva = data1.getDataSetByLabel("Temperatura", false);

            if (setProva == null) {


                    // New sets start empty and take their line color from ottieniColore, so a
                    // saved color applies only to sets created after it was saved.
                    LineDataSet set = new LineDataSet(null, "Temperatura");
                    // Temperature is the only series scaled on the left axis.
                    set.setAxisDependency(YAxis.AxisDependency.LEFT);
                    set.setColor(ottieniColore("temperatura"));
                    set.setCircleColor(Color.BLACK);
                    set.setLineWidth(1.2f);
                    set.setCircleRadius(1.5f);
                    set.setFillAlpha(65);
                    set.setFillColor(ColorTemplate.getHoloBlue());
                    set.setHighLightColor(Color.rgb(244, 117, 117));
                    set.setDrawCircleHole(false);
                    set.setValueTextColor(Color.WHITE);
                    set.setValueTextSize(9f);

                    set.setDrawValues(false);

                    data1.addDataSet(set);

            }


            // Looked up again by label because setProva is still null when the set was just
            // created.
            data1.addEntry(new Entry(data, temp), data1.getIndexOfDataSet(data1.getDataSetByLabel("Temperatura", false)));


            // notifyDataChanged recomputes the data's bounds, and notifyDataSetChanged then
            // updates the chart to them; unlike the other three series, temperature changes
            // neither the visible range nor the scroll position.
            data1.notifyDataChanged();


            // let the chart know it's data has changed
            mChart.notifyDataSetChanged();


        }
    }



    /**
     * Same as addEntryTemp for gas, bound to the right axis. It also limits the view to 5 x units,
     * which here means 5 minutes.
     */
    private void addEntryGas(int val, Long data) {

        LineData data1 = mChart.getData();

        if (data1 != null) {

            ILineDataSet setProva = data1.getDataSetByLabel("Gas", false);

            if (setProva == null) {

                    LineDataSet set = new LineDataSet(null, "Gas");
                    // Bound to the right axis, which onViewCreated switches off, so gas is scaled
                    // on its own but shows no axis labels.
                    set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    // The key "gas" must match the one the gas button's OK handler saves with
                    // salvaSuShared.
                    set.setColor(ottieniColore("gas"));
                    set.setCircleColor(Color.BLACK);
                    set.setLineWidth(1.2f);
                    set.setCircleRadius(1.5f);
                    set.setFillAlpha(65);
                    set.setFillColor(Color.RED);
                    set.setDrawCircleHole(false);
                    set.setHighLightColor(Color.rgb(244, 117, 117));
                    set.setValueTextColor(Color.WHITE);
                    set.setValueTextSize(9f);


                    set.setDrawValues(false);

                    data1.addDataSet(set);
            }



            // The x value is the Long minute count, stored as a float in the Entry.
            data1.addEntry(new Entry(data, val), data1.getIndexOfDataSet(data1.getDataSetByLabel("Gas", false)));


            data1.notifyDataChanged();

            // let the chart know it's data has changed
            mChart.notifyDataSetChanged();

            // limit the number of visible entries
            mChart.setVisibleXRangeMaximum(5);

            // move to the latest entry
            mChart.moveViewToX(data);


        }
    }

    /**
     * Same pattern for pressure.
     */
    private void addEntryPres(int val, Long data) {

        LineData data1 = mChart.getData();

        if (data1 != null) {

            ILineDataSet setProva = data1.getDataSetByLabel("Pressione", false);

            if (setProva == null) {

                    LineDataSet set = new LineDataSet(null, "Pressione");
                    // Also on the right axis, with the same fill settings as humidity; the two
                    // series differ in their line colors from ottieniColore.
                    set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    set.setColor(ottieniColore("pressione"));
                    set.setCircleColor(Color.BLACK);
                    set.setLineWidth(1.2f);
                    set.setCircleRadius(1.5f);
                    set.setFillAlpha(65);

                    set.setFillColor(ColorTemplate.colorWithAlpha(Color.YELLOW, 200));
                    set.setDrawCircleHole(false);
                    set.setHighLightColor(Color.rgb(244, 117, 117));
                    set.setValueTextColor(Color.WHITE);
                    set.setValueTextSize(9f);


                    set.setDrawValues(false);

                    data1.addDataSet(set);

            }

            data1.addEntry(new Entry(data, val), data1.getIndexOfDataSet(data1.getDataSetByLabel("Pressione", false)));


            data1.notifyDataChanged();

            // let the chart know it's data has changed
            mChart.notifyDataSetChanged();

            // limit the number of visible entries
            mChart.setVisibleXRangeMaximum(5);

            // move to the latest entry
            mChart.moveViewToX(data);


        }
    }


    /**
     * Same pattern for humidity.
     */
    private void addEntryUmid(int val, Long data) {

        LineData data1 = mChart.getData();

        if (data1 != null) {

            ILineDataSet setProva = data1.getDataSetByLabel("Umidità", false);

            if (setProva == null) {
                // The label carries the accent, while the preference key passed to ottieniColore
                // does not; salvaSuShared writes the same unaccented key.
                LineDataSet set = new LineDataSet(null, "Umidità");
                set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                set.setColor(ottieniColore("umidita"));
                set.setCircleColor(Color.BLACK);
                set.setLineWidth(1.2f);
                set.setCircleRadius(1.5f);
                set.setFillAlpha(65);

                set.setFillColor(ColorTemplate.colorWithAlpha(Color.YELLOW, 200));
                set.setDrawCircleHole(false);
                set.setHighLightColor(Color.rgb(244, 117, 117));
                set.setValueTextColor(Color.WHITE);
                set.setValueTextSize(9f);


                set.setDrawValues(false);

                data1.addDataSet(set);
            }


            // The lookup must use the accented label, exactly as the set was created, or no set is
            // found.
            data1.addEntry(new Entry(data, val), data1.getIndexOfDataSet(data1.getDataSetByLabel("Umidità", false)));


            data1.notifyDataChanged();

            // let the chart know it's data has changed
            mChart.notifyDataSetChanged();

            // limit the number of visible entries
            mChart.setVisibleXRangeMaximum(5);

            // move to the latest entry
            mChart.moveViewToX(data);


        }
    }


    // bmb

    public void caricaBmb() {
        // Adds five buttons in the order gas, humidity, time range, temperature and pressure; each
        // listener ignores index and acts on its own series. The four color buttons save the
        // picked color and ask the host to rebuild the charts, since colors are read only when a
        // data set is created.
        SimpleCircleButton.Builder builder = new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.gas_icon)
                .normalColorRes(R.color.giallo)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        ColorPickerDialogBuilder
                                .with(maContext)
                                .density(5)
                                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                .setTitle("Colore gas")
                                .showLightnessSlider(false)
                                .showAlphaSlider(false)
                                .setOnColorSelectedListener(new OnColorSelectedListener() {
                                    @Override
                                    public void onColorSelected(int selectedColor) {

                                    }
                                })
                                .setPositiveButton("ok", new ColorPickerClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                                        // Only the OK button saves; picking on the wheel alone
                                        // changes nothing, and cancel leaves the old color.
                                        salvaSuShared("gas",selectedColor);
                                        Toasty.success(maContext, "Colore gas modificato", Toast.LENGTH_SHORT).show();
                                        // The host rebuilds the charts with the same connection
                                        // and device, so the new color is read when the sets are
                                        // created again.
                                        listener.refreshGrafici(maContext, mongo, idSlave);

                                    }
                                })
                                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .build()
                                .show();
                    }
                });
        bmb.addBuilder(builder);



        SimpleCircleButton.Builder builder1 = new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.humidity)
                .normalColorRes(R.color.secondoFragment)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        ColorPickerDialogBuilder
                                .with(maContext)
                                .density(5)
                                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                .setTitle("Colore Umidità")
                                .showLightnessSlider(false)
                                .showAlphaSlider(false)
                                .setOnColorSelectedListener(new OnColorSelectedListener() {
                                    @Override
                                    public void onColorSelected(int selectedColor) {

                                    }
                                })
                                .setPositiveButton("ok", new ColorPickerClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                                        // Saved under "umidita", the key addEntryUmid reads.
                                        salvaSuShared("umidita", selectedColor);

                                        Toasty.success(maContext, "Colore umidità modificato", Toast.LENGTH_SHORT).show();

                                        listener.refreshGrafici(maContext, mongo, idSlave);


                                    }
                                })
                                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .build()
                                .show();

                    }
                });
        bmb.addBuilder(builder1);


        SimpleCircleButton.Builder builder2 = new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.ic_tempo)
                .normalColorRes(R.color.rosso)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        // Opens the date range picker; its listener then opens the time picker,
                        // and onTimeSet sends the full range to the host.
                        smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");

                    }
                });
        bmb.addBuilder(builder2);


        SimpleCircleButton.Builder builder3 = new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.thermometer)
                .normalColorRes(R.color.arancio)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        ColorPickerDialogBuilder
                                .with(maContext)
                                .density(5)
                                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                .setTitle("Colore Temperatura")
                                .showLightnessSlider(false)
                                .showAlphaSlider(false)
                                .setOnColorSelectedListener(new OnColorSelectedListener() {
                                    @Override
                                    public void onColorSelected(int selectedColor) {

                                    }
                                })
                                .setPositiveButton("ok", new ColorPickerClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                        // Saved under "temperatura", the key addEntryTemp reads.
                                        salvaSuShared("temperatura",selectedColor);
                                        Toasty.success(maContext, "Colore temperatura modificato", Toast.LENGTH_SHORT).show();
                                        listener.refreshGrafici(maContext, mongo, idSlave);

                                    }
                                })
                                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .build()
                                .show();

                    }
                });
        bmb.addBuilder(builder3);



        SimpleCircleButton.Builder builder4 = new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.pressure)
                .normalColorRes(R.color.white)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        ColorPickerDialogBuilder
                                .with(maContext)
                                .density(5)
                                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                .setTitle("Colore pressione")
                                .showLightnessSlider(false)
                                .showAlphaSlider(false)
                                .setOnColorSelectedListener(new OnColorSelectedListener() {
                                    @Override
                                    public void onColorSelected(int selectedColor) {

                                    }
                                })
                                .setPositiveButton("ok", new ColorPickerClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                                        // Saved under "pressione", the key addEntryPres reads.
                                        salvaSuShared("pressione", selectedColor);
                                        Toasty.success(maContext, "Colore pressione modificato", Toast.LENGTH_SHORT).show();
                                        listener.refreshGrafici(maContext, mongo, idSlave);


                                    }
                                })
                                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .build()
                                .show();

                    }
                });
        bmb.addBuilder(builder4);



    }


    /**
     * Reads the color saved under daDove in the default SharedPreferences. It falls back to
     * colorePrincipale when none is saved or when reading fails, for example if the key holds a
     * value of another type.
     */
    public int ottieniColore(String daDove){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(maContext);
        Integer s = ContextCompat.getColor(maContext, R.color.colorePrincipale);
        try {
            s = sharedPreferences.getInt(daDove, s);
        } catch (Exception e) {
        }

        return s;
    }


    /**
     * Writes synchronously with commit, so the value is stored before the caller asks the host to
     * refresh; any failure is ignored and the old color stays.
     */
    public void salvaSuShared(String cosa,int valore)
    {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(maContext);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(cosa, valore);
            editor.commit();
        }
        catch (Exception e)
        {

        }


    }







    /**
     * The poller feeds this view's chart, so it ends with the view; onViewCreated starts a new one
     * when the screen comes back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (thread != null)
            thread.interrupt();
    }

    //******************+interface******************
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Casting the host here lets every callback in the fragment use listener directly; a host
        // that does not implement the interface fails at once with ClassCastException.
        if (context instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement MyListFragment.OnItemSelectedListener");
        }
    }

    /**
     * Callbacks the host implements: the loading pair brackets the first load, datiNonPresenti
     * follows a failed start, refreshGrafici follows a color change, and creaGraficoFiltrato
     * carries a picked range.
     */
    public interface OnItemSelectedListener {
        /**
         * Receives the stored start date, the start time, the stored end date, the end time and
         * idSlave, in that order.
         */
        void creaGraficoFiltrato(int yearInizio, int monthInizio, int dayInizio, int hourOfDayInizio, int minuteInizio, int yearFine, int monthFine, int dayFine, int hourOfDayFine, int minuteFine,String idSlave);
        void refreshGrafici(Context context, ContattaMongoDB mongo, String idSlave);
        void inizioCaricamentoGrafico();
        void fineCaricamentoGrafico();
        void datiNonPresenti();
    }

    /**
     * Called by the time picker opened from onDateRangeSet, so the date fields already hold the
     * range; hourOfDay and minute are the start, and the End values are the end.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, final int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd) {
        listener.creaGraficoFiltrato(yearInizio,monthInizio,dayInizio,hourOfDay,minute,yearFine,monthFine,dayFine,hourOfDayEnd,minuteEnd,idSlave);
    }

}
