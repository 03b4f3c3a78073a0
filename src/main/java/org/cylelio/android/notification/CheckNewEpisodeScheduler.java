/*
 * Schedules a daily repeating alarm that starts CheckNewEpisodeService at a random minute of 11
 * o'clock local time. scheduleDailyEpisodeCheck sends a broadcast of ACTION_SCHEDULE limited to
 * this package, and this receiver handles it by working out the next check time and setting the
 * alarm.
 */
package org.cylelio.android.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Random;

import timber.log.Timber;

public class CheckNewEpisodeScheduler extends BroadcastReceiver {

    public static final int EPISODE_CHECK_HOUR = 11;
    public static final String ACTION_SCHEDULE = "org.cylelio.android.notification.SCHEDULE";

    public static void scheduleDailyEpisodeCheck(Context context) {
        Intent i = new Intent();
        i.setAction(ACTION_SCHEDULE);
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        schedule(context);
    }

    private void schedule(Context context) {
        Timber.d("Scheduling daily episode check");
        // Get current or next day and time
        Calendar now = Calendar.getInstance();
        Calendar episodeCheckTime = Calendar.getInstance();
        episodeCheckTime.set(Calendar.HOUR_OF_DAY, EPISODE_CHECK_HOUR);
        // Random minute within the check hour
        episodeCheckTime.set(Calendar.MINUTE, new Random().nextInt(60));
        // Seconds keep their current value. At 14:05 a check time of 11:37 today has already
        // passed, so it moves to 11:37 tomorrow; at 09:00 it stays today.
        if (episodeCheckTime.getTimeInMillis() < now.getTimeInMillis()) {
            // Time already passed today, schedule for tomorrow
            episodeCheckTime.add(Calendar.DATE, 1);
        }

        Intent serviceIntent = new Intent(context, CheckNewEpisodeService.class);
        // Request code 0 and the same service intent give the same PendingIntent each time, so
        // rescheduling replaces the earlier alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, and inexact repeating lets the system shift each daily
        // firing.
        am.setInexactRepeating(AlarmManager.RTC, episodeCheckTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }
}
