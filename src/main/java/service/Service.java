/*
 * For each intent handled, reads the sensor thresholds from the default preferences, connects
 * through ContattaMongoDB with the current FirebaseAuth instance, and walks every master device
 * and its slaves. For each slave it checks only the latest gas, temperature, humidity and pressure
 * reading and posts one notification per reading out of range, or a single no-problem notification
 * if none is. If getCollections returns "ciao", no devices are read and only the collegati_alert
 * notification is posted. avvisa builds every notification, and hex2ARGB turns "#RRGGBB" strings
 * into colour ints for it.
 */
package service;

import MongoConnection.ContattaMongoDB;
import MongoConnection.MongoData;
import MongoConnection.MongoDevice;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Random;

import drararia.com.mongodb.MainActivity;

import thecube.com.mongodb.R;

public class Service extends IntentService {

    /**
     * Preference keys for the thresholds; code that stores thresholds must use these same strings
     * for onHandleIntent to read them.
     */
    public static String minTemp = "minTemp";
    public static String minPres = "minPres";
    public static String minUmid = "minUmid";
    public static String maxTemp = "maxTemp";
    public static String maxPres = "maxPres";
    public static String maxUmid = "maxUmid";

    public Service() {
        super("service");
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);


        // Unset thresholds default to -36 and 36 for all three sensors. The checks are strict, so
        // with a maximum of 36 a latest value of 36 passes and 37 raises an alert.
        final int minimoTemp = preferences.getInt(minTemp, -36);
        final int minimoPres = preferences.getInt(minPres, -36);
        final int minimoUmid = preferences.getInt(minUmid, -36);
        final int massimoTemp = preferences.getInt(maxTemp, 36);
        final int massimoPres = preferences.getInt(maxPres, 36);
        final int massimoUmid = preferences.getInt(maxUmid, 36);

        // Inside the anonymous Thread, this refers to the thread, so the service is captured here
        // to serve as the Context for ContattaMongoDB.
        final android.app.Service service=this;
        // onHandleIntent already runs on the IntentService's worker thread: the work runs here, so
        // the service stops itself only after every alert is posted.
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                    try {
                        ContattaMongoDB mongo = new ContattaMongoDB(FirebaseAuth.getInstance(), service);


                        // A null result would throw here and be caught below, ending the run with
                        // no notification.
                        if (!mongo.getCollections().equals("ciao")) {
                            for (MongoDevice master : mongo.getMasterListProp()) {
                                for (MongoDevice slave : mongo.getSlave(master.getId())) {
                                    MongoData dataSlave = mongo.getData(slave.getId());

                                    // Records whether any check below alerted, so one slave can
                                    // get up to four notifications but gets the no-problem one
                                    // only when none fired.
                                    Boolean controllo = false;
                                    // Only the last element of each list is examined; the size
                                    // test skips empty lists, which would otherwise make get(-1)
                                    // throw.
                                    if (dataSlave.getGas().size() > 0) {
                                        // Only a latest gas value equal to 11 raises the alert;
                                        // any other value passes.
                                        if (dataSlave.getGas().get(dataSlave.getGas().size() - 1).getValore() == 11) {
                                            avvisa(slave.getNome() + ":" + getResources().getString(R.string.gas_alert), R.drawable.gas_icon, "#a39696");
                                            controllo = true;
                                        }
                                    }


                                    if (dataSlave.getTemperature().size() > 0) {
                                        if (dataSlave.getTemperature().get(dataSlave.getTemperature().size() - 1).getValore() > massimoTemp || dataSlave.getTemperature().get(dataSlave.getTemperature().size() - 1).getValore() < minimoTemp) {
                                            avvisa(slave.getNome() + ":" + getResources().getString(R.string.temperatura_alert), R.drawable.thermometer, "#a39696");
                                            controllo = true;
                                        }
                                    }


                                    if (dataSlave.getUmidita().size() > 0) {
                                        if (dataSlave.getUmidita().get(dataSlave.getUmidita().size() - 1).getValore() > massimoUmid || dataSlave.getUmidita().get(dataSlave.getUmidita().size() - 1).getValore() < minimoUmid) {
                                            avvisa(slave.getNome() + ":" + getResources().getString(R.string.umidita_alert), R.drawable.humidity, "#a39696");
                                            controllo = true;
                                        }
                                    }

                                    if (dataSlave.getPressione().size() > 0) {
                                        if (dataSlave.getPressione().get(dataSlave.getPressione().size() - 1).getValore() > massimoPres || dataSlave.getPressione().get(dataSlave.getPressione().size() - 1).getValore() < minimoPres) {
                                            avvisa(slave.getNome() + ":" + getResources().getString(R.string.pressione_alert), R.drawable.pressure, "#a39696");
                                            controllo = true;
                                        }
                                    }


                                    // Reached only when none of the four checks fired for this
                                    // slave, including when all its lists are empty.
                                    if (!controllo) {
                                        avvisa(slave.getNome() + ":" + getResources().getString(R.string.no_problem_alert), R.drawable.the_cube_logo_white, "#a39696");
                                    }


                                }
                            }
                        } else {
                            avvisa(getResources().getString(R.string.collegati_alert), R.drawable.user, "#a39696");
                        }
                    } catch (Exception e) {

                    }


            }
        };
        // run() is called directly, so no new thread is started and the scan finishes before
        // onHandleIntent returns; an exception anywhere ends the scan silently, keeping
        // notifications already posted.
        t.run();

    }


    private void avvisa(String msg, int icona, String color) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored coloreNotifiche value sets only the LED colour; the accent colour below is
        // always the fixed value.
        int coloreNotifica = preferences.getInt("coloreNotifiche", hex2ARGB("#298f82"));
        // Builds your notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(icona)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(msg)
                        .setColor(hex2ARGB("#298f82"))
                        .setAutoCancel(true).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(coloreNotifica, 1000, 2000);
        // Creates the intent needed to show the notification
        Intent resultIntent = new Intent(this, MainActivity.class);
        // Adding MainActivity's parent stack means Back from the opened activity goes through its
        // declared parents instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so they all share one
        // PendingIntent, whose intent is the same each time.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id in 0 to 9999 keeps notifications from replacing one another, except when the
        // same id is drawn twice.
        mNotificationManager.notify(new Random().nextInt(10000), mBuilder.build());
    }

    /**
     * Expects exactly "#RRGGBB": characters 1 to 2 give red, 3 to 4 green, 5 to 6 blue, and alpha
     * is always 255; e.g. "#102030" gives 16, 32, 48, that is 0xFF102030.
     */
    private int hex2ARGB(String sDefaultColor) {
        int defaultColor;
        String redStr, greenStr, blueStr;
        int alpha, red, green, blue;

        alpha = 255;
        redStr = sDefaultColor.substring(1, 3);
        greenStr = sDefaultColor.substring(3, 5);
        blueStr = sDefaultColor.substring(5, 7);

        // A shorter string has already thrown StringIndexOutOfBoundsException above; non-hex
        // digits throw NumberFormatException here.
        red = Integer.valueOf(redStr, 16).intValue();
        green = Integer.valueOf(greenStr, 16).intValue();
        blue = Integer.valueOf(blueStr, 16).intValue();

        defaultColor = Color.argb(alpha, red, green, blue);
        return defaultColor;
    }

}
