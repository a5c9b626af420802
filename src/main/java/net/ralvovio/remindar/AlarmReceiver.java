package net.ralvovio.remindar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import net.ralvovio.refresh.services.NotificationPublisher;

/**
 * Schedules the reminder alarms. An alarm broadcasts straight to NotificationPublisher, which
 * posts the reminder notification; a broadcast that reaches this receiver is handed on to it too.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationPublisher().onReceive(context, intent);
    }

    /**
     * Repeats every intervalMillis from the calendar's time; the reminder id is the request code,
     * so each reminder keeps an alarm of its own. A time already past fires at once.
     */
    public void setRepeatAlarm(Context context, Calendar calendar, int id, long intervalMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationPublisher.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on; the constant
            // exists only from API 23.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The same id returns the same PendingIntent, so FLAG_UPDATE_CURRENT and setRepeating
        // replace that reminder's earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, flags);
        // From API 19 repeating alarms are inexact, so the reminder may fire later than the set
        // time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMillis, pendingIntent);
    }
}
