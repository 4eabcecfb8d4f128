/*
 * Robolectric tests of the entry flow through MainActivity: start-up with a signed-in user, the
 * login rules, registration and password recovery. Each test starts from Ambiente.prepara, so the
 * in-memory database is empty, the app points at it and nobody is signed in. avvia then launches
 * MainActivity and waits for Login in splash_main. accedi and registra fill in the forms and press
 * the buttons, and aspetta runs the main looper until the expected toast or screen appears.
 */
package drararia.com.mongodb;

import android.app.Activity;
import android.app.AlarmManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import layout.Accesso.Login;
import layout.Accesso.Register;
import layout.splash.Benvenuto;
import service.Receiver;

import org.bson.Document;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import thecube.com.mongodb.R;

import static drararia.com.mongodb.Ambiente.aspetta;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessoTest {
    /**
     * One shared instance, so accounts created here are the ones the app's screens see.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Before
    public void prepara() {
        Ambiente.prepara();
    }

    @Test
    public void avvioSecondoUtenteEServer() throws Exception {
        avvia();

        // A verified account with its utenti record, so MainActivity goes past login to the main
        // layout with Benvenuto.
        Ambiente.utente("avvio@casa.it", true);
        MainActivity a = Ambiente.principale();
        assertNotNull(a.findViewById(R.id.toolbar));
        assertTrue(a.getFragmentManager().findFragmentById(R.id.content_main) instanceof Benvenuto);
        ShadowAlarmManager.ScheduledAlarm allarme = shadowOf(a.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm must repeat every 15 minutes: 15 * 60 * 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000, allarme.getIntervalMs());
        assertEquals(Receiver.class.getName(), shadowOf(allarme.operation).getSavedIntent().getComponent().getClassName());

        int porta;
        // Port 0 lets the system pick a free port. The socket closes at the end of the try block,
        // so nothing listens there and the app's connection must fail.
        try (ServerSocket s = new ServerSocket(0)) {
            porta = s.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mongo_server", "mongodb://127.0.0.1:" + porta).commit();
        // Built after the preference changed, so this activity reads the unreachable address. The
        // test then expects the error toast and the activity finishing itself.
        Activity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        aspetta(() -> "Impossibile connettersi al server".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(b.isFinishing());
    }

    @Test
    public void login() throws Exception {
        ActivityController<MainActivity> c = avvia();
        Activity a = c.get();
        // A malformed address and a three-character password each get a field error. The toast
        // argument is null, so nothing is awaited.
        accedi(a, "sbagliata", "123", false, null);
        assertNotNull(((EditText) a.findViewById(R.id.loginEmail)).getError());
        assertNotNull(((EditText) a.findViewById(R.id.loginPassword)).getError());

        // Created and then signed out, so the account exists but is unverified. Login sends a
        // verification mail, shows the unverified toast and leaves nobody signed in.
        auth.createUserWithEmailAndPassword("login@casa.it", "segreta1");
        auth.signOut();
        accedi(a, "login@casa.it", "segreta1", false, "Ti abbiamo inviato un email di verifica");
        assertTrue(ShadowToast.showedToast("Mail non verificata"));
        assertNull(auth.getCurrentUser());
        assertTrue(auth.openVerificationLink("login@casa.it"));

        // After verification, a wrong password and the right one both get "Login negato" as long
        // as the account has no record in utenti.
        accedi(a, "login@casa.it", "sbagliata", false, "Login negato");
        accedi(a, "login@casa.it", "segreta1", false, "Login negato");

        Ambiente.db.getCollection("utenti").insertOne(new Document("email", "login@casa.it"));
        // With remember ticked, the user stays signed in after the activity is destroyed. The
        // later run with it unticked signs the user out on destroy.
        accedi(a, "login@casa.it", "segreta1", true, "Login effettuato");
        assertNotNull(a.findViewById(R.id.drawer_layout));
        c.pause().stop().destroy();
        assertNotNull(auth.getCurrentUser());

        auth.signOut();
        c = avvia();
        accedi(c.get(), "login@casa.it", "segreta1", false, "Login effettuato");
        c.pause().stop().destroy();
        assertNull(auth.getCurrentUser());
    }

    @Test
    public void registrazione() throws Exception {
        ActivityController<MainActivity> c = avvia();
        c.get().findViewById(R.id.loginRegisterTxt).performClick();
        // The wait is needed because the fragment transaction only runs when the looper does.
        aspetta(() -> schermo(c.get()) instanceof Register);
        // ruotato: il Register si ricrea e l'app riparte dal Login
        c.recreate();
        Activity a = c.get();
        aspetta(() -> schermo(a) instanceof Login);
        a.findViewById(R.id.loginRegisterTxt).performClick();
        aspetta(() -> schermo(a) instanceof Register);
        // Three bad fields: a malformed address, a short password and a confirmation that does not
        // match.
        registra(a, "sbagliata", "123", "456");
        for (int id : new int[]{R.id.registerEmail, R.id.registerPassword, R.id.registerConfermaPassword}) {
            assertNotNull(((EditText) a.findViewById(id)).getError());
        }

        registra(a, "nuovo@casa.it", "segreta1", "segreta1");
        // A valid registration returns to Login, signs nobody in and adds the record in utenti.
        aspetta(() -> "Registrazione effettuata".equals(ShadowToast.getTextOfLatestToast()) && schermo(a) instanceof Login);
        assertNull(auth.getCurrentUser());
        assertNotNull(Ambiente.db.getCollection("utenti").find(new Document("email", "nuovo@casa.it")).first());

        a.findViewById(R.id.loginRegisterTxt).performClick();
        aspetta(() -> schermo(a) instanceof Register);
        a.findViewById(R.id.giaRegistratotxt).performClick();
        aspetta(() -> schermo(a) instanceof Login);
        // dopo l'accesso Back (che toglie una voce) non cerca gli schermi della schermata iniziale
        auth.openVerificationLink("nuovo@casa.it");
        accedi(a, "nuovo@casa.it", "segreta1", false, "Login effettuato");
        assertFalse(a.getFragmentManager().popBackStackImmediate());
    }

    @Test
    public void recuperoPassword() throws Exception {
        auth.createUserWithEmailAndPassword("recupero@casa.it", "segreta1");
        auth.signOut();
        MainActivity a = avvia().get();
        // An invalid address sets a field error and keeps the dialog open. A registered address
        // closes it and records a reset mail for that address.
        DialogFragment d = apriRecupero(a);
        ((EditText) d.getView().findViewById(R.id.recuperaEmail)).setText("sbagliata");
        d.getView().findViewById(R.id.proprietaItemModificaBtn).performClick();
        assertNotNull(((EditText) d.getView().findViewById(R.id.recuperaEmail)).getError());
        assertTrue(d.isAdded());

        ((EditText) d.getView().findViewById(R.id.recuperaEmail)).setText("recupero@casa.it");
        d.getView().findViewById(R.id.proprietaItemModificaBtn).performClick();
        aspetta(() -> !d.isAdded());
        assertTrue(auth.getPasswordResetMails().contains("recupero@casa.it"));

        DialogFragment e = apriRecupero(a);
        e.getView().findViewById(R.id.recuperaAnnullaBtn).performClick();
        aspetta(() -> !e.isAdded());
    }

    private static ActivityController<MainActivity> avvia() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        aspetta(() -> schermo(c.get()) instanceof Login);
        return c;
    }

    /**
     * The fragment now in splash_main, the container that holds the login screens.
     */
    private static android.app.Fragment schermo(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.splash_main);
    }

    private static DialogFragment apriRecupero(MainActivity a) throws Exception {
        a.findViewById(R.id.loginforgotTxt).performClick();
        // The recovery dialog is looked up on the support FragmentManager under the tag "aggsdsd",
        // not on the framework manager that holds the screens.
        aspetta(() -> a.getSupportFragmentManager().findFragmentByTag("aggsdsd") != null);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("aggsdsd");
    }

    // compila il Login e preme Accedi; con toast aspetta quel messaggio
    private static void accedi(Activity a, String email, String password, boolean ricorda, String toast) throws Exception {
        // Reset so a toast left from an earlier attempt cannot satisfy the wait.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) a.findViewById(R.id.loginPassword)).setText(password);
        ((CheckBox) a.findViewById(R.id.loginRicordami)).setChecked(ricorda);
        a.findViewById(R.id.loginconnettiBtn).performClick();
        if (toast != null) {
            aspetta(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private static void registra(Activity a, String email, String password, String conferma) {
        ((EditText) a.findViewById(R.id.registerEmail)).setText(email);
        ((EditText) a.findViewById(R.id.registerPassword)).setText(password);
        ((EditText) a.findViewById(R.id.registerConfermaPassword)).setText(conferma);
        a.findViewById(R.id.registratiBtn).performClick();
    }
}
