/*
 * Robolectric tests of step counting and exchange: MainActivity's page navigation and archive
 * upload, step sensor events raising the stored total, the home page's derived figures, and the
 * conversion history's exchange against the WalkerServer host. Prefs written through PrefsManager
 * are the state that the splash logic, the sensor service, the pages and the server uploads all
 * share. The last tests call PrefsManager's day-change and exchange bookkeeping directly and check
 * the archive string, the today date and the new-steps count it leaves.
 */
package com.quarolin.walkercoin;

import static com.quarolin.walkercoin.AppHost.page;
import static com.quarolin.walkercoin.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.ConversionHistoryFragment;
import app.profile.HomeFragment;
import app.profile.WalletFragment;

import com.quarolin.walkercoin.activities.MainActivity;
import com.quarolin.walkercoin.services.SensorService;
import com.quarolin.walkercoin.utilities.AppUtils;
import com.quarolin.walkercoin.utilities.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import walkerserver.WalkerServer;

@RunWith(RobolectricTestRunner.class)
public class StepsTest {

    private static PrefsManager prefs() {
        return new PrefsManager(RuntimeEnvironment.getApplication());
    }

    /** Signs a new user up and stores today's date with a step total, as the splash and service would. */
    private static Intent signUpWithSteps(String mobile, String total) {
        Intent intent = AppHost.signUp("Walker", mobile, "walker" + mobile + "@example.com", "");
        PrefsManager prefs = prefs();
        prefs.saveString(prefs.getKeyTodayDate(), new AppUtils().getCurrentDate());
        prefs.saveString(prefs.getKeyTotalTodaySteps(), total);
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenNavigatesPagesAndUploadsArchivedSteps() {
        Intent intent = AppHost.signUp("Walker", "155550001", "walker1@example.com", "");
        PrefsManager prefs = prefs();
        prefs.saveString(prefs.getKeyDates(), "2026-12-1+1500,");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // MainActivity opens on page 2, and the bottom items map to pages 0, 1, 3 and 4. The
        // floating button returns the pager to page 2 and checks the middle item again.
        assertEquals(2, main.viewPager.getCurrentItem());
        assertTrue(main.bottomNavigationView.getMenu().getItem(2).isChecked());
        int[] items = {R.id.navigation_offer, R.id.navigation_wallet, R.id.navigation_profile, R.id.navigation_setting};
        int[] pages = {0, 1, 3, 4};
        for (int i = 0; i < items.length; i++) {
            main.bottomNavigationView.setSelectedItemId(items[i]);
            assertEquals(pages[i], main.viewPager.getCurrentItem());
            assertTrue(main.bottomNavigationView.getMenu().findItem(items[i]).isChecked());
        }
        main.findViewById(R.id.fab).performClick();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertTrue(main.bottomNavigationView.getMenu().getItem(2).isChecked());

        WalkerServer.User user = AppHost.start().userByMobile("+155550001");
        // The archive emptying shows that its upload succeeded. The server stores the day as
        // "2026-12-01", and 1500 steps give 1.50 coins.
        AppHost.waitFor(() -> prefs.getString(prefs.getKeyDates()).isEmpty());
        assertEquals(1, user.conversions().size());
        assertEquals("2026-12-01", user.conversions().get(0).get("date"));
        assertEquals("1500", user.conversions().get(0).get("step"));
        assertEquals(new BigDecimal("1.50"), user.balance());
    }

    @Test
    public void stepSensorRaisesTotalAndUpdatesHomePage() {
        Intent intent = signUpWithSteps("155550002", "999");
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A step detector is registered on the shadow SensorManager before the activity starts, so
        // the service has a sensor to listen to.
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors).addSensor(detector);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SensorService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the service start without running it, so the service is built from
        // the recorded intent and started here, which is what makes it post its foreground
        // notification.
        SensorService service = Robolectric.buildService(SensorService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Foreground Service is running...",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // One detector event adds one step to the stored total, taking it from 999 to 1000. The
        // home page then receives the new total and updates.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(detector).setValues(new float[] {1f}).build(), detector);
        idle();

        PrefsManager prefs = prefs();
        assertEquals("1000", prefs.getString(prefs.getKeyTotalTodaySteps()));
        View home = page(main, HomeFragment.class).requireView();
        assertEquals("1000", text(home, R.id.steps_txt));
        // The expected figures scale with steps: 0.762 m, 0.05 cal and 1/60 of a minute per step.
        // So 1000 steps gives 762 m, 50 cal and 16 minutes, shown as "0 : 16".
        assertEquals(String.format("%.3f M", 762.0), text(home, R.id.distanceValue_txt));
        assertEquals("50 cal", text(home, R.id.caloriValue_txt));
        assertEquals("0 : 16", text(home, R.id.timeValue_txt));
    }

    @Test
    public void homePageShowsStoredStepsLevelAndSupportUsAd() {
        Intent intent = signUpWithSteps("155550003", "3725");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        View home = page(controller.get(), HomeFragment.class).requireView();

        assertEquals("3725", text(home, R.id.steps_txt));
        // For 3725 steps: 3725 × 0.762 = 2838.45 m, 3725 × 0.05 = 186.25, shown as 186 cal, and
        // 3725 / 60 = 62 minutes, shown as "1 : 2".
        assertEquals(String.format("%.3f M", 2838.45), text(home, R.id.distanceValue_txt));
        assertEquals("186 cal", text(home, R.id.caloriValue_txt));
        assertEquals("1 : 2", text(home, R.id.timeValue_txt));
        assertEquals(controller.get().getString(R.string.default_level), text(home, R.id.level_txt));

        PrefsManager prefs = prefs();
        prefs.saveString(prefs.getKeyLevel(), "Marathoner");
        // The level is expected to update after a pause and resume, without the page being
        // rebuilt.
        controller.pause().resume();
        assertEquals("Marathoner", text(home, R.id.level_txt));

        home.findViewById(R.id.support_us_btn).performClick();
        boolean shown = false;
        // The ad is checked through Appodeal's log, for a message that starts with "show " and
        // ends with the " SupportUs" placement.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appodeal")) {
            shown |= item.msg.startsWith("show ") && item.msg.endsWith(" SupportUs");
        }
        assertTrue(shown);

        // Once its views are gone, the page no longer listens for steps.
        controller.pause().stop().destroy();
        // A "SensorStep" broadcast with 4000 steps is sent after the activity is destroyed, and
        // the detached page must keep showing 3725.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("SensorStep").putExtra("steps_id", "4000"));
        idle();
        assertEquals("3725", text(home, R.id.steps_txt));
    }

    /**
     * Opens the wallet page and then its conversion history, idling after each click so the
     * fragment transaction has committed before R.id.content is read.
     */
    private static ConversionHistoryFragment history(MainActivity main) {
        main.bottomNavigationView.setSelectedItemId(R.id.navigation_wallet);
        idle();
        page(main, WalletFragment.class).requireView().findViewById(R.id.conversion_btn).performClick();
        idle();
        return (ConversionHistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void exchangeSendsNewStepsAndListsTheConversion() {
        Intent intent = signUpWithSteps("155550004", "1500");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View view = history(main).requireView();
        String unexchanged = " " + main.getString(R.string.steps_unexchanged);
        assertEquals("1500" + unexchanged, text(view, R.id.steps_txt));

        // A second tap before the server answers sends nothing more.
        view.findViewById(R.id.exchange_btn).performClick();
        view.findViewById(R.id.exchange_btn).performClick();
        RecyclerView list = view.findViewById(R.id.conversion_history_recyclerView);
        // Waits for the first reply, which shows a single conversion row. Today's 1500 steps are
        // sent once, for 1.50 coins, and the count of unexchanged steps drops to 0.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        WalkerServer.User user = AppHost.start().userByMobile("+155550004");
        Map<String, String> conversion = user.conversions().get(0);
        assertEquals(LocalDate.now().toString(), conversion.get("date"));
        assertEquals("1500", conversion.get("step"));
        assertEquals(new BigDecimal("1.50"), user.balance());
        assertEquals("0" + unexchanged, text(view, R.id.steps_txt));
        View row = list.getChildAt(0);
        assertEquals(conversion.get("date"), text(row, R.id.conversion_date_tv));
        assertEquals("1500 steps", text(row, R.id.steps_tv));
        assertEquals("1.50 WC", text(row, R.id.coin_tv));

        // With no new steps left, a further tap only shows the exchange message. The archive stays
        // empty, and the server still holds one conversion.
        view.findViewById(R.id.exchange_btn).performClick();
        idle();
        assertEquals(main.getString(R.string.exchange_msg), ShadowToast.getTextOfLatestToast());
        PrefsManager prefs = prefs();
        assertEquals("", prefs.getString(prefs.getKeyDates()));
        assertEquals(1, user.conversions().size());
        // The exchange also makes the wallet page refetch; the test ends with its reply.
        AppHost.waitFor(() -> text(page(main, WalletFragment.class).requireView(), R.id.tatalcoin_txt).equals("1.50 WC"));
    }

    @Test
    public void stepsStayStoredOnAnErrorStatusAndStayExchangedWhenTheScreenIsLeft() {
        Intent intent = signUpWithSteps("155550005", "1500");
        PrefsManager prefs = prefs();
        // An archived day of 700 steps is stored along with today's 1500, and both uploads fail
        // while the server answers with errors.
        prefs.saveString(prefs.getKeyDates(), "2026-12-1+700,");
        AppHost.serverAnswersErrors();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppHost.settle();
        // A failed upload leaves the archive in prefs, so it can be sent again later.
        assertEquals("2026-12-1+700,", prefs.getString(prefs.getKeyDates()));
        ShadowToast.reset();
        ConversionHistoryFragment history = history(main);
        AppHost.waitForToast("failed Not Found");

        WalkerServer.User user = AppHost.start().userByMobile("+155550005");
        history.requireView().findViewById(R.id.exchange_btn).performClick();
        // The screen is left right after exchange is tapped. The server still records two
        // conversions, the archived 700 and today's 1500, and prefs end with no new steps and an
        // empty archive.
        main.onBackPressed();
        AppHost.waitFor(() -> user.conversions().size() == 2);
        AppHost.settle();
        assertEquals(0, prefs.getNewSteps());
        assertEquals("", prefs.getString(prefs.getKeyDates()));
    }

    @Test
    public void dayChangeArchivesOnlyNewStepsOfAnEarlierDay() {
        PrefsManager prefs = prefs();
        String today = new AppUtils().getCurrentDate();
        // First run: no date stored yet, nothing is archived.
        prefs.saveString(prefs.getKeyTotalTodaySteps(), "700");
        prefs.checkDayChange();
        assertEquals("", prefs.getString(prefs.getKeyDates()));
        assertEquals(today, prefs.getString(prefs.getKeyTodayDate()));
        assertEquals("0", prefs.getString(prefs.getKeyTotalTodaySteps()));
        // Same day: nothing changes.
        prefs.saveString(prefs.getKeyTotalTodaySteps(), "50");
        prefs.checkDayChange();
        assertEquals("50", prefs.getString(prefs.getKeyTotalTodaySteps()));
        // An earlier day whose steps were all exchanged: nothing archived, counters reset.
        prefs.saveString(prefs.getKeyTodayDate(), "2026-1-4");
        prefs.saveString("exchanged_today_steps", "50");
        prefs.checkDayChange();
        assertEquals("", prefs.getString(prefs.getKeyDates()));
        // The stored 50 steps were all exchanged (50 minus 50), so no archive entry is written,
        // and the counters are reset to no new steps.
        assertEquals(0, prefs.getNewSteps());
        // New steps of an earlier day are appended after what is archived already.
        prefs.saveString(prefs.getKeyDates(), "2026-1-3+100,");
        prefs.saveString(prefs.getKeyTodayDate(), "2026-1-4");
        // The exchanged count was reset by the previous check, so all 400 steps are new. They are
        // appended after the existing entry, and today's date is stored again.
        prefs.saveString(prefs.getKeyTotalTodaySteps(), "400");
        prefs.checkDayChange();
        assertEquals("2026-1-3+100,2026-1-4+400,", prefs.getString(prefs.getKeyDates()));
        assertEquals(today, prefs.getString(prefs.getKeyTodayDate()));
    }

    @Test
    public void markStepsExchangedLeavesNoNewStepsAndNoArchive() {
        PrefsManager prefs = prefs();
        prefs.saveString(prefs.getKeyTotalTodaySteps(), "1200");
        prefs.saveString("exchanged_today_steps", "200");
        prefs.saveString(prefs.getKeyDates(), "2026-1-3+100,");
        // Sets the exchanged count to match the total: 1200 total with 200 exchanged leaves no new
        // steps. The archive is cleared, while the total stays at "1200".
        prefs.markStepsExchanged();
        assertEquals(0, prefs.getNewSteps());
        assertEquals("", prefs.getString(prefs.getKeyDates()));
        assertEquals("1200", prefs.getString(prefs.getKeyTotalTodaySteps()));
    }
}
