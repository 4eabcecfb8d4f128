/*
 * Robolectric tests of the device screens opened from the navigation drawer, run on MainActivity
 * with a signed-in user whose masters and slaves are put in the in-memory database first. The
 * device list is checked by its row names, and ProprietaItem by the record it writes. Adding a
 * master is checked by a Bluetooth exchange: the app writes the user's email on the socket and
 * reads back a master id. The helpers wait with Ambiente.aspetta, because lists and dialogs fill
 * in only as the main looper runs.
 */
package drararia.com.mongodb;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mongodb.client.model.Filters;

import layout.DeviceList;
import layout.ProprietaItem;
import layout.splash.Benvenuto;

import org.bson.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import thecube.com.mongodb.R;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DispositiviTest {

    /** Tutti gli slave dell'utente, i master, gli slave di un master, il refresh, Back e il filtro. */
    @Test
    public void listeDeiDispositivi() throws Exception {
        Ambiente.prepara();
        Ambiente.utente("d@casa.it", true);
        Ambiente.master("M1", "d@casa.it", "Casa");
        Ambiente.master("M2", "d@casa.it", "Garage");
        Ambiente.slave("S1", "M1", "Cucina");
        Ambiente.slave("S2", "M2", "Box");
        // A master and a slave owned by another email, which must not appear in this user's lists.
        Ambiente.master("MX", "altro@casa.it", "Altrui");
        Ambiente.slave("SX", "MX", "Estranea");
        MainActivity a = Ambiente.principale();
        voce(a, R.id.nav_device);
        DeviceList f = lista(a, null, asList("Cucina", "Box"));
        // Read from the toolbar menu. As the asserts below check, it shows on the list of all
        // slaves and is hidden on the masters and on one master's slaves.
        MenuItem filtro = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.filtroDevice);
        assertTrue(filtro.isVisible());
        // Added after the list loaded, so the list shows it only once onRefresh reloads.
        Ambiente.slave("S3", "M1", "Bagno");
        f.onRefresh();
        f = lista(a, null, asList("Cucina", "Box", "Bagno"));

        shadowOf(a).clickMenuItem(R.id.filterByMaster);
        // Passing the previous fragment makes the wait succeed only after a new DeviceList has
        // replaced it.
        f = lista(a, f, asList("Casa", "Garage"));
        assertFalse(filtro.isVisible());
        ListView lv = a.findViewById(R.id.lista_device);
        // Clicking the first master (M1) lists its slaves, including the one added above.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        lista(a, f, asList("Cucina", "Bagno"));
        assertFalse(filtro.isVisible());

        // Visibility follows the screen: after the first Back it stays hidden, after the second it
        // shows again on the all-slaves list, and after the third it is hidden.
        a.onBackPressed();
        assertFalse(filtro.isVisible());
        a.onBackPressed();
        assertTrue(filtro.isVisible());
        a.onBackPressed();
        assertFalse(filtro.isVisible());
        // il Back di Robolectric chiude e basta; quello vero toglie una voce per schermata
        for (int i = 0; i < 3; i++)
            a.getFragmentManager().popBackStackImmediate();
        assertTrue(a.getFragmentManager().findFragmentById(R.id.content_main) instanceof Benvenuto);
    }

    /** Pressione lunga → ProprietaItem → nome e immagine nel database e, dopo il refresh, nella riga. */
    @Test
    public void proprietaDiUnoSlave() throws Exception {
        Ambiente.prepara();
        Ambiente.utente("p@casa.it", true);
        Ambiente.master("M1", "p@casa.it", "Casa");
        Ambiente.slave("S1", "M1", "Cucina");
        Ambiente.slave("S2", "M1", "Box");
        MainActivity a = Ambiente.principale();
        voce(a, R.id.nav_device);
        DeviceList f = lista(a, null, asList("Cucina", "Box"));
        ((ListView) a.findViewById(R.id.lista_device)).getChildAt(1).performLongClick();
        // The long press on the second row opened ProprietaItem. modifica picks image 3 and
        // renames that slave.
        modifica(a, "slave", "S2", "Studio");
        // The grid position is stored as a string, so cell 3 becomes "3".
        assertEquals("3", Ambiente.db.getCollection("slave").find(Filters.eq("_id", "S2")).first().get("immagine"));
        f.onRefresh();
        lista(a, null, asList("Cucina", "Studio"));
        ImageView foto = ((ListView) a.findViewById(R.id.lista_device)).getChildAt(1).findViewById(R.id.device_image);
        // After the refresh, the row's background comes from index 3 of ImageAdapter's array.
        assertEquals(R.drawable.cube_img_television, shadowOf(foto.getBackground()).getCreatedFromResId());

        // ruotato, il dialog torna con le sue immagini; senza connessione la modifica fallita si dice
        ((ListView) a.findViewById(R.id.lista_device)).getChildAt(0).performLongClick();
        // The controller of the last principale() call, so the recreated activity is the one this
        // test drives; the dialog is looked up again in it.
        Ambiente.controllo.recreate();
        proprieta(Ambiente.controllo.get()).findViewById(R.id.proprietaItemModificaBtn).performClick();
        Ambiente.aspetta(() -> "Modifica non salvata".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Bluetooth acceso → il dispositivo associato → email inviata, id ricevuto → master (anche già presente) e sue proprietà; collegamento rifiutato → toast e nessun dialog. */
    @Test
    public void masterViaBluetooth() throws Exception {
        Ambiente.prepara();
        Ambiente.utente("b@casa.it", true);
        // The id the device will send already belongs to another email. After the pairing, the
        // record must carry this user's email.
        Ambiente.master("MASTERX", "altro@casa.it", "Vecchio");
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(dev).setName("Cubo");
        ShadowBluetoothAdapter bt = shadowOf(BluetoothAdapter.getDefaultAdapter());
        bt.setBondedDevices(Collections.singleton(dev));
        bt.setEnabled(true);
        MainActivity a = Ambiente.principale();
        voce(a, R.id.nav_aggiungi_master);
        // Even with the adapter on, the app asks to enable Bluetooth. Answering RESULT_OK makes it
        // list the bonded devices.
        Intent richiesta = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, richiesta.getAction());
        shadowOf(a).receiveResult(richiesta, Activity.RESULT_OK, null);
        Ambiente.aspetta(() -> a.findViewById(R.id.lista_bluetooth) != null
                && ((ListView) a.findViewById(R.id.lista_bluetooth)).getChildCount() == 1);
        ListView blv = a.findViewById(R.id.lista_bluetooth);
        assertEquals("Cubo", ((TextView) blv.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        BluetoothSocket socket = dev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The id goes in as one line ending in a newline. The app's reply is read from the same
        // socket's output.
        shadowOf(socket).getInputStreamFeeder().write("MASTERX\n".getBytes());
        blv.performItemClick(blv.getChildAt(0), 0, 0);
        // The first line the app writes is the signed-in user's email.
        assertEquals("b@casa.it", new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink())).readLine());
        modifica(a, "master", "MASTERX", "Salotto");
        assertEquals("b@casa.it", Ambiente.db.getCollection("master").find(Filters.eq("_id", "MASTERX")).first().get("email"));

        // il socket ora è chiuso: il secondo collegamento è rifiutato
        blv.performItemClick(blv.getChildAt(0), 0, 0);
        Ambiente.aspetta(() -> "Impossibile collegarsi al dispositivo".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        Ambiente.controllo.recreate();
    }

    /**
     * Runs the drawer item's action directly, without opening the drawer.
     */
    private static void voce(MainActivity a, int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Only rows currently laid out as children are read, which covers these short lists.
     */
    private static List<String> nomi(Activity a) {
        List<String> nomi = new ArrayList<>();
        ListView lv = a.findViewById(R.id.lista_device);
        for (int i = 0; i < lv.getChildCount(); i++) {
            nomi.add(((TextView) lv.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
        }
        return nomi;
    }

    // aspetta una DeviceList diversa da prima che mostri quei nomi
    private static DeviceList lista(Activity a, Object prima, List<String> attesi) throws Exception {
        // With prima null, any DeviceList that shows the names matches. The names must match in
        // order.
        Ambiente.aspetta(() -> {
            Object f = a.getFragmentManager().findFragmentById(R.id.content_main);
            return f instanceof DeviceList && f != prima && nomi(a).equals(attesi);
        });
        return (DeviceList) a.getFragmentManager().findFragmentById(R.id.content_main);
    }

    // la vista del ProprietaItem aperto, quando la griglia mostra le 10 immagini
    private static View proprieta(MainActivity a) throws Exception {
        // The dialog counts as ready only when its grid holds the 10 cells from ImageAdapter, so
        // the clicks that follow land on real views.
        Ambiente.aspetta(() -> a.getSupportFragmentManager().findFragmentByTag("aggsdsd") instanceof ProprietaItem
                && a.getSupportFragmentManager().findFragmentByTag("aggsdsd").getView() != null
                && ((GridView) a.getSupportFragmentManager().findFragmentByTag("aggsdsd").getView()
                .findViewById(R.id.image_grid)).getChildCount() == 10);
        return a.getSupportFragmentManager().findFragmentByTag("aggsdsd").getView();
    }

    // nel ProprietaItem aperto sceglie l'immagine 3 e il nome, poi aspetta il nome nel database
    private static void modifica(MainActivity a, String collezione, String id, String nome) throws Exception {
        View v = proprieta(a);
        GridView g = v.findViewById(R.id.image_grid);
        g.performItemClick(g.getChildAt(3), 3, 3);
        ((EditText) v.findViewById(R.id.proprietaNome)).setText(nome);
        v.findViewById(R.id.proprietaItemModificaBtn).performClick();
        // The click does not wait for the save, so the record is polled until it shows the new
        // name.
        Ambiente.aspetta(() -> {
            Document d = Ambiente.db.getCollection(collezione).find(Filters.eq("_id", id)).first();
            return d != null && nome.equals(d.get("nome"));
        });
    }
}
