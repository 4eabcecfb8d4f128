/*
 * Tests the home-screen widget end to end. A widget id is bound, and WidgetConfigureActivity is
 * driven through two device lists (master, then slave) until it returns RESULT_OK. Each press of
 * the refresh button must then show the slave's latest readings. letture writes batches of
 * readings at increasing timestamps. mostra waits on the temperature text because the widget
 * updates asynchronously. The last step signs out and checks that a failed refresh restores the
 * button and hides the spinner.
 */
package drararia.com.mongodb;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import drararia.com.mongodb.ConfigurazioniWidget.Widget;
import drararia.com.mongodb.ConfigurazioniWidget.WidgetConfigureActivity;

import layout.DeviceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import thecube.com.mongodb.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * The same id is bound to the widget, passed to the configuration activity, and expected back
     * in its result.
     */
    private static final int ID = 7;
    private Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));

    /** Widget posato → configurazione (master → slave) → i dati dello slave; il pulsante ricarica. */
    @Test
    public void widgetMostraEAggiornaLoSlave() throws Exception {
        Ambiente.prepara();
        Ambiente.utente("w@casa.it", true);
        Ambiente.master("M1", "w@casa.it", "Casa");
        Ambiente.slave("S1", "M1", "Cantina");
        // Minute 1 batch: humidity 70, temperature 35, gas 0.
        letture(1, 70, 35, 0);
        // il launcher lega il widget, poi apre la configurazione; ricrea le viste a ogni update
        manager.setAlwaysRecreateViewsDuringUpdate(true);
        manager.bindAppWidgetId(ID, new ComponentName(app, Widget.class));
        Activity conf = Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup().get();
        // The first list has no predecessor. The second call waits for a different DeviceList, the
        // slaves of the chosen master.
        scegli(conf, null);
        scegli(conf, ((DeviceList) conf.getFragmentManager().findFragmentById(R.id.content_main)));
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
        assertEquals(ID, shadowOf(conf).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // With these readings, the widget must show gas_icon, the danger bar for humidity, and the
        // danger colour on the temperature.
        mostra("Cantina", "70%", "35°", R.drawable.gas_icon);
        View v = manager.getViewFor(ID);
        assertEquals(View.VISIBLE, v.findViewById(R.id.umiditaProgressPericolo).getVisibility());
        assertEquals(app.getColor(R.color.widget_percent_pericolo), testo(R.id.gradiWidget).getCurrentTextColor());

        // The minute 2 batch is newer, so it replaces minute 1: the danger bar goes GONE, gas 1
        // shows gas_icon_bianco, and the text colour returns to normal.
        letture(2, 40, 20, 1);
        manager.getViewFor(ID).findViewById(R.id.aggiornaWidget).performClick();
        mostra("Cantina", "40%", "20°", R.drawable.gas_icon_bianco);
        assertEquals(View.GONE, manager.getViewFor(ID).findViewById(R.id.umiditaProgressPericolo).getVisibility());
        assertEquals(app.getColor(R.color.widget_text), testo(R.id.gradiWidget).getCurrentTextColor());
        // dopo un aggiornamento il pulsante funziona ancora
        letture(3, 66, 31, 0);
        manager.getViewFor(ID).findViewById(R.id.aggiornaWidget).performClick();
        mostra("Cantina", "66%", "31°", R.drawable.gas_icon);
        // senza utente collegato il pulsante torna al posto della rotella, anche quando il launcher
        // riapplica l'update alle viste che ha già
        manager.setAlwaysRecreateViewsDuringUpdate(false);
        // Signed out, refreshing must fail with a toast. With view recreation off, the shadow
        // reapplies the update to its existing views.
        FirebaseAuth.getInstance().signOut();
        manager.getViewFor(ID).findViewById(R.id.aggiornaWidget).performClick();
        Ambiente.aspetta(() -> "Widget non aggiornato".equals(ShadowToast.getTextOfLatestToast())
                && manager.getViewFor(ID).findViewById(R.id.aggiornaWidget).getVisibility() == View.VISIBLE
                && manager.getViewFor(ID).findViewById(R.id.progressWidget).getVisibility() == View.GONE);
    }

    private static void letture(int minuto, int umidita, int temperatura, int gas) {
        // A fixed base plus minute times 60000 ms, so a higher minute always makes a newer batch.
        Date d = new Date(1500000000000L + minuto * 60000L);
        Ambiente.dato("S1", "umidita", umidita, d);
        Ambiente.dato("S1", "temperatura", temperatura, d);
        Ambiente.dato("S1", "gas", gas, d);
    }

    // tocca la prima riga della lista, quando è una nuova lista
    private static void scegli(Activity a, Object prima) throws Exception {
        // Also requires exactly one row, so the click lands on the only device listed. f != prima
        // rejects the list from the previous step.
        Ambiente.aspetta(() -> {
            Object f = a.getFragmentManager().findFragmentById(R.id.content_main);
            return f instanceof DeviceList && f != prima
                    && ((ListView) a.findViewById(R.id.lista_device)).getChildCount() == 1;
        });
        ListView lv = a.findViewById(R.id.lista_device);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
    }

    private TextView testo(int id) {
        return manager.getViewFor(ID).findViewById(id);
    }

    private void mostra(String nome, String umidita, String gradi, int gas) throws Exception {
        // The temperature text is the last thing checked by the wait, so the other fields are read
        // only once the update has landed.
        Ambiente.aspetta(() -> manager.getViewFor(ID) != null && gradi.contentEquals(testo(R.id.gradiWidget).getText()));
        assertEquals(nome, testo(R.id.nomeWidget).getText().toString());
        assertEquals(umidita, testo(R.id.txtPercUmidita).getText().toString());
        ImageView icona = manager.getViewFor(ID).findViewById(R.id.presenzaGas);
        // getCreatedFromResId shows which drawable resource the icon was inflated from.
        assertEquals(gas, shadowOf(icona.getDrawable()).getCreatedFromResId());
    }
}
