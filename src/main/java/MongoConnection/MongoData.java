package MongoConnection;

import java.util.ArrayList;

//le rilevazioni di uno slave divise per tipo, ognuna in ordine di data crescente
public class MongoData {
    private ArrayList<Data> temperature = new ArrayList<>();
    private ArrayList<Data> pressione = new ArrayList<>();
    private ArrayList<Data> umidita = new ArrayList<>();
    private ArrayList<Data> gas = new ArrayList<>();

    public ArrayList<Data> getTemperature() {
        return temperature;
    }

    public ArrayList<Data> getPressione() {
        return pressione;
    }

    public ArrayList<Data> getUmidita() {
        return umidita;
    }

    public ArrayList<Data> getGas() {
        return gas;
    }
}
