/*
 * Tests ContattaMongoDB against the in-memory database. Each test starts with an empty database
 * holding one utenti record for EMAIL, and the instance is built for that account. The tests check
 * that a slave's readings are split by type and sorted by date, that names and images are changed
 * by id or by list position, and how an account with no record is handled.
 */
package drararia.com.mongodb;

import MongoConnection.ContattaMongoDB;
import MongoConnection.Data;
import MongoConnection.MongoData;

import org.bson.Document;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import thecube.com.mongodb.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ContattaMongoDBTest {
    private static final String EMAIL = "dati@casa.it";
    private ContattaMongoDB mongo;

    @Before
    public void prepara() {
        Ambiente.prepara();
        Ambiente.db.getCollection("utenti").insertOne(new Document("email", EMAIL));
        mongo = new ContattaMongoDB(EMAIL, RuntimeEnvironment.getApplication());
    }

    @Test
    public void getDataDivideEOrdina() {
        String[] tipi = {"temperatura", "pressione", "umidita", "gas"};
        // Hours are inserted out of order: 3, 1, 2. Each value encodes type and hour, e.g.
        // pressione at hour 2 is 1*100+2 = 102.
        for (int ora : new int[]{3, 1, 2}) {
            for (int t = 0; t < 4; t++) {
                Ambiente.dato("s1", tipi[t], t * 100 + ora, new Date(ora * 3600000L));
            }
        }
        // A reading of another slave, which must not appear in any series of s1.
        Ambiente.dato("s2", "temperatura", 999, new Date(0));
        MongoData dati = mongo.getData("s1");
        List<List<Data>> serie = List.of(dati.getTemperature(), dati.getPressione(), dati.getUmidita(), dati.getGas());
        for (int t = 0; t < 4; t++) {
            List<Integer> valori = new ArrayList<>();
            for (Data d : serie.get(t)) {
                valori.add(d.getValore());
            }
            // Ascending by date: [t*100+1, t*100+2, t*100+3], with the last entry carrying the
            // date of hour 3.
            assertEquals(List.of(t * 100 + 1, t * 100 + 2, t * 100 + 3), valori);
            assertEquals(new Date(3 * 3600000L), serie.get(t).get(2).getData());
        }
    }

    @Test
    public void modificaDatiPerIdEPerPosizione() {
        Ambiente.master("m1", EMAIL, "uno");
        Ambiente.master("m2", EMAIL, "due");
        Ambiente.master("m3", "altro@casa.it", "altro");
        Ambiente.slave("s1", "m1", "a");
        Ambiente.slave("s2", "m2", "b");

        mongo.modificaDati("m2", "Cucina", "3", R.integer.master);
        assertDevice("master", "m2", "Cucina", "3");
        mongo.modificaDati("s1", "Sala", "4", R.integer.slave);
        assertDevice("slave", "s1", "Sala", "4");

        // Below, the first argument is a position in the user's lists: "1" is the second master
        // and "0" the first slave, so the expected ids are read from those lists.
        String master = mongo.getMasterListProp().get(1).getId();
        String slave = mongo.getSlave().get(0).getId();
        mongo.modificaDati("1", "Bagno", "5", R.integer.master);
        assertDevice("master", master, "Bagno", "5");
        mongo.modificaDati("0", "Garage", "6", R.integer.slave);
        assertDevice("slave", slave, "Garage", "6");
    }

    @Test
    public void utenteSenzaRecord() throws Exception {
        // For the account with a record getCollections does not return "ciao", for one with no
        // utenti record it does. eseguiConnessione must throw for the account with no record.
        assertNotEquals("ciao", mongo.getCollections());
        assertEquals("ciao", new ContattaMongoDB("nessuno@casa.it", RuntimeEnvironment.getApplication()).getCollections());
        try {
            mongo.eseguiConnessione("nessuno@casa.it");
            fail();
        } catch (Exception atteso) {
        }
    }

    private static void assertDevice(String collezione, String id, String nome, String immagine) {
        Document d = Ambiente.db.getCollection(collezione).find(new Document("_id", id)).first();
        assertEquals(nome, d.getString("nome"));
        assertEquals(immagine, d.getString("immagine"));
    }
}
