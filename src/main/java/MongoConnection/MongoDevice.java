package MongoConnection;

//un dispositivo (master o slave) letto dal database
public class MongoDevice {
    private String id;
    private String nome;
    //codice dell'immagine come testo: da "0" a "9" una stanza, altro il logo
    private String immagine;
    private String colore;

    public MongoDevice(String id, String nome, String immagine, String colore) {
        this.id = id;
        this.nome = nome;
        this.immagine = immagine;
        this.colore = colore;
    }

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getImmagine() {
        return immagine;
    }

    public String getColore() {
        return colore;
    }
}
