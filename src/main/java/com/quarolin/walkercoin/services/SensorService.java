/*
 * start() passes the notification text and asks for a foreground start, after which onStartCommand
 * creates the low-importance channel on Android 8 and later and calls startForeground. onCreate
 * registers for step-detector events, and each event runs checkDayChange before it increments
 * today's count, stored as a string in PrefsManager, and broadcasts it. onDestroy removes the
 * listener.
 */
package com.quarolin.walkercoin.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.utilities.PrefsManager;

/**
 * Foreground service that counts steps from the step detector sensor. Each step raises today's
 * total in PrefsManager and is broadcast locally as "SensorStep" with the new total in "steps_id".
 */
public final class SensorService extends Service implements SensorEventListener {
    private static final String CHANNEL_ID = "SensorServiceChannel";
    /**
     * This is the intent extra that carries the notification's content text from start() to
     * onStartCommand.
     */
    private static final String EXTRA_TEXT = "inputExtra";
    private SensorManager sensorManager;
    private PrefsManager prefsManager;

    public static void start(Context context, String text) {
        Intent intent = new Intent(context, SensorService.class);
        intent.putExtra(EXTRA_TEXT, text);
        // ContextCompat uses startForegroundService on Android 8 and later and startService before
        // that, so onStartCommand must reach startForeground promptly.
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefsManager = new PrefsManager(this);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // The intent is null when the system restarts this sticky service, and the notification
        // then has no text.
        String text = intent != null ? intent.getStringExtra(EXTRA_TEXT) : null;
        // A fixed id of 1 means repeated starts update the same notification.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(getApplicationInfo().icon)
                .build());
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // checkDayChange runs before the read, so any day rollover it performs applies before the
        // step is counted.
        prefsManager.checkDayChange();
        String key = prefsManager.getKeyTotalTodaySteps();
        // A stored "41" becomes "42"; a missing key starts from "0", giving "1".
        String total = String.valueOf(Integer.parseInt(prefsManager.getStringOrDefault(key, "0")) + 1);
        prefsManager.saveString(key, total);
        Intent intent = new Intent("SensorStep");
        intent.putExtra("steps_id", total);
        // A local broadcast stays inside the app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it can't be bound.
        return null;
    }
}
