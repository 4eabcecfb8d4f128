/*
 * Lets the user pick a Bluetooth device and exchange one line each way with it: the user's email
 * goes out, and the reply line is passed to the host as the master id. onCreate fills the list
 * with bonded devices and starts discovery. Discovered devices arrive through a receiver that
 * stays registered until onDestroy. A tap runs connetti, which first tells the host and then
 * connects on its own thread. Failures are reported on the main thread, while success calls the
 * host from the background thread.
 */
package layout.Bluetooth;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import drararia.com.mongodb.MainActivity;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import thecube.com.mongodb.R;

/**
 * Lista dei dispositivi bluetooth (associati e trovati dalla ricerca). Scelto un dispositivo, gli
 * si invia l'email dell'utente e si riceve l'id del master, che si passa all'activity.
 */
public class BluetoothDeviceList extends Fragment {

    //UUID del profilo seriale (SPP) su cui ascolta il master
    private static final UUID SERIALE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set by the constructor and again by onAttach. The lifecycle runs onAttach before onCreate,
     * so onCreate can use this context even after the system recreated the fragment with the empty
     * constructor.
     */
    private Context maContext;
    /**
     * Only the two-argument constructor sets it. connetti reads the current user's email from it.
     */
    private FirebaseAuth mAuth;
    private OnItemSelectedListener listener;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Starts as the bonded devices. A tapped row's position indexes into it, and the receiver
     * checks it for duplicates.
     */
    private ArrayList<BluetoothDevice> dispositivi;
    private AdapterBluetooth adapter;

    //aggiunge alla lista i dispositivi trovati dalla ricerca
    private final BroadcastReceiver ricevitore = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Discovery can report the same device again, and bonded devices are already
                // listed, so a device already in dispositivi is skipped.
                if (!dispositivi.contains(device)) {
                    adapter.add(device);
                }
            }
        }
    };

    public BluetoothDeviceList() {
        // Required empty public constructor
    }

    @SuppressLint("ValidFragment")
    public BluetoothDeviceList(Context context, FirebaseAuth mAuth) {
        this.maContext = context;
        this.mAuth = mAuth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //prima i dispositivi già associati, poi quelli che trova la ricerca
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        dispositivi = new ArrayList<BluetoothDevice>(bluetoothAdapter.getBondedDevices());
        adapter = new AdapterBluetooth(maContext, dispositivi);
        // Registered on maContext and unregistered in onDestroy on the same context. It is
        // registered before startDiscovery so the first ACTION_FOUND broadcasts are caught.
        maContext.registerReceiver(ricevitore, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter.startDiscovery();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_device_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lista = view.findViewById(R.id.lista_bluetooth);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connetti(dispositivi.get(position));
            }
        });
    }

    /**
     * Si collega al dispositivo in background; l'id ricevuto va all'activity da quel thread.
     */
    private void connetti(final BluetoothDevice device) {
        // Runs on the UI thread before the background thread starts, so the host can open its
        // loading dialog. The failure path closes that dialog through chiudiDialog.
        listener.onBluetoothStart();
        Thread connessione = new Thread() {
            @Override
            public void run() {
                String id;
                try {
                    //la ricerca rallenta il collegamento
                    bluetoothAdapter.cancelDiscovery();
                    // RFCOMM socket to the serial-port UUID, so the master must be listening on
                    // that service record.
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIALE);
                    try {
                        socket.connect();
                        //invio l'email dell'utente e ricevo l'id del master
                        OutputStream out = socket.getOutputStream();
                        // The trailing newline ends the line the master reads. The reply is
                        // likewise read up to its newline.
                        out.write((mAuth.getCurrentUser().getEmail() + "\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                        // readLine blocks until a newline or the end of the stream. It returns
                        // null when the master closes the link without sending a line.
                        id = in.readLine();
                    } finally {
                        // Closed whether or not the exchange threw, and before the reply is
                        // checked.
                        socket.close();
                    }
                    // Turned into an IOException so that an empty reply takes the same path as a
                    // failed connection.
                    if (id == null) {
                        throw new IOException("Il master non ha risposto");
                    }
                } catch (IOException e) {
                    // Toasts and dialogs must run on the main thread, so the error handling is
                    // posted to the main looper.
                    new Handler(maContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.error(maContext, "Impossibile collegarsi al dispositivo", Toast.LENGTH_SHORT).show();
                            //chiude il "Caricamento" aperto da onBluetoothStart
                            if (maContext instanceof MainActivity) {
                                ((MainActivity) maContext).chiudiDialog();
                            }
                        }
                    });
                    // Without an id, onBluetoothListener is never called for this attempt.
                    return;
                }
                // Called on the background thread, so the host must switch to the UI thread itself
                // before touching views.
                listener.onBluetoothListener(id);
            }
        };
        connessione.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        maContext.unregisterReceiver(ricevitore);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //anche quando il sistema lo ricrea con il costruttore vuoto
        maContext = context;
        if (!(context instanceof OnItemSelectedListener)) {
            // Fails at attach time so that connetti can call the listener without checks.
            throw new ClassCastException(context.toString()
                    + " must implement BluetoothDeviceList.OnItemSelectedListener");
        }
        listener = (OnItemSelectedListener) context;
    }

    public interface OnItemSelectedListener {
        void onBluetoothStart();

        void onBluetoothListener(String id);
    }
}
