package drararia.com.mongodb;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.bson.Document;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.concurrent.Callable;

import thecube.com.mongodb.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ambiente comune dei test e dell'avvio: un MongoDB in memoria (mongo-java-server) su questa
 * macchina, a cui punta l'impostazione "mongo_server", e gli account del Firebase sostituto.
 */
public final class Ambiente {
    private static MongoServer server;
    private static String indirizzo;
    static MongoDatabase db;
    /** L'ultima MainActivity avviata da principale(), per ricrearla. */
    static ActivityController<MainActivity> controllo;

    private Ambiente() {
    }

    /** Avvia il server la prima volta, svuota il database e vi punta l'app; nessuno è collegato. */
    public static void prepara() {
        if (server == null) {
            server = new MongoServer(new MemoryBackend());
            indirizzo = server.bindAndGetConnectionString();
            db = new MongoClient(new MongoClientURI(indirizzo)).getDatabase("thecube");
        }
        db.drop();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mongo_server", indirizzo).commit();
        FirebaseAuth.getInstance().signOut();
    }

    /** Un account verificato e collegato; con nelDatabase anche il suo record in utenti. */
    public static void utente(String email, boolean nelDatabase) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, "segreta1");
        auth.signInWithEmailAndPassword(email, "segreta1");
        auth.getCurrentUser().sendEmailVerification();
        auth.openVerificationLink(email);
        if (nelDatabase) {
            db.getCollection("utenti").insertOne(new Document("email", email));
        }
    }

    public static void master(String id, String email, String nome) {
        db.getCollection("master").insertOne(new Document("_id", id).append("email", email)
                .append("nome", nome).append("colore", "color").append("immagine", "1"));
    }

    public static void slave(String id, String master, String nome) {
        db.getCollection("slave").insertOne(new Document("_id", id).append("master", master)
                .append("nome", nome).append("colore", "color").append("immagine", "2"));
    }

    public static void dato(String slave, String tipo, int valore, Date data) {
        db.getCollection("dati").insertOne(new Document("slave", slave).append("tipo", tipo)
                .append("valore", valore).append("data", data));
    }

    /** Avvia MainActivity (l'utente collegato) e aspetta il layout principale. */
    public static MainActivity principale() throws Exception {
        controllo = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controllo.get();
        aspetta(() -> activity.findViewById(R.id.drawer_layout) != null);
        return activity;
    }

    /** Fa girare il thread principale finché la condizione è vera (al massimo 10 secondi). */
    public static void aspetta(Callable<Boolean> condizione) throws Exception {
        long fine = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condizione.call()) {
                return;
            }
            assertTrue("condizione non raggiunta", System.currentTimeMillis() < fine);
            Thread.sleep(20);
        }
    }
}
