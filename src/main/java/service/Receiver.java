package service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the alarm that RichiamaService schedules: every firing starts Service, which checks the
 * readings.
 */
public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //fai partire il service
        context.startService(new Intent(context, Service.class));
    }
}
