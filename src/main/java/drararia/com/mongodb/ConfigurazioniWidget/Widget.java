/*
 * Keeps a home-screen widget showing the latest readings of one configured device per widget
 * instance, refreshed on a background thread. A refresh starts when the host calls onUpdate, when
 * the configuration screen calls updateAppWidget, or when the refresh button fires a broadcast
 * that onReceive recognises. aggiornaWidget shows a spinner on every instance, then rebuilds each
 * one from the device id stored by WidgetConfigureActivity. It sets name, humidity, temperature
 * and gas views, with danger colours above fixed limits. The spinner swap and click wiring must be
 * redone on each rebuild, because every RemoteViews starts from the bare layout.
 */
package drararia.com.mongodb.ConfigurazioniWidget;

import MongoConnection.ContattaMongoDB;
import MongoConnection.Data;
import MongoConnection.MongoData;
import MongoConnection.MongoDevice;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import es.dmoral.toasty.Toasty;
import thecube.com.mongodb.R;

/**
 * Implementation of App Widget functionality.
 * App Widget Configuration implemented in {@link WidgetConfigureActivity WidgetConfigureActivity}
 */
public class Widget extends AppWidgetProvider {
    /**
     * Action string on the refresh button's broadcast; onReceive compares against it to tell a
     * button tap from the host's own widget broadcasts.
     */
    private static final String SYNC_CLICKED    = "automaticWidgetSyncButtonClick";
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call still dispatches the standard widget actions (update, delete) to
        // onUpdate and onDeleted, so custom handling only adds to it.
        super.onReceive(context, intent);
        if (SYNC_CLICKED.equals(intent.getAction())) {
            aggiornaWidget(context);
        }
    }

    /**
     * Refreshes every instance of this provider, not just one id, since a single button broadcast
     * carries no widget id.
     */
    private static void aggiornaWidget(final Context context){
        ComponentName watchWidget = new ComponentName(context, Widget.class);
        // Asking by ComponentName yields all placed instances of this provider; with none placed
        // the array is empty and the loop below does nothing.
        final int[] arrayId = AppWidgetManager.getInstance(context).getAppWidgetIds(watchWidget);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A one-element array lets the anonymous Thread reassign the views: a captured local must
        // be effectively final, but the array's slot may change.
        final RemoteViews[] remoteViews = new RemoteViews[1];
        remoteViews[0] = new RemoteViews(context.getPackageName(), R.layout.widget);
        remoteViews[0].setViewVisibility(R.id.progressWidget,View.VISIBLE);
        remoteViews[0].setViewVisibility(R.id.aggiornaWidget,View.GONE);
        // This first update runs on the calling thread, so the spinner appears before any network
        // work starts.
        appWidgetManager.updateAppWidget(arrayId,remoteViews[0]);
        Thread thread=new Thread(){
            public void run(){
                super.run();
                ContattaMongoDB mongo = null;
                try {
                    // Opening the connection is inside the try, so a missing signed-in user, whose
                    // getCurrentUser() is null, lands in the catch block.
                    mongo = new ContattaMongoDB(FirebaseAuth.getInstance().getCurrentUser().getEmail(),context);
                    for (int widgetId : arrayId) {

                        // A fresh RemoteViews per widget keeps one instance's values from carrying
                        // over into the next.
                        remoteViews[0] = new RemoteViews(context.getPackageName(), R.layout.widget);
                        // The click intent is reattached here because this new RemoteViews would
                        // otherwise leave the button without an action; getPendingSelfIntent is an
                        // instance method, hence the throwaway Widget object in this static
                        // context.
                        remoteViews[0].setOnClickPendingIntent(R.id.aggiornaWidget, new Widget().getPendingSelfIntent(context, SYNC_CLICKED));

                        String idSlave =WidgetConfigureActivity.loadTitlePref(context, widgetId);
                        // Instances with no stored device id are left out of this update entirely.
                        if(idSlave!=null) {
                            MongoDevice slave = mongo.getSlaveProp(idSlave);
                            MongoData d=mongo.getData(idSlave);
                            ArrayList<Data> gas = d.getGas();
                            ArrayList<Data> umidita = d.getUmidita();
                            ArrayList<Data> temperatura = d.getTemperature();
                            if (slave != null) {
                                remoteViews[0].setTextViewText(R.id.nomeWidget, slave.getNome());
                            } else {
                                remoteViews[0].setTextViewText(R.id.nomeWidget,"-----");
                            }
                            // Each list's last element is taken as the current value; an empty
                            // list shows placeholders instead of indexing out of range.
                            if (umidita.size() > 0) {
                                int percentualeUmidita = umidita.get(umidita.size() - 1).getValore();
                                remoteViews[0].setTextViewText(R.id.txtPercUmidita, percentualeUmidita + "%");
                                // Above 65 the red bar and colour are used: 66 goes to the danger
                                // bar, while exactly 65 stays on the normal bar. Only one of the
                                // two bars is visible at a time, and both use a maximum of 100.
                                if (percentualeUmidita > 65) {
                                    remoteViews[0].setProgressBar(R.id.umiditaProgressPericolo, 100, percentualeUmidita, false);
                                    remoteViews[0].setTextColor(R.id.txtPercUmidita,context.getResources().getColor(R.color.widget_percent_pericolo));
                                    remoteViews[0].setViewVisibility(R.id.umiditaProgressPericolo, View.VISIBLE);
                                    remoteViews[0].setViewVisibility(R.id.umiditaProgress,View.GONE);
                                } else {
                                    remoteViews[0].setProgressBar(R.id.umiditaProgress, 100, percentualeUmidita, false);
                                    remoteViews[0].setViewVisibility(R.id.umiditaProgress, View.VISIBLE);
                                    remoteViews[0].setViewVisibility(R.id.umiditaProgressPericolo,View.GONE);
                                    remoteViews[0].setTextColor(R.id.txtPercUmidita,context.getResources().getColor(R.color.widget_percent_normal));
                                }
                            }else{
                                remoteViews[0].setTextViewText(R.id.txtPercUmidita,"--%");
                            }
                            if (temperatura.size() > 0) {
                                int temp = temperatura.get(temperatura.size() - 1).getValore();
                                remoteViews[0].setTextViewText(R.id.gradiWidget, temp + "°");

                                // The limit is strict: 31 turns the text to the danger colour, 30
                                // keeps the normal colour.
                                if (temp > 30) {
                                    remoteViews[0].setTextColor(R.id.gradiWidget, context.getResources().getColor(R.color.widget_percent_pericolo));
                                } else {
                                    remoteViews[0].setTextColor(R.id.gradiWidget, context.getResources().getColor(R.color.widget_text));
                                }
                            }else{

                                // The colour is reset as well as the text, so an instance that was
                                // drawn in the danger colour does not keep it after its data
                                // empties.
                                remoteViews[0].setTextColor(R.id.gradiWidget, context.getResources().getColor(R.color.widget_text));
                                remoteViews[0].setTextViewText(R.id.gradiWidget, "--°");
                            }
                            if(gas.size()>0) {

                                // A last value of 1 selects the same white icon that is shown when
                                // there are no gas readings; any other value selects the plain
                                // icon.
                                if (gas.get(gas.size() - 1).getValore() == 1) {
                                    remoteViews[0].setImageViewResource(R.id.presenzaGas, R.drawable.gas_icon_bianco);
                                } else {
                                    remoteViews[0].setImageViewResource(R.id.presenzaGas, R.drawable.gas_icon);
                                }
                            }else{
                                remoteViews[0].setImageViewResource(R.id.presenzaGas, R.drawable.gas_icon_bianco);
                            }
                            remoteViews[0].setViewVisibility(R.id.progressWidget, View.GONE);
                            remoteViews[0].setViewVisibility(R.id.aggiornaWidget, View.VISIBLE);
                            // Updating by single id only touches this instance; the error path
                            // below instead updates all ids at once.
                            appWidgetManager.updateAppWidget(widgetId,remoteViews[0]);
                        }
                    }
                }catch(Exception e){
                    // No signed-in user or no database: the failure is reported, the spinner is
                    // hidden and the refresh button brought back, so the user can try again.
                    RemoteViews errore = new RemoteViews(context.getPackageName(), R.layout.widget);
                    errore.setViewVisibility(R.id.progressWidget, View.GONE);
                    errore.setViewVisibility(R.id.aggiornaWidget, View.VISIBLE);
                    errore.setOnClickPendingIntent(R.id.aggiornaWidget, new Widget().getPendingSelfIntent(context, SYNC_CLICKED));
                    appWidgetManager.updateAppWidget(arrayId, errore);
                    // Toasts need a thread with a Looper, so the message is posted to the main
                    // thread instead of shown from this worker.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.error(context, "Widget non aggiornato", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // The connection is closed after all widgets are done, or after a failure
                    // skipped the rest.
                    if (mongo != null)
                        mongo.closeConnection();
                }
            }
        };
        thread.start();
    }

    /**
     * getClass() targets the runtime class, so the broadcast comes back to this provider. Request
     * code 0 plus FLAG_UPDATE_CURRENT means every call yields the same PendingIntent, with its
     * extras refreshed rather than a new one created.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIdList) {

        // Reapplied to all instances through the ComponentName, so the button keeps its action
        // even for instances the background refresh skips.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        ComponentName watchWidget = new ComponentName(context, Widget.class);

        remoteViews.setOnClickPendingIntent(R.id.aggiornaWidget,
                getPendingSelfIntent(context, SYNC_CLICKED));
        // Starts the asynchronous refresh first; its results arrive later from the worker thread.
        aggiornaWidget(context);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(watchWidget, remoteViews);

    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            WidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }


    /**
     * Called by the configuration screen after it saves the device id. The greeting text is shown
     * at once on the new instance, and the full refresh then replaces it with the device's name,
     * because the saved preference is already visible to loadTitlePref.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int mAppWidgetId) {


        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setTextViewText(R.id.nomeWidget, "ciao");
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(mAppWidgetId, views);
        aggiornaWidget(context);
    }
}
