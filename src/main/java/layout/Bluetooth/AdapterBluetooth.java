package layout.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import thecube.com.mongodb.R;

public class AdapterBluetooth extends ArrayAdapter<BluetoothDevice>{
    // Adaptador simples que mostra o nome de cada dispositivo bluetooth da lista

    private Context context;
    //Variavel para guardar todos os dispositivos Bluetooth encontrados
    private ArrayList<BluetoothDevice> arrayFoundDevices;

    //Guarda o contexto e a lista de dispositivos
    public AdapterBluetooth(Context context, ArrayList<BluetoothDevice> arrayOfAlreadyPairedDevices) {
        super(context, R.layout.adapter_cardview, arrayOfAlreadyPairedDevices);

        this.context = context;
        // The same list object is given to the parent and kept here, so getView indexes exactly
        // the list the adapter counts.
        this.arrayFoundDevices = arrayOfAlreadyPairedDevices;
    }

    public View getView(int position, View convertView, ViewGroup parent){

        //Retorna o objeto da posicao que se encontra
        BluetoothDevice bluetoothObject = arrayFoundDevices.get(position);

        //instancia o layout para mostrar dados
        View rowView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false so the row takes the parent's layout params while the list itself
        // adds the row.
        rowView = inflater.inflate(R.layout.adapter_cardview, parent, false);

        //variaveis do card view

        //Nome do dispositivo bluetooth
        TextView nomeDevice = rowView.findViewById(R.id.device_name);

        // getName() returns null when the device name is unknown, and the row then shows empty
        // text.
        nomeDevice.setText(bluetoothObject.getName());

        return rowView;
    }
}
