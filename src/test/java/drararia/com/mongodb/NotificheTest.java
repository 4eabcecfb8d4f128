/*
 * Covers the notification settings and the alert service. impostazioni toggles the notification
 * switch, which removes or schedules a Receiver alarm. It then saves six numeric thresholds and
 * picks a colour, all checked through the default SharedPreferences. avvisi shows that the boot
 * broadcast reschedules the alarm only when notifications are enabled. It then fires that alarm so
 * Receiver starts Service, and compares the notification texts Service posts. The fields belong to
 * each test instance and bind to that test's Robolectric application and system services.
 */
package drararia.com.mongodb;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import service.Receiver;
import service.Service;

import thecube.com.mongodb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificheTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The shadow exposes scheduled alarms, so peekNextScheduledAlarm returns null when nothing is
     * set.
     */
    private final ShadowAlarmManager allarmi = shadowOf(app.getSystemService(AlarmManager.class));
    private final NotificationManager notifiche = app.getSystemService(NotificationManager.class);

    @Test
    public void impostazioni() throws Exception {
        Ambiente.prepara();
        Ambiente.utente("imp@thecube.it", true);
        var activity = Ambiente.principale();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_impostazioni, 0);
        Ambiente.aspetta(() -> activity.findViewById(R.id.switch_notifiche) != null);

        View interruttore = activity.findViewById(R.id.switch_notifiche);
        // The first click turns notifications off, which removes the alarm and stores false. The
        // second click must schedule an alarm whose PendingIntent targets Receiver.
        interruttore.performClick();
        assertNull(allarmi.peekNextScheduledAlarm());
        assertFalse(preferenze.getBoolean("visualizzaNotifiche", true));
        interruttore.performClick();
        assertEquals(Receiver.class.getName(), shadowOf(allarmi.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        int[] campi = {R.id.min_temp, R.id.max_temp, R.id.min_pres, R.id.max_pres, R.id.min_umid, R.id.max_umid};
        String[] chiavi = {Service.minTemp, Service.maxTemp, Service.minPres, Service.maxPres, Service.minUmid, Service.maxUmid};
        for (int i = 0; i < 6; i++) {
            // Values are i*10-20: -20, -10, 0, 10 and 20, while the last field (max humidity) gets
            // non-numeric text. Once corrected to "30", it fits the same formula for i = 5.
            activity.<EditText>findViewById(campi[i]).setText(i == 5 ? "tanto" : String.valueOf(i * 10 - 20));
        }
        activity.findViewById(R.id.btn_salva).performClick();
        // One invalid field sets an error on it and blocks the whole save, so even the valid first
        // key is absent.
        assertNotNull(activity.<EditText>findViewById(campi[5]).getError());
        assertFalse(preferenze.contains(chiavi[0]));
        activity.<EditText>findViewById(campi[5]).setText("30");
        activity.findViewById(R.id.btn_salva).performClick();
        for (int i = 0; i < 6; i++) {
            // The default 99 is outside every expected value, so a key that was not saved fails
            // here.
            assertEquals(i * 10 - 20, preferenze.getInt(chiavi[i], 99));
        }

        activity.findViewById(R.id.btn_colore_notifiche).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        var campioni = new ArrayList<View>();
        dialogo.getWindow().getDecorView().findViewsWithText(campioni, "#", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View scelto = campioni.get(2);
        scelto.performClick();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The colour is written asynchronously after the positive button, hence the wait on the
        // key.
        Ambiente.aspetta(() -> preferenze.contains("coloreNotifiche"));
        assertEquals(Color.parseColor(scelto.getContentDescription().toString()), preferenze.getInt("coloreNotifiche", 0));
        Ambiente.controllo.recreate();
    }

    @Test
    public void avvisi() throws Exception {
        Ambiente.prepara();
        Intent avvio = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // dopo il riavvio l'allarme torna solo se le notifiche sono attive
        preferenze.edit().putBoolean("visualizzaNotifiche", false).commit();
        // With notifications off, the boot broadcast must leave no alarm scheduled.
        app.sendBroadcast(avvio);
        Ambiente.aspetta(() -> true);
        assertNull(allarmi.peekNextScheduledAlarm());
        preferenze.edit().putBoolean("visualizzaNotifiche", true).commit();
        app.sendBroadcast(avvio);
        Ambiente.aspetta(() -> allarmi.peekNextScheduledAlarm() != null);

        // nessuno collegato
        assertEquals(Collections.singletonList(app.getString(R.string.collegati_alert)), servizio(1));

        Ambiente.utente("avvisi@thecube.it", true);
        Ambiente.master("m1", "avvisi@thecube.it", "Casa");
        Ambiente.slave("s1", "m1", "Cucina");
        Ambiente.slave("s2", "m1", "Sala");
        // Lowering maxUmid to 5 turns s1's humidity of 10 into an alert. With the other three
        // readings, Cucina gets four alerts.
        preferenze.edit().putInt(Service.maxUmid, 5).commit();
        Ambiente.dato("s1", "temperatura", 40, new Date());
        Ambiente.dato("s1", "pressione", -40, new Date());
        Ambiente.dato("s1", "umidita", 10, new Date());
        Ambiente.dato("s1", "gas", 11, new Date());
        // conta solo l'ultima rilevazione di ogni tipo
        Ambiente.dato("s2", "temperatura", 20, new Date());
        // new Date(0) is older than the 20 reading, so 50 is ignored and s2 reports no problem.
        Ambiente.dato("s2", "temperatura", 50, new Date(0));
        Ambiente.dato("s2", "gas", 3, new Date());
        var attesi = new ArrayList<String>();
        for (int testo : new int[]{R.string.gas_alert, R.string.temperatura_alert, R.string.umidita_alert, R.string.pressione_alert}) {
            // Expected texts are the slave's name, a colon, then the alert string.
            attesi.add("Cucina:" + app.getString(testo));
        }
        attesi.add("Sala:" + app.getString(R.string.no_problem_alert));
        // Sorted because servizio sorts the posted texts, whose order is not fixed.
        Collections.sort(attesi);
        assertEquals(attesi, servizio(5));
    }

    // l'allarme scatta: Receiver avvia Service, che posta le notifiche dal suo thread
    private ArrayList<String> servizio(int quante) throws Exception {
        // Clears earlier notifications so the count covers only this run.
        notifiche.cancelAll();
        // Fires the scheduled PendingIntent as if the alarm had gone off, delivering it to
        // Receiver.
        allarmi.peekNextScheduledAlarm().operation.send();
        Ambiente.aspetta(() -> true);
        Intent servizio = shadowOf(app).getNextStartedService();
        assertEquals(Service.class.getName(), servizio.getComponent().getClassName());
        // Robolectric only records startService, so the Service is built and started by hand with
        // the recorded intent.
        Service s = Robolectric.buildService(Service.class, servizio).create().startCommand(0, 1).get();
        // il servizio si ferma solo dopo aver postato gli avvisi
        Ambiente.aspetta(() -> shadowOf(s).isStoppedBySelf());
        // Asserted only after the service stopped itself, since the wait above covers the posting.
        assertEquals(quante, shadowOf(notifiche).size());
        var testi = new ArrayList<String>();
        for (Notification n : shadowOf(notifiche).getAllNotifications()) {
            testi.add(shadowOf(n).getContentText().toString());
        }
        Collections.sort(testi);
        return testi;
    }
}
