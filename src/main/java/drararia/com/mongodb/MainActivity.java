/*
 * Hosts every screen of the app as fragments placed in one container, whose id is kept in
 * viewToChange. At start it shows a splash and opens the MongoDB connection on a worker thread. It
 * then either shows Login inside the splash layout or calls afterTheNight, which switches to the
 * drawer layout that later screens use. Fragment callbacks for login, registration, device lists,
 * Bluetooth and charts drive the navigation. Each screen pushed also appends to master whether the
 * filter menu item should show, so onBackPressed can restore it. The Firebase session is signed
 * out on destroy unless ricordami(true) was called.
 */
package drararia.com.mongodb;

import MongoConnection.ContattaMongoDB;
import MongoConnection.MongoDevice;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.aboutlibraries.LibsBuilder;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import layout.Accesso.Login;
import layout.Accesso.RecuperoPassword;
import layout.Accesso.Register;
import layout.Bianco;
import layout.Bluetooth.BluetoothDeviceList;
import layout.DeviceList;
import layout.Grafico.Grafici;
import layout.Grafico.GraficiFiltrati;
import layout.Impostazioni;
import layout.ProprietaItem;
import layout.splash.Benvenuto;
import layout.splash.SplashFragment;

import service.RichiamaService;

import thecube.com.mongodb.R;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        Login.OnItemSelectedListener,Register.OnItemSelectedListener,RecuperoPassword.OnItemSelectedListener,
        DeviceList.OnItemSelectedListener,BluetoothDeviceList.OnItemSelectedListener,Grafici.OnItemSelectedListener,
        GraficiFiltrati.OnItemSelectedListener{

    /**
     * Connection built on the worker thread in onCreate and shared with every fragment and data
     * callback below.
     */
    private ContattaMongoDB mongo;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Only one dialog reference is kept: openDialog overwrites it, so each open must be matched by
     * exactly one chiudiDialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned in onCreateOptionsMenu; every handler that calls findItem(R.id.filtroDevice)
     * depends on the menu having been inflated first.
     */
    private Menu mOptionsMenu;
    private Grafici visualizzaFunzione;
    /**
     * Parallel to the navigation history: one entry per screen pushed, telling whether the filter
     * item was visible on that screen. Index 0 is the root entry and is never removed.
     */
    private ArrayList<Boolean> master;

    /**
     * Id of the container that every replace and add targets: splash_main until afterTheNight,
     * content_main after it.
     */
    private int viewToChange;

    /**
     * When true, onDestroy keeps the Firebase user signed in; set through ricordami.
     */
    private boolean salvare;

    private Context maContext;

    /**
     * Request code matched in onActivityResult to recognise the Bluetooth enable request.
     */
    private int REQUEST_ENABLE_BT = 99;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setStatusBarColor(ContextCompat.getColor(this,R.color.colorePrincipaleDark));

        // Until the main layout is loaded, fragments go into the splash container.
        viewToChange = R.id.splash_main;
        salvare = false;
        //Inizializzo le configurazioni di sicurezza del login
        inizializzaSicurezza();

        maContext = this;

        //Inizializzo la lista contenente il numero massimo di vista da tornare indietro al primo oggetto
        master = new ArrayList<Boolean>();
        // Root entry, so master.size() starts at 1 and the back handlers only pop when a screen
        // was pushed above it.
        master.add(false);

        //costruisco il fragment contenente la immagine di sfondo centrale
        getFragmentManager().beginTransaction().replace(viewToChange, new SplashFragment()).commit();

        //Controllo nelle preferenze se l'utente vuole visualizzare le notifiche
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(maContext);

        //Se si inizializzo il service che controlla la presenzaa di nuove notifiche
        if(sharedPref.getBoolean("visualizzaNotifiche",true)){
            // The notification check is scheduled only when the preference, which defaults to
            // true, is on.
            RichiamaService rich = new RichiamaService(maContext);
            rich.scheduleAlarm();
        }


        //Apro la connessione a MongoDB in background
        final Activity activity = this;
        // The connection and the first query run off the UI thread. Any exception from either one
        // shows an error toast and closes the task on the UI thread.
        Thread mongodb=new Thread() {
            @Override
            public void run() {
                super.run();
                try{
                    // mongo is assigned before either branch below, so Login and afterTheNight
                    // both receive the connected instance.
                    MainActivity.this.mongo=new ContattaMongoDB(mAuth,maContext);
                    String risposta = MainActivity.this.mongo.getCollections();
                    // When the query returns "ciao", the login screen is shown inside the splash
                    // layout; any other answer goes straight to the main layout.
                    if(risposta.equals("ciao")){
                        getFragmentManager().beginTransaction().replace(viewToChange, new Login(mAuth,mAuthListener,activity,mongo)).commitAllowingStateLoss();
                    }else{
                        //l'open comporta l'esecuzione in backg quindi richiamo sul thread per modificare l'interfaccia
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                afterTheNight();
                            }
                        });
                    }
                }catch (Exception e){
                    //errore: impossibile connettersi al server
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.error(maContext,"Impossibile connettersi al server",Toast.LENGTH_SHORT).show();
                            activity.finishAndRemoveTask();
                        }
                    });
                }
            }
        };
        mongodb.start();

    }


    //Questo metodo viene richiamato dopo l'effettivo collegamento a mongoDB -> visualizzo il menu
    public void afterTheNight(){
        // Screens stacked in the splash container cannot come back once its layout is gone.
        if (viewToChange == R.id.splash_main)
            getFragmentManager().popBackStackImmediate(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Every later transaction reads viewToChange, so changing it here sends them all to the
        // main layout's container.
        viewToChange=R.id.content_main;
        //setto l' xml definito nella cartella layout
        setContentView(R.layout.activity_main);

        //setto il fragment contenente le nozioni introduttive al nuovo utente
        getFragmentManager().beginTransaction().replace(viewToChange, new Benvenuto()).commit();

        //Setup dei permessi bluetooth necessari per la corretta gestione del server
        boolean checkPermessi=true;
        String[] permessi = {
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // The AND of all four checks: a single missing permission makes checkPermessi false and
        // triggers one request for the whole array, with request code 5.
        for(String permesso:permessi){
            checkPermessi=(checkPermessi&&(ContextCompat.checkSelfPermission(this, permesso)== PackageManager.PERMISSION_GRANTED));
        }
        if(!checkPermessi){
            ActivityCompat.requestPermissions(this,permessi, 5);
        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; syncState aligns the icon with
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

    }

    //inizializzo le funzione di sicurezza del login
    public void inizializzaSicurezza(){
        // Creates the shared auth instance and a listener that only logs sign-in changes. It runs
        // in onCreate before any fragment receives mAuth or mAuthListener.
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("stato login", "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d("stato login", "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Any exception, such as when no drawer view is found, is ignored so Back still works in a
        // layout without a drawer.
        try {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return;
            }
        }catch (Exception e){}

        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                // Example: with master [false, true, false] (root, slave list, chart), Back reads
                // index 1, true, shows the filter again and leaves master as [false, true].
                if (master.size() > 1){
                    MenuItem filtro = mOptionsMenu.findItem(R.id.filtroDevice);
                    if (master.get(master.size() - 2)){
                        filtro.setVisible(true);
                    } else {
                        filtro.setVisible(false);
                    }
                    master.remove(master.size() - 1);
                }
                return;
            }
        }catch (Exception e){}

        // When the support back stack is empty, the default back handling runs and the same
        // bookkeeping on master is applied to it.
        super.onBackPressed();
        if (master.size() > 1){
            MenuItem filtro = mOptionsMenu.findItem(R.id.filtroDevice);
            if (master.get(master.size() - 2)){
                filtro.setVisible(true);
            } else {
                filtro.setVisible(false);
            }
            master.remove(master.size() - 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        mOptionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if(id==R.id.filterByMaster){
            // The master list is fetched and the fragment replaced on a worker thread. The filter
            // is hidden and false is pushed at once, before the list arrives.
            Thread masterobt=new Thread() {
                @Override
                public void run() {
                    getFragmentManager().beginTransaction().replace(viewToChange, new DeviceList(maContext, mongo.getMasterListProp(),R.integer.master,0)).addToBackStack(null).commitAllowingStateLoss();
                }
            };
            masterobt.start();
            MenuItem filtro = mOptionsMenu.findItem(R.id.filtroDevice);
            filtro.setVisible(false);
            master.add(false);

            return true;
        } else if (id == R.id.filterByName) {


            // Consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Looked up once for every branch; each branch that pushes a screen also appends to
        // master.
        MenuItem filtro = mOptionsMenu.findItem(R.id.filtroDevice);

        if (id == R.id.nav_aggiungi_master){
            //Apro l'intent per attivare il bluetooth del sistema
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The result is handled in onActivityResult, which opens the Bluetooth device list
            // only if the adapter ended up enabled.
            startActivityForResult(enableBtIntent,REQUEST_ENABLE_BT);

        } else if (id == R.id.nav_device) {
            // A placeholder and a progress dialog are shown while the slave list loads; the dialog
            // is closed back on the UI thread. The placeholder covers the current screen off the
            // back stack and is removed before the list, so Back returns to that screen.
            final Bianco bianco = new Bianco();
            getFragmentManager().beginTransaction().add(viewToChange, bianco).commit();
            openDialog();
            Thread devobt=new Thread() {
                @Override
                public void run() {
                    getFragmentManager().beginTransaction().remove(bianco).commitAllowingStateLoss();
                    // pos -1 marks the list of all slaves, which refresh later reloads with
                    // getSlave() and no master id.
                    getFragmentManager().beginTransaction().replace(viewToChange, new DeviceList(maContext, mongo.getSlave(),R.integer.slave,-1)).addToBackStack(null).commitAllowingStateLoss();
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chiudiDialog();
                        }
                    });
                }
            };
            devobt.start();

            filtro.setVisible(true);
            // true is pushed, so pressing Back to this list makes the filter item visible again.
            master.add(true);


        }else if(id == R.id.nav_login){
            getFragmentManager().beginTransaction().replace(viewToChange, new Login(mAuth,mAuthListener,this,mongo)).addToBackStack(null).commit();
            filtro.setVisible(false);
            master.add(false);

        }else if (id == R.id.nav_info) {
            getFragmentManager().beginTransaction().replace(viewToChange,new LibsBuilder().fragment()).addToBackStack(null).commit();
            filtro.setVisible(false);
            master.add(false);

        }else if(id==R.id.nav_impostazioni){
            getFragmentManager().beginTransaction().replace(viewToChange,new Impostazioni(maContext)).addToBackStack(null).commit();
            filtro.setVisible(false);
            master.add(false);

        } else if (id == R.id.nav_sito) {
            // Opens an external browser; nothing is pushed to master because no fragment is shown.
            String url = "http://project-site.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed for every item, including ids that match no branch.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The listener is added here and removed in onStop, so it is only attached while the
        // activity is visible.
        mAuth.addAuthStateListener(mAuthListener);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onLoginListener(int tipoChiamata) {
        switch (tipoChiamata){
            case R.integer.effettua_Registrazione:
                // Registration opens in whichever container is current, either splash or main.
                getFragmentManager().beginTransaction().replace(viewToChange, new Register(mAuth,mAuthListener,this,mongo)).addToBackStack(null).commit();
                // The splash screens have no menu and keep only the root entry.
                if (viewToChange == R.id.content_main) master.add(false);
                break;

            case R.integer.inizia_login:
                try {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    // Locks the drawer shut while the login request is running; the result cases
                    // below unlock it.
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }catch (Exception e){}
                break;

            case R.integer.password_Dimenticata:
                android.support.v4.app.FragmentManager fm1 = getSupportFragmentManager();
                RecuperoPassword dialogFragment = RecuperoPassword.newInstance(this, mAuthListener, mAuth);
                dialogFragment.show(fm1, "aggsdsd");
                break;

            case R.integer.login_Effettuato:
                Toasty.success(this,"Login effettuato",Toast.LENGTH_LONG).show();
                try {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }catch (Exception e){}
                // After a successful login the main layout and the Welcome screen are rebuilt,
                // even if they were already showing.
                afterTheNight();
                break;

            case R.integer.login_Negato:
                Toasty.error(this,"Login negato",Toast.LENGTH_SHORT).show();
                try {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }catch (Exception e){}
                break;

            case R.integer.email_non_verificata:
                try {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }catch (Exception e){}
                Toasty.error(this,"Mail non verificata",Toast.LENGTH_SHORT).show();
                Toasty.info(this,"Ti abbiamo inviato un email di verifica",Toast.LENGTH_LONG).show();
                // getCurrentUser must be read before signOut; after signOut it would no longer
                // return the unverified user.
                mAuth.getCurrentUser().sendEmailVerification();
                mAuth.signOut();
                break;
        }
    }

    @Override
    public void onRecuperoListener(int id) {
    }


    @Override
    public void onDeviceSelected(int type, final int pos) {
        MenuItem filtro = mOptionsMenu.findItem(R.id.filtroDevice);

        switch (type) {
            // Slaves are loaded on a worker thread for the master at index pos of a freshly
            // fetched master list, so pos must still be valid in that list.
            case R.integer.deviceSelected:
                openDialog();
                //lancio il processo di refresh dei figli
                final Context contesto = this;
                Thread mongodb=new Thread() {
                    @Override
                    public void run() {
                        getFragmentManager().beginTransaction().replace(viewToChange, new DeviceList(contesto,mongo.getSlave(mongo.getMasterListProp().get(pos).getId()),
                                R.integer.slave,pos)).addToBackStack(null).commitAllowingStateLoss();
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chiudiDialog();
                            }
                        });
                    }
                };
                mongodb.start();
                filtro.setVisible(false);
                master.add(false);
                break;

            // The last case, so no break is needed.
            case R.integer.addMaster:
                getFragmentManager().beginTransaction().replace(viewToChange, new BluetoothDeviceList(this,mAuth)).addToBackStack(null).commit();
                filtro.setVisible(false);
                master.add(false);
        }


    }

    @Override
    public void longClickDevice(int pos,int type) {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        // The list position is passed on as a string key for the properties dialog.
        ProprietaItem dialogFragment = ProprietaItem.newInstance(this,Integer.toString(pos),mongo,type);
        dialogFragment.show(fm, "aggsdsd");
    }


    @Override
    public void onSlaveSelected(String URI) {
        //Passo alla modalità grafico
        visualizzaFunzione = new Grafici(maContext,mongo,URI);
        // Kept in visualizzaFunzione so that the latest chart fragment can be reached.
        getFragmentManager().beginTransaction().replace(viewToChange, visualizzaFunzione).addToBackStack(null).commit();
        mOptionsMenu.findItem(R.id.filtroDevice).setVisible(false);
        master.add(false);
    }

    //apre il dialog creato
    public void openDialog(){
        // Non-cancelable indeterminate dialog with an empty title; it blocks input until
        // chiudiDialog dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Caricamento", true);
    }
    //chiude il dialog
    public void chiudiDialog(){
        progressDialog.dismiss();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("distrutta","distruttaaaaaaaaa");

        // Unless ricordami(true) was received, the user is signed out whenever the activity is
        // destroyed.
        if(!salvare) {
            mAuth.signOut();
        }
    }

    @Override
    public ArrayList<MongoDevice> refresh(int typeList,int pos) {
        // If typeList matches neither case, the empty list is returned.
        ArrayList<MongoDevice> listaMaster = new ArrayList<>();
        switch (typeList) {

            case R.integer.master: //ritorna la lista dei master collegati
                listaMaster = mongo.getMasterListProp();
                break;

            case R.integer.slave: //ritorna la lista degli slave del device pos
                // Example: the list opened from the drawer passes -1 and gets every slave. A list
                // opened from master 2 passes 2 and gets the slaves of getMasterListProp().get(2).
                if(pos==-1){
                    listaMaster = mongo.getSlave();
                }else {
                    String idmaster = mongo.getMasterListProp().get(pos).getId();
                    listaMaster = mongo.getSlave(idmaster);
                }
                break;
        }

        return listaMaster;
    }

    @Override
    public void ricordami(boolean ricorda) {
        salvare = ricorda;
    }

    @Override
    public void onRegisterListener(int tipoChiamata) {
        switch (tipoChiamata){
            case R.integer.gia_registrato:
                getFragmentManager().beginTransaction().replace(viewToChange, new Login(mAuth,mAuthListener,this,mongo)).addToBackStack(null).commit();
                if (viewToChange == R.id.content_main) master.add(false);
                break;

            case R.integer.registrazione_effettuata:
                // Not added to the back stack and no master entry is pushed; signing out makes the
                // new user log in explicitly.
                getFragmentManager().beginTransaction().replace(viewToChange, new Login(mAuth,mAuthListener,this,mongo)).commit();
                Toasty.success(this,"Registrazione effettuata",Toast.LENGTH_SHORT).show();
                mAuth.signOut();
                break;
        }
    }

    @Override
    public void onBluetoothListener(String MAC) {
        // The new master is stored with default values under its MAC. The dialog opened in
        // onBluetoothStart is then closed, and the properties dialog lets the user edit those
        // values.
        mongo.addMaster("default","color",-1,MAC);
        chiudiDialog();
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        ProprietaItem dialogFragment = ProprietaItem.newInstance(this,MAC,mongo,R.integer.master);
        dialogFragment.show(fm, "aggsdsd");
    }

    @Override
    public void onBluetoothStart() {
        openDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            // Make sure the request was successful
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                getFragmentManager().beginTransaction().replace(viewToChange, new BluetoothDeviceList(this,mAuth)).addToBackStack(null).commit();
                mOptionsMenu.findItem(R.id.filtroDevice).setVisible(false);
                master.add(false);
            }
        }
    }

    @Override
    public void creaGraficoFiltrato(int yearInizio, int monthInizio, int dayInizio, int hourInizio, int minuteInizio,
                                    int yearFine, int monthFine, int dayFine, int hourFine, int minuteFine,String idSlave) {

        getFragmentManager().beginTransaction().replace(viewToChange, new GraficiFiltrati(this,mongo,idSlave,yearInizio,monthInizio,dayInizio,hourInizio,minuteInizio,yearFine,monthFine,dayFine,hourFine,minuteFine)).addToBackStack(null).commit();
        mOptionsMenu.findItem(R.id.filtroDevice).setVisible(false);
        master.add(false);
        // The dialog stays open until the filtered chart calls creaGraficoFiltratoFine.
        openDialog();
    }

    @Override
    public void creaGraficoFiltratoFine() {
        chiudiDialog();
    }

    @Override
    public void inizioCaricamentoGrafico() {
        openDialog();
    }

    @Override
    public void fineCaricamentoGrafico() {
        chiudiDialog();
    }

    @Override
    public void refreshGrafici(final Context maContext, final ContattaMongoDB mongo,final String idSlave) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parameters shadow the fields of the same name, so the new chart uses the
                // passed context and connection.
                visualizzaFunzione = new Grafici(maContext,mongo,idSlave);
                getFragmentManager().beginTransaction().replace(viewToChange, visualizzaFunzione).addToBackStack(null).commit();
                mOptionsMenu.findItem(R.id.filtroDevice).setVisible(false);
                master.add(false);
            }
        });

    }

    @Override
    public void refreshGraficoFiltrato(final Context maContext, final ContattaMongoDB mongo,
                                       final String idSlave, final int yearInizio, final int monthInizio, final int dayInizio,
                                       final int hourInizio, final int minuteInizio, final int yearFine, final int monthFine,
                                       final int dayFine, final int hourFine, final int minuteFine) {
            // Posted to the UI thread like refreshGrafici; it opens a dialog that is closed by
            // creaGraficoFiltratoFine.
            MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().beginTransaction().replace(viewToChange, new GraficiFiltrati(maContext,mongo,idSlave,yearInizio,monthInizio,dayInizio,hourInizio,minuteInizio,yearFine,monthFine,dayFine,hourFine,minuteFine)).addToBackStack(null).commit();
                mOptionsMenu.findItem(R.id.filtroDevice).setVisible(false);
                master.add(false);
                openDialog();
            }
        });

    }

    @Override
    public void datiNonPresenti() {
        // Cannot be cancelled by touching outside or pressing Back; the OK button only dismisses
        // it.
        new AlertDialog.Builder(this)
                .setMessage("Il Dispositivo non sta rilevando dei dati.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    @Override
    public void datiNonPresentiFiltrati() {
        // Same blocking alert as datiNonPresenti, used when a filtered time range returns no data.
        new AlertDialog.Builder(this)
                .setMessage("In questo intervallo non sono stati rilevati dei dati.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }
}
