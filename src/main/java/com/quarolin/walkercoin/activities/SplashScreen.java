/*
 * Shows a splash layout for three seconds and then sends the user on. onCreate builds the
 * preferences helper, runs its day-change check and logs its contents, then schedules
 * navigateRunnable on a Handler. The runnable reads the stored login status and opens either the
 * main screen or sign-up, finishing the splash so it does not stay on the back stack. onDestroy
 * removes the pending runnable so navigation cannot fire after the activity is gone.
 */
package com.quarolin.walkercoin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.utilities.PrefsManager;

public final class SplashScreen extends AppCompatActivity {
    private Handler handler;
    public PrefsManager sharedPrefManager;

    /**
     * Delay before navigation in milliseconds, so 3000 gives a three-second splash.
     */
    private final long delayMillis = 3000;

    private final Runnable navigateRunnable = new Runnable() {
        @Override
        public final void run() {
            // Skips navigation when the activity is already finishing, for example after the user
            // backs out during the delay.
            if (!isFinishing()) {
                // Logged-in users go to the main screen, everyone else to sign-up
                if ("true".equals(getSharedPrefManager().getString(getSharedPrefManager().getKeyLoginStatus()))) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    public final PrefsManager getSharedPrefManager() {
        return sharedPrefManager;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_splash_screen);

        // Created before the Handler is scheduled because navigateRunnable reads sharedPrefManager
        // through getSharedPrefManager and would get null if it were not set.
        sharedPrefManager = new PrefsManager(this);
        sharedPrefManager.checkDayChange();
        sharedPrefManager.logPrefs();

        handler = new Handler();
        handler.postDelayed(navigateRunnable, delayMillis);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(navigateRunnable);
        }

        super.onDestroy();
    }
}
