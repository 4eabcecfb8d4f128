/*
 * Robolectric tests for the chart screens of MainActivity. Each test seeds readings at minute
 * offsets from today's midnight through oggi, selects a slave, and polls with aspetta until the
 * LineChart holds the expected series, because the screen loads its data off the main thread. The
 * helpers always look up the fragment in content_main and the chart again, since choosing a slave,
 * changing a colour or applying a filter swaps the fragment. Menus and dialogs are driven by
 * clicking views found by their text or content description. idle drains the main looper after
 * each click, so the dialog the click opens exists before the next lookup.
 */
package drararia.com.mongodb;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import layout.Accesso.Login;
import layout.Grafico.Grafici;
import layout.Grafico.GraficiFiltrati;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import thecube.com.mongodb.R;

import static drararia.com.mongodb.Ambiente.aspetta;
import static drararia.com.mongodb.Ambiente.dato;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GraficiTest {
    /**
     * Built by Ambiente.principale only after prepara has seeded the user, the devices and
     * yesterday's readings, so every test starts from the same data.
     */
    private MainActivity a;

    @Before
    public void prepara() throws Exception {
        Ambiente.prepara();
        Ambiente.utente("grafici@casa.it", true);
        Ambiente.master("m1", "grafici@casa.it", "Casa");
        Ambiente.slave("s1", "m1", "Cucina");
        Ambiente.slave("s2", "m1", "Garage");
        // ieri: fuori dal grafico del giorno
        dato("s1", "temperatura", 15, oggi(-60));
        // Like s1's reading above, this falls on the previous day. It is s2's only reading, which
        // is why selecting s2 later yields the "not recording" message.
        dato("s2", "temperatura", 18, oggi(-60));
        a = Ambiente.principale();
    }

    @Test
    public void graficoDelGiornoEColori() throws Exception {
        // One reading per series at 08:00, 08:10, 08:20 and 08:30. The valori array below follows
        // the same series order: temperature, gas, pressure, humidity.
        dato("s1", "temperatura", 21, oggi(480));
        dato("s1", "gas", 3, oggi(490));
        dato("s1", "pressione", 1013, oggi(500));
        dato("s1", "umidita", 55, oggi(510));
        a.onSlaveSelected("s1");
        aspetta(() -> grafico().getData().getDataSetCount() == 4);
        LineData d = grafico().getData();
        int[] valori = {21, 3, 1013, 55};
        for (int i = 0; i < 4; i++) {
            assertEquals(1, d.getDataSetByIndex(i).getEntryCount());
            assertEquals(valori[i], d.getDataSetByIndex(i).getEntryForIndex(0).getY(), 0);
        }
        // X values are minutes since the epoch, stored as floats. Numbers in the tens of millions
        // are beyond float's exact-integer range, so a delta of 2 absorbs the rounding.
        assertEquals(TimeUnit.MILLISECONDS.toMinutes(oggi(480).getTime()), d.getDataSetByIndex(0).getEntryForIndex(0).getX(), 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The private thread field is read now, while the fragment is still this Grafici instance,
        // so its liveness can be checked after the fragment has been replaced.
        Thread poller = poller();

        // A 10:00 reading arrives without reselecting the slave, so only the running poller can
        // append it as the second entry of the same LineData d.
        dato("s1", "temperatura", 23, oggi(600));
        aspetta(() -> d.getDataSetByIndex(0).getEntryCount() == 2);
        assertEquals(23, d.getDataSetByIndex(0).getEntryForIndex(1).getY(), 0);

        // Colore del gas dal menu
        menu("gas_icon");
        // Colour swatches carry a content description holding "#". The third one is chosen, and
        // its description is parsed as a colour string to get the expected int.
        View campione = trova(ShadowDialog.getLatestDialog(), "#", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).get(2);
        int colore = Color.parseColor(campione.getContentDescription().toString());
        campione.performClick();
        // Kept so the wait below can tell that OK actually replaced the fragment, rather than
        // passing on the old one.
        Fragment vecchio = frammento();
        ok(ShadowDialog.getLatestDialog());
        // The dataset count must exceed 1 so that index 1, the gas series, exists before its
        // colour is read.
        aspetta(() -> frammento() != vecchio && grafico().getData().getDataSetCount() > 1);
        assertEquals(colore, PreferenceManager.getDefaultSharedPreferences(a).getInt("gas", 0));
        assertEquals(colore, grafico().getData().getDataSetByIndex(1).getColor());
        // la schermata chiusa ferma il suo poller
        aspetta(() -> !poller.isAlive());

        // s2 has no reading dated today.
        a.onSlaveSelected("s2");
        aspetta(() -> "Il dispositivo selezionato non sta registrando dei dati".equals(messaggio()));

        // oggi solo gas: la sua serie ha il suo punto
        Ambiente.slave("s3", "m1", "Box");
        // A slave with only a gas reading today must still produce exactly one dataset holding one
        // entry.
        dato("s3", "gas", 5, oggi(480));
        a.onSlaveSelected("s3");
        aspetta(() -> grafico().getData().getDataSetCount() == 1);
        assertEquals(1, grafico().getData().getDataSetByIndex(0).getEntryCount());

        // ruotato: il grafico ricreato non carica nulla e l'app riparte dall'accesso
        Ambiente.controllo.recreate();
        // The recreated activity comes from the controller's get(), because the field a still
        // points at the destroyed instance.
        aspetta(() -> Ambiente.controllo.get().getFragmentManager().findFragmentById(R.id.splash_main) instanceof Login);
    }

    @Test
    public void graficoFiltrato() throws Exception {
        // Readings at 08:00, 08:30, 09:00, 10:00 and 10:01, chosen around the 08:30–10:00 filter
        // set below.
        dato("s1", "temperatura", 20, oggi(480));
        dato("s1", "temperatura", 22, oggi(510));
        dato("s1", "gas", 4, oggi(540));
        dato("s1", "pressione", 1000, oggi(600));
        dato("s1", "umidita", 60, oggi(601));
        a.onSlaveSelected("s1");
        aspetta(() -> grafico().getData().getDataSetCount() == 4);

        menu("ic_tempo");
        Calendar c = Calendar.getInstance();
        Dialog date = dialogo("smoothDateRangePicker");
        // Every DatePicker in the range dialog is set to today, so the range starts and ends on
        // the same day.
        for (View v : cerca(date.getWindow().getDecorView(), DatePicker.class, new ArrayList<>()))
            ((DatePicker) v).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ok(date);
        // The time dialog is looked up only after the date dialog's OK has opened it. cerca
        // returns the start picker before the end picker, in layout order.
        ArrayList<View> ore = cerca(dialogo("Timepickerdialog").getWindow().getDecorView(), TimePicker.class, new ArrayList<>());
        for (View v : ore) // a rotelle, non a orologio: i due orari sopra i pulsanti del dialog
            assertFalse(cerca(v, NumberPicker.class, new ArrayList<>()).isEmpty());
        ((TimePicker) ore.get(0)).setHour(8);
        ((TimePicker) ore.get(0)).setMinute(30);
        ((TimePicker) ore.get(1)).setHour(10);
        ((TimePicker) ore.get(1)).setMinute(0);
        ok(dialogo("Timepickerdialog"));
        // A GraficiFiltrati fragment alone is not enough: its chart data must also be non-null
        // before it is read.
        aspetta(() -> frammento() instanceof GraficiFiltrati && grafico().getData() != null);
        LineData d = grafico().getData();
        // With the 08:30–10:00 window, temperature keeps 22 (08:30) and drops 20 (08:00). Gas
        // keeps 09:00 and pressure keeps 10:00, while humidity at 10:01 falls outside. The counts
        // are therefore 1, 1, 1, 0, which shows both ends are inclusive.
        int[] conta = {1, 1, 1, 0};
        for (int i = 0; i < 4; i++)
            assertEquals(conta[i], d.getDataSetByIndex(i).getEntryCount());
        assertEquals(22, d.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0);

        // il punto in alto a destra è la pressione delle 10:00
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState). A touch at x
        // equal to the chart width and y 0 hits its top-right corner.
        grafico().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grafico().getWidth(), 0, 0));
        // The marker shows the value with no decimals, so the value 1000 must render as the text
        // "1000".
        assertEquals("1000", ((TextView) grafico().getMarker().findViewById(R.id.tvContent)).getText().toString());

        // A range years before every seeded reading, which must produce the empty-interval message
        // instead of a chart.
        a.creaGraficoFiltrato(2001, 0, 1, 0, 0, 2001, 0, 2, 0, 0, "s1");
        aspetta(() -> "In questo intervallo non sono stati rilevati dei dati.".equals(messaggio()));
        Ambiente.controllo.recreate();
    }

    // oggi a mezzanotte più i minuti dati
    private static Date oggi(int minuti) {
        // Calendar is lenient by default, so minutes outside 0–59 roll over. 480 gives 08:00
        // today, and -60 gives 23:00 the previous day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, minuti);
        // Seconds and milliseconds are zeroed so every timestamp is an exact minute, which the
        // X-value check relies on.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private Thread poller() throws Exception {
        // Reflection on the private field thread. It throws if the field is renamed, and get fails
        // if the current fragment is not a Grafici.
        Field campo = Grafici.class.getDeclaredField("thread");
        campo.setAccessible(true);
        return (Thread) campo.get(frammento());
    }

    private Fragment frammento() {
        return a.getFragmentManager().findFragmentById(R.id.content_main);
    }

    private LineChart grafico() {
        // Looked up on every call because each fragment swap brings a new chart view.
        return a.findViewById(R.id.chart1);
    }

    private void menu(String parola) {
        // bmb opens the menu dialog. The first idle lets it appear, and the item clicked is the
        // first view whose text matches parola.
        a.findViewById(R.id.bmb).performClick();
        idle();
        trova(ShadowDialog.getLatestDialog(), parola, View.FIND_VIEWS_WITH_TEXT).get(0).performClick();
        idle();
    }

    private Dialog dialogo(String tag) {
        // Casts straight away, so a missing tag or a non-dialog fragment fails the test with an
        // exception.
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static ArrayList<View> trova(Dialog d, String testo, int modo) {
        ArrayList<View> lista = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(lista, testo, modo);
        return lista;
    }

    private static ArrayList<View> cerca(View v, Class<?> tipo, ArrayList<View> trovati) {
        // Depth-first search that does not descend into a match, so a view of the same type nested
        // inside a match is not collected.
        if (tipo.isInstance(v))
            trovati.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                cerca(((ViewGroup) v).getChildAt(i), tipo, trovati);
        return trovati;
    }

    // OK di un AlertDialog, di supporto o del framework
    private static void ok(Dialog d) {
        // android.R.id.button1 is the positive button in both the framework and support
        // AlertDialogs, which is why one helper serves both.
        d.findViewById(android.R.id.button1).performClick();
        idle();
    }

    private static String messaggio() {
        // Returns null when the latest dialog has no standard message view, so polling on it
        // simply keeps waiting.
        TextView t = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, including work posted by the
        // preceding click.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
