/*
 * Posts one notification each time its broadcast arrives. It first makes sure the reminder channel
 * exists, then builds a notification whose tap opens MainActivity and which clears itself once
 * tapped.
 */
package com.valvoza.rekemuapi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The daily reminder that ReportSymtons schedules: a notification that opens MainActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * This id is shared by the channel created below and by the builder. On Android O and later, a
     * notification posted to a channel that was never created is not shown.
     */
    private static final String CHANNEL_ID = "daily_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists leaves that channel in place, so repeating this
        // on every broadcast needs no separate setup step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Daily reminder", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Please report your symptoms today.")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Because the id is fixed at 1, a new reminder replaces one that is still showing instead
        // of adding a second.
        notificationManager.notify(1, builder.build());
    }
}
