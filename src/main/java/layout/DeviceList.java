package layout;

import MongoConnection.MongoDevice;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import thecube.com.mongodb.R;

/**
 * Lista dei master (tipo R.integer.master) o degli slave (tipo R.integer.slave) dell'utente.
 * Un tocco su una riga apre il master o lo slave, una pressione lunga ne apre le proprietà,
 * trascinando la lista verso il basso la si ricarica dall'activity.
 */
public class DeviceList extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Context maContext;
    private ArrayList<MongoDevice> lista;
    private int tipo;
    /**
     * Posizione del master nella lista dei master (-1: tutti gli slave), ripassata a refresh.
     */
    private int posizione;
    private OnItemSelectedListener listener;
    private ListView listView;
    private SwipeRefreshLayout swipe;

    public DeviceList() {
        // Required empty public constructor
    }

    /**
     * Le activity lo creano su un thread in background: qui si salvano solo i dati.
     */
    @SuppressLint("ValidFragment")
    public DeviceList(Context context, ArrayList<MongoDevice> lista, int tipo, int posizione) {
        this.maContext = context;
        this.lista = lista;
        this.tipo = tipo;
        this.posizione = posizione;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ricreato dal sistema con il costruttore vuoto: nessuna lista, l'activity lo sostituisce.
        if (lista == null)
            return;
        listView = view.findViewById(R.id.lista_device);
        swipe = view.findViewById(R.id.swipe_refresh);
        swipe.setOnRefreshListener(this);
        mostraLista();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //un master apre i suoi slave, uno slave apre il suo grafico
                if (tipo == R.integer.master) {
                    listener.onDeviceSelected(R.integer.deviceSelected, position);
                } else {
                    listener.onSlaveSelected(lista.get(position).getId());
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                listener.longClickDevice(position, tipo);
                return true;
            }
        });

        //solo la lista dei master permette di aggiungere un master
        FloatingActionButton aggiungi = view.findViewById(R.id.aggiungi_master);
        if (tipo == R.integer.master) {
            aggiungi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeviceSelected(R.integer.addMaster, posizione);
                }
            });
        } else {
            aggiungi.setVisibility(View.GONE);
        }
    }

    //riempie la listview con nomi, immagini e colori dei dispositivi
    private void mostraLista() {
        String[] nomi = new String[lista.size()];
        String[] immagini = new String[lista.size()];
        String[] colori = new String[lista.size()];
        for (int i = 0; i < lista.size(); i++) {
            nomi[i] = lista.get(i).getNome();
            immagini[i] = lista.get(i).getImmagine();
            colori[i] = lista.get(i).getColore();
        }
        listView.setAdapter(new ListViewAdapter(maContext, nomi, immagini, colori));
    }

    /**
     * Ricarica la lista dall'activity in background e la mostra sul thread dell'interfaccia.
     */
    @Override
    public void onRefresh() {
        swipe.setRefreshing(true);
        Thread aggiorna = new Thread() {
            @Override
            public void run() {
                final ArrayList<MongoDevice> nuovaLista = listener.refresh(tipo, posizione);
                Handler mainHandler = new Handler(maContext.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lista = nuovaLista;
                        mostraLista();
                        swipe.setRefreshing(false);
                    }
                });
            }
        };
        aggiorna.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnItemSelectedListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement DeviceList.OnItemSelectedListener");
        }
        listener = (OnItemSelectedListener) context;
    }

    public interface OnItemSelectedListener {
        void onDeviceSelected(int azione, int posizione);

        void onSlaveSelected(String id);

        ArrayList<MongoDevice> refresh(int tipo, int posizione);

        void longClickDevice(int posizione, int tipo);
    }
}
