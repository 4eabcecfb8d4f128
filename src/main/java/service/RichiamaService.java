package service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules and cancels the repeating broadcast to Receiver.
 */
public class RichiamaService {

    private Context maContext;

    public RichiamaService(Context s) {
        maContext = s;
    }

    // Schedule the alarm
    public void scheduleAlarm() {

        // 15 × 60 × 1000 = 900000 ms between firings.
        long poll = 15 * 60 * 1000; //min*sec*millis

        // cancelAlarm must build the same Receiver intent and request code 12345, or cancel() will
        // not match this PendingIntent.
        Intent intent = new Intent(maContext, Receiver.class);
        //fai partire il receiver
        final PendingIntent pIntent = PendingIntent.getBroadcast(maContext, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long firstMillis = System.currentTimeMillis(); // alarm is set right away

        AlarmManager alarm = (AlarmManager) maContext.getSystemService(Context.ALARM_SERVICE);
        // First parameter is the type: RTC, RTC_WAKEUP, ELAPSED_REALTIME, ELAPSED_REALTIME_WAKEUP

        alarm.setInexactRepeating(AlarmManager.RTC, firstMillis, poll , pIntent);
    }


    // Un-schedule the alarm
    public void cancelAlarm() {
        Intent intent = new Intent(maContext, Receiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(maContext, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) maContext.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

}
