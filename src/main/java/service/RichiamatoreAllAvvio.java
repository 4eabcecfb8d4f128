/*
 * On any broadcast it receives, schedules the repeating 15-minute alarm through RichiamaService,
 * unless the visualizzaNotifiche preference is false.
 */
package service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class RichiamatoreAllAvvio extends WakefulBroadcastReceiver {

    public RichiamatoreAllAvvio() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key counts as enabled, so the alarm is scheduled before the setting is ever
        // saved.
        boolean controllo = preferences.getBoolean("visualizzaNotifiche", true);

        if (controllo) {
            RichiamaService alarm = new RichiamaService(context);
            // The same PendingIntent is used each time, so AlarmManager replaces an earlier alarm
            // instead of adding a second one.
            alarm.scheduleAlarm();
        }


    }
}
