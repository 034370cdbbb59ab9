/*
 * Robolectric tests of the SplashScreen activity: which activity it starts, depending on the
 * stored login status, and how it archives the unexchanged steps of a day that is no longer today.
 * Each case builds the splash, advances the main looper by three seconds and reads the next
 * activity it started.
 */
package com.quarolin.walkercoin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quarolin.walkercoin.activities.MainActivity;
import com.quarolin.walkercoin.activities.SignUpActivity;
import com.quarolin.walkercoin.activities.SplashScreen;
import com.quarolin.walkercoin.utilities.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Intent startedAfterSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The started activity is read only after the main looper has been run three seconds
        // ahead, so a start that is posted with a delay has already happened.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void loggedOutOpensSignUpAndLoggedInOpensMain() {
        assertEquals(SignUpActivity.class.getName(), startedAfterSplash().getComponent().getClassName());

        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        // Login status is stored as the string "true"; with it set, the splash opens MainActivity
        // instead of sign-up.
        prefs.saveString(prefs.getKeyLoginStatus(), "true");
        assertEquals(MainActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }

    @Test
    public void unexchangedStepsOfAnEarlierDayAreArchivedUnderThatDay() {
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        prefs.saveString(prefs.getKeyTodayDate(), "2026-1-5");
        prefs.saveString(prefs.getKeyTotalTodaySteps(), "5200");
        // The exchanged count is saved under its raw key, because this test uses no getter for
        // that key.
        prefs.saveString("exchanged_today_steps", "3000");

        startedAfterSplash();

        // Only the unexchanged steps are archived under the old date: 5200 minus 3000 gives
        // "2026-1-5+2200,". The total is then reset to "0", which leaves no new steps.
        assertEquals("2026-1-5+2200,", prefs.getString(prefs.getKeyDates()));
        assertEquals("0", prefs.getString(prefs.getKeyTotalTodaySteps()));
        assertEquals(0, prefs.getNewSteps());
    }
}
