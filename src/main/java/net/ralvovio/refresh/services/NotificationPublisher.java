/*
 * Posts a reminder notification each time a broadcast reaches this receiver; tapping it opens
 * SplashActivity with the boolean extra "fromNotification" set to true. On Android O and later it
 * first registers a high-importance channel under NOTIFICATION_CHANNEL_ID and moves the builder
 * onto that channel; on earlier versions the builder keeps the "default" id, which those versions
 * ignore.
 */
package net.ralvovio.refresh.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import net.ralvovio.R;
import net.ralvovio.SplashActivity;

public class NotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private final static String default_notification_channel_id = "default" ;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent pIntent = new Intent(context,SplashActivity.class);
        pIntent.putExtra("fromNotification",true);
        // CLEAR_TOP with SINGLE_TOP reuses a SplashActivity already in the task, delivering this
        // intent to it and closing activities above it, rather than stacking a new copy.
        pIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, pIntent, 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) ;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                default_notification_channel_id ) ;
        builder.setContentTitle("IQ Level");
        builder.setContentIntent(pendingIntent);
        builder.setContentText("Reminder from RalvoVio App") ;
        builder.setSmallIcon(R.drawable.ic_launcher_foreground) ;
        // Auto-cancel removes the notification from the shade once the user taps it.
        builder.setAutoCancel( true ) ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            // Creating a channel whose id already exists does not reset it, so calling this on
            // every broadcast is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        long mills = System.currentTimeMillis();
        // The cast keeps only the low 32 bits of the time, so 4294967297 ms becomes id 1; ids
        // change every millisecond, so reminders stack instead of replacing each other.
        int notificationId = (int) mills;
        notificationManager.notify(notificationId, builder.build());
    }
}
