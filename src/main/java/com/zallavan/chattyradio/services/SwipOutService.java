/*
 * onBind returns a binder exposing this instance. start then turns the bound service into a
 * started foreground service with an ongoing notification titled with the playing name. Because
 * startService is called, unbinding alone does not end it: it runs until stopped, and onDestroy
 * removes the notification.
 */
package com.zallavan.chattyradio.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.LiveActivity;
import com.zallavan.chattyradio.helpers.SettingsStore;

/**
 * Keeps the process in the foreground while LiveActivity's player goes on playing behind another
 * app. LiveActivity binds it and calls start() when it stops with a stream playing, and stops it
 * when it resumes.
 */
public class SwipOutService extends Service {

    private static final String CHANNEL_ID = "swip_out";

    @Override
    public IBinder onBind(Intent intent) {
        return new SwipOutBinder(this);
    }

    /** Starts this service on its own (it outlives the binding) with the playing notification. */
    public void start() {
        startService(new Intent(this, SwipOutService.class));
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O; creating the same id again does not
            // fail, so start can be called more than once.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, LiveActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE exists from API 23 and is required from Android 12; below M no flags are
        // passed.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The id 1 is fixed, so a second start replaces the same notification.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(SettingsStore.getPlayingName(this))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build());
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
