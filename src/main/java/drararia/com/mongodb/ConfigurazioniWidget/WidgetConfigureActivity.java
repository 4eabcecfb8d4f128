/*
 * Configuration screen opened when a widget is placed: it lists masters, lets the user pick one
 * and then one of its slave devices, and saves that slave's id for the widget. Picking the slave
 * completes the placement. The database connection and the master list are built on a worker
 * thread in onCreate, and the later callbacks reuse that same mongo field. The static preference
 * helpers are shared with Widget, which reads the saved id on every refresh. The Bluetooth path
 * can also add a master, turning Bluetooth on first if it is off.
 */
package drararia.com.mongodb.ConfigurazioniWidget;

import MongoConnection.ContattaMongoDB;
import MongoConnection.MongoDevice;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import layout.Bluetooth.BluetoothDeviceList;
import layout.DeviceList;

import thecube.com.mongodb.R;

/**
 * The configuration screen for the {@link Widget Widget} AppWidget.
 */
public class WidgetConfigureActivity extends Activity implements DeviceList.OnItemSelectedListener,BluetoothDeviceList.OnItemSelectedListener {

    /**
     * Each widget id gets its own key in this preferences file, for example widget 17 is stored
     * under "appwidget_17".
     */
    private static final String PREFS_NAME = "drararia.com.mongodb.Widget.Widget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Stays INVALID until the worker thread in onCreate reads it from the launch intent;
     * onSlaveSelected saves and returns whatever value it holds then.
     */
    int     mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Holds the activity so the anonymous Thread bodies can pass it, where a bare this would be
     * the Thread.
     */
    final Context maContext=this;
    FirebaseAuth mAuth;
    ContattaMongoDB mongo;
    /**
     * Request code that onActivityResult matches to recognise the Bluetooth-enable dialog's
     * return.
     */
    private int REQUEST_ENABLE_BT=99;
    public WidgetConfigureActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.widget_configure);


        Thread thread=new Thread(){
            public void run(){
                super.run();
                mAuth = FirebaseAuth.getInstance();
                mongo=new ContattaMongoDB(mAuth,maContext);
                // Uses commitAllowingStateLoss because this runs off the main thread, possibly
                // after the activity's state has been saved.
                getFragmentManager().beginTransaction().replace(R.id.content_main, new DeviceList(maContext,mongo.getMasterListProp(),R.integer.master,0)).commitAllowingStateLoss();

                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    mAppWidgetId = extras.getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID);
                }

                // If this activity was started with an intent without an app widget ID, finish with an error.
                if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    finish();
                }
            }
        };
        thread.start();


    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection opened in onCreate lasts as long as this screen.
        if (mongo != null)
            mongo.closeConnection();
    }

    // Write the selected slave id to the SharedPreferences object for this widget
    static void saveTitlePref(Context context, int appWidgetId, String text) {

        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        prefs.apply();
    }
    /**
     * Returns null when nothing was saved for the id, which is how Widget tells unconfigured
     * instances apart.
     */
    static String loadTitlePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
        if (titleValue != null) {
            return titleValue;
        } else {
            return null;
        }
    }
    /**
     * Uses the same prefix as saveTitlePref, so the entry Widget reads for this id is the one
     * removed.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.apply();
    }

    @Override
    public void onDeviceSelected(int azione, int id) {
        final  int posizione=id;
        switch(azione){
            case R.integer.addMaster:

                // With Bluetooth off, the system enable dialog is shown first, and the device list
                // only opens later in onActivityResult.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    Intent enableBtIntent= new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE) ;
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

                }else {
                    getFragmentManager().beginTransaction().replace(R.id.content_main, new BluetoothDeviceList(this,mAuth)).addToBackStack(null).commit();
                }
                break;
            case R.integer.deviceSelected:
                // Fetching the slaves of the master at this list position uses the database, so it
                // runs on a worker thread.
                Thread thread = new Thread() {
                    public void run() {
                        getFragmentManager().beginTransaction().replace(R.id.content_main, new DeviceList(maContext, mongo.getSlave(mongo.getMasterListProp().get(posizione).getId()), R.integer.slave, posizione)).addToBackStack(null).commitAllowingStateLoss();
                    }
                };
                thread.start();
                break;


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == REQUEST_ENABLE_BT) {
            // Checks the adapter again instead of trusting the result code; the list opens only if
            // Bluetooth is actually on now.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                getFragmentManager().beginTransaction().replace(R.id.content_main, new BluetoothDeviceList(this,mAuth)).addToBackStack(null).commit();
            }
        }

    }



    @Override
    public void onSlaveSelected(String id) {
        // The id must be saved before updating, because the refresh looks it up from preferences.
        saveTitlePref(this,mAppWidgetId,id);

        // Update the app widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        Widget.updateAppWidget(this, appWidgetManager, mAppWidgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The host only keeps the placed widget on RESULT_OK with its id; otherwise the
        // RESULT_CANCELED set in onCreate stands.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public ArrayList<MongoDevice> refresh(int tipolista, int id) {
        // Any type other than master or slave returns this empty list.
        ArrayList<MongoDevice> lista=new ArrayList<MongoDevice>();
        switch(tipolista){
            case R.integer.master:
                lista= mongo.getMasterListProp();
                break;
            case R.integer.slave:
                // id is a position in the master list; the master's own id is looked up from it
                // before fetching its slaves.
                lista= mongo.getSlave(mongo.getMasterListProp().get(id).getId());
                break;



        }
        return lista;
    }

    @Override
    public void longClickDevice(int id, int tipo) {

    }

    @Override
    public void onBluetoothListener(String msg) {
        // The Bluetooth message becomes the last argument of a new master entry, alongside the
        // fixed values.
        mongo.addMaster("default","color",0,msg);
    }

    @Override
    public void onBluetoothStart() {

    }
}
