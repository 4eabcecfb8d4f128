package MongoConnection;

import java.util.Date;

//una singola rilevazione: il valore e il momento in cui e' stato registrato
public class Data {
    private int valore;
    private Date data;

    public Data(int valore, Date data) {
        this.valore = valore;
        this.data = data;
    }

    public int getValore() {
        return valore;
    }

    public Date getData() {
        return data;
    }
}
