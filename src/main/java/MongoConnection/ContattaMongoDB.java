package MongoConnection;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;

import org.bson.Document;

import java.util.ArrayList;

import thecube.com.mongodb.R;

/**
 * Connection to the database "thecube" for one user, identified by email. Every call blocks on
 * the network, so callers run it off the UI thread; an unreachable server makes the call throw
 * after a few seconds.
 */
public class ContattaMongoDB {

    private MongoClient client;
    private MongoDatabase database;
    private FirebaseAuth mAuth;
    //email dell'utente di cui si leggono i dati, null se nessuno ha effettuato l'accesso
    private String email;

    //ultime liste consegnate: modificaDati le usa quando riceve la posizione di una riga
    private ArrayList<MongoDevice> listaMaster = new ArrayList<>();
    private ArrayList<MongoDevice> listaSlave = new ArrayList<>();

    public ContattaMongoDB(FirebaseAuth mAuth, Context context) {
        this(mAuth.getCurrentUser() != null ? mAuth.getCurrentUser().getEmail() : null, context);
        this.mAuth = mAuth;
    }

    public ContattaMongoDB(String email, Context context) {
        this.email = email;
        //indirizzo del server: la risorsa, sostituita dalla preferenza "mongo_server" se presente
        String server = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("mongo_server", context.getString(R.string.mongo_server));
        //timeout brevi cosi' un server irraggiungibile fa fallire subito la richiesta
        MongoClientOptions.Builder opzioni = MongoClientOptions.builder()
                .serverSelectionTimeout(3000).connectTimeout(3000);
        client = new MongoClient(new MongoClientURI(server, opzioni));
        database = client.getDatabase("thecube");
    }

    //"ciao" se l'utente non e' registrato nel database, altrimenti i nomi delle collezioni
    public String getCollections() {
        //la lista dei nomi interroga il server: se non risponde lancia l'eccezione
        ArrayList<String> nomi = database.listCollectionNames().into(new ArrayList<String>());
        if (email == null || cercaUtente(email) == null) {
            return "ciao";
        }
        return nomi.toString();
    }

    //da qui in poi si leggono i dati di email; lancia l'eccezione se l'utente non e' registrato
    public void eseguiConnessione(String email) throws Exception {
        if (cercaUtente(email) == null) {
            throw new Exception("Utente non registrato: " + email);
        }
        this.email = email;
    }

    //salva l'utente appena creato (quello che ha effettuato l'accesso)
    public void registrazione() {
        database.getCollection("utenti").insertOne(new Document("email", mAuth.getCurrentUser().getEmail()));
    }

    public ArrayList<MongoDevice> getMasterListProp() {
        listaMaster = leggiDevice(database.getCollection("master").find(Filters.eq("email", email)));
        return listaMaster;
    }

    //tutti gli slave dei master dell'utente
    public ArrayList<MongoDevice> getSlave() {
        ArrayList<String> idMaster = database.getCollection("master")
                .distinct("_id", Filters.eq("email", email), String.class).into(new ArrayList<String>());
        listaSlave = leggiDevice(database.getCollection("slave").find(Filters.in("master", idMaster)));
        return listaSlave;
    }

    public ArrayList<MongoDevice> getSlave(String idMaster) {
        listaSlave = leggiDevice(database.getCollection("slave").find(Filters.eq("master", idMaster)));
        return listaSlave;
    }

    //null se lo slave non esiste
    public MongoDevice getSlaveProp(String idSlave) {
        Document slave = database.getCollection("slave").find(Filters.eq("_id", idSlave)).first();
        return slave == null ? null : device(slave);
    }

    //le rilevazioni dello slave divise per tipo, in ordine di data crescente
    public MongoData getData(String idSlave) {
        MongoData dati = new MongoData();
        for (Document d : database.getCollection("dati").find(Filters.eq("slave", idSlave)).sort(Sorts.ascending("data"))) {
            Data dato = new Data(d.getInteger("valore"), d.getDate("data"));
            String tipo = d.getString("tipo");
            if ("temperatura".equals(tipo)) {
                dati.getTemperature().add(dato);
            } else if ("pressione".equals(tipo)) {
                dati.getPressione().add(dato);
            } else if ("umidita".equals(tipo)) {
                dati.getUmidita().add(dato);
            } else if ("gas".equals(tipo)) {
                dati.getGas().add(dato);
            }
        }
        return dati;
    }

    //id e' quello ricevuto dal master via bluetooth; un master gia' presente passa a questo utente
    public void addMaster(String nome, String colore, int immagine, String id) {
        database.getCollection("master").replaceOne(Filters.eq("_id", id), new Document("_id", id).append("email", email)
                .append("nome", nome).append("colore", colore).append("immagine", String.valueOf(immagine)),
                new ReplaceOptions().upsert(true));
    }

    /**
     * tipo is R.integer.master or R.integer.slave. id is a device id, or else the position, as
     * text, of a row in the list of that type last returned.
     */
    public void modificaDati(String id, String nome, String immagine, int tipo) {
        MongoCollection<Document> collezione;
        ArrayList<MongoDevice> lista;
        if (tipo == R.integer.master) {
            collezione = database.getCollection("master");
            lista = listaMaster;
        } else {
            collezione = database.getCollection("slave");
            lista = listaSlave;
        }
        //se non e' l'id di un device e' la posizione nella lista mostrata
        if (collezione.find(Filters.eq("_id", id)).first() == null) {
            id = lista.get(Integer.parseInt(id)).getId();
        }
        collezione.updateOne(Filters.eq("_id", id), Updates.combine(Updates.set("nome", nome), Updates.set("immagine", immagine)));
    }

    public void closeConnection() {
        client.close();
    }

    private Document cercaUtente(String email) {
        return database.getCollection("utenti").find(Filters.eq("email", email)).first();
    }

    private ArrayList<MongoDevice> leggiDevice(FindIterable<Document> documenti) {
        ArrayList<MongoDevice> lista = new ArrayList<>();
        for (Document d : documenti) {
            lista.add(device(d));
        }
        return lista;
    }

    private MongoDevice device(Document d) {
        return new MongoDevice(d.getString("_id"), d.getString("nome"), d.getString("immagine"), d.getString("colore"));
    }
}
