/*
 * Runs as a foreground service that keeps the CPU awake with a partial wake lock while the app
 * works in the background. Each start command takes the lock for up to eight hours and shows a
 * silent notification that opens CallerActivity. onDestroy releases the lock and removes the
 * notification.
 */
package com.meltetec.meltetec;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

public class MelteTecService extends Service {

    public PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        // A partial wake lock keeps the CPU running while the screen may turn off.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MelteTec:POSLock");
        // One release in onDestroy must free the lock however many start commands acquired it.
        wakeLock.setReferenceCounted(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        wakeLock.acquire(28_800_000L); // 8 hours
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        final Intent mainActivityIntent = new Intent(this, CallerActivity.class);
        // FLAG_IMMUTABLE exists only from API 23, and newer Android versions require a mutability
        // flag on PendingIntents.
        final PendingIntent mPendingIntent = PendingIntent.getActivity(this,
                0,
                mainActivityIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = "191231";
            // Creating a channel that already exists does not add a new one, so repeated start
            // commands can run this safely.
            final NotificationChannel serviceChannel = new NotificationChannel(channelId, "MelteTecService", NotificationManager.IMPORTANCE_DEFAULT);
            // Sound and vibration are turned off so the notification stays quiet.
            serviceChannel.setSound(null, null);
            serviceChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(serviceChannel);

            Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText(getText(R.string.settings_sync_background))
                    .setSmallIcon(R.drawable.logo_white)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo))
                    .setTicker(getText(R.string.app_name))
                    .setContentIntent(mPendingIntent);
            // The same notification ID is used in both branches, so a repeated start replaces the
            // shown notification rather than adding one.
            startForeground(21235, builder.build());
        } else {
            Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText(getText(R.string.settings_sync_background))
                    .setSmallIcon(R.drawable.logo_white)
                    .setTicker(getText(R.string.app_name))
                    .setSound(null)
                    .setContentIntent(mPendingIntent);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo));
            startForeground(21235, builder.build());
        }
        // The system may recreate the service after killing it, passing a null intent, which this
        // method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The lock may have timed out already, and a release when it is not held would throw.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so no binder is returned.
        return null;
    }

}
