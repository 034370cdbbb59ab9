/*
 * Robolectric tests cover sign-up, log-in, the phone-code step, settings, the update prompt and
 * two helpers, using real activities against the WalkerServer that AppHost.start returns. Fields
 * are filled with type and buttons are clicked. Started intents are read back through
 * shadowOf(...).getNextStartedActivity and passed to AppHost.verify or used to build the next
 * activity. Server replies arrive later, so tests poll with AppHost.waitFor, and countdowns are
 * moved by idling the main looper. Results are checked in the server's user records and in
 * PrefsManager.
 */
package com.quarolin.walkercoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.quarolin.walkercoin.activities.LoginActivity;
import com.quarolin.walkercoin.activities.MainActivity;
import com.quarolin.walkercoin.activities.PhoneAuth;
import com.quarolin.walkercoin.activities.SignUpActivity;
import com.quarolin.walkercoin.activities.UpdateActivity;
import com.quarolin.walkercoin.model.StepModel;
import com.quarolin.walkercoin.utilities.AppUtils;
import com.quarolin.walkercoin.utilities.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.profile.ProgressFragment;
import walkerserver.WalkerServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * These prefs read the preferences the activities write, which the assertions rely on.
     */
    private final PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());

    /**
     * This returns the class name an explicit intent targets.
     */
    private static String main(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * type sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signUpWithAFriendsCodeSavesTheUserAndCreditsTheFriend() {
        // The friend signs up first with an empty invite code, so a server-assigned username
        // exists to be used as Nora's code.
        WalkerServer server = AppHost.start();
        AppHost.signUp("Friend", "15554001", "friend@mail.example", "");
        // The server stores mobiles with a leading "+", while the forms take digits only.
        WalkerServer.User friend = server.userByMobile("+15554001");

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.name_txt, "Nora");
        type(signUp, R.id.mobile_txt, "15554002");
        type(signUp, R.id.email_txt, "nora@mail.example");
        type(signUp, R.id.invite_code_txt, friend.username);
        signUp.findViewById(R.id.female_radio).performClick();
        signUp.findViewById(R.id.signup_btn).performClick();
        // AppHost.verify completes the code step for this mobile and returns the intent PhoneAuth
        // started.
        Intent next = AppHost.verify(shadowOf(signUp).getNextStartedActivity(), "15554002");

        assertEquals(MainActivity.class.getName(), main(next));
        WalkerServer.User nora = server.userByMobile("+15554002");
        assertEquals("nora@mail.example", nora.email);
        // The female radio button was clicked, so the gender code is "2".
        assertEquals("2", nora.gender);
        assertEquals(nora.username, prefs.getString(prefs.getKeyUsername()));
        assertEquals("Nora", prefs.getString(prefs.getKeyName()));
        assertEquals("true", prefs.getString(prefs.getKeyLoginStatus()));
        // The friend's balance, shown as a plain string with two decimals, shows the invite
        // credit.
        assertEquals("1.00", friend.balance().toPlainString());
        assertEquals("Invite bonus", friend.history().get(0).get("message"));
    }

    @Test
    public void signUpFormStopsAtAnEmptyNameAndAnInvalidEmail() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The name is left blank, so the first click stops at the name field.
        type(signUp, R.id.mobile_txt, "15554003");
        type(signUp, R.id.email_txt, "x@mail.example");
        signUp.findViewById(R.id.signup_btn).performClick();
        assertEquals(signUp.getString(R.string.error_field_required),
                ((EditText) signUp.findViewById(R.id.name_txt)).getError().toString());

        type(signUp, R.id.name_txt, "Xan");
        // An address whose domain has no dot fails isValidEmail.
        type(signUp, R.id.email_txt, "x@mail");
        signUp.findViewById(R.id.signup_btn).performClick();
        assertEquals(signUp.getString(R.string.invalid_email),
                ((EditText) signUp.findViewById(R.id.email_txt)).getError().toString());
        // Neither click started PhoneAuth.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void logInSavesTheRegisteredUserAndAnUnknownMobileShowsTheServersMessage() {
        WalkerServer server = AppHost.start();
        AppHost.signUp("Lena", "15554011", "lena@mail.example", "");
        // clearAll empties the prefs, so the log-in must restore them from the server.
        prefs.clearAll();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobile_txt, "15554011");
        login.findViewById(R.id.login_btn).performClick();
        Intent next = AppHost.verify(shadowOf(login).getNextStartedActivity(), "15554011");
        assertEquals(MainActivity.class.getName(), main(next));
        assertEquals(server.userByMobile("+15554011").username, prefs.getString(prefs.getKeyUsername()));
        assertEquals("true", prefs.getString(prefs.getKeyLoginStatus()));

        prefs.clearAll();
        // This mobile was never registered.
        type(login, R.id.mobile_txt, "15554019");
        login.findViewById(R.id.login_btn).performClick();
        // PhoneAuth is built by hand from the started intent to drive the code step directly.
        PhoneAuth auth = Robolectric.buildActivity(PhoneAuth.class, shadowOf(login).getNextStartedActivity()).setup().get();
        AppHost.waitFor(() -> AppHost.smsCode("+15554019") != null);
        AppHost.typeCode(auth, AppHost.smsCode("+15554019"));
        auth.findViewById(R.id.confirmCode).performClick();
        // The toast text is the server's message for an unknown mobile.
        AppHost.waitFor(() -> "No account for this mobile number".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(auth).getNextStartedActivity());
        // The login status stays empty: nothing was saved.
        assertEquals("", prefs.getString(prefs.getKeyLoginStatus()));
    }

    /**
     * smsCount counts the log lines tagged PhoneAuthProvider that start with "SMS to <number>:",
     * the number of codes sent to that mobile.
     */
    private static int smsCount(String number) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        return (int) logs.stream().filter(l -> l.msg.startsWith("SMS to " + number + ":")).count();
    }

    @Test
    public void codeCheckResendTimerAndWrongCode() {
        AppHost.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAuth.class)
                .putExtra("FROM_ACTIVITY", "login").putExtra("mobile", "15554021");
        PhoneAuth auth = Robolectric.buildActivity(PhoneAuth.class, intent).setup().get();
        AppHost.waitFor(() -> AppHost.smsCode("+15554021") != null);
        TextView counter = auth.findViewById(R.id.counter_txt);
        // The countdown shows 01:59 right after start and ticks once per second on the main
        // looper.
        assertEquals("01:59", counter.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:58", counter.getText().toString());

        auth.findViewById(R.id.confirmCode).performClick();
        // An empty code puts the error on the first code box.
        assertEquals("Cannot be empty.", ((EditText) auth.findViewById(R.id.code1)).getError().toString());

        // A resend during the countdown sends nothing, so the count stays at the first SMS.
        auth.findViewById(R.id.resend_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, smsCount("+15554021"));
        // After 120 seconds the countdown is over, and resend sends a second code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        auth.findViewById(R.id.resend_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, smsCount("+15554021"));

        String code = AppHost.smsCode("+15554021");
        // The first digit is raised by one modulo 10: "305" becomes "405", and "905" becomes
        // "005".
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
        FirebaseUser before = FirebaseAuth.getInstance().getCurrentUser();
        AppHost.typeCode(auth, wrong);
        auth.findViewById(R.id.confirmCode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(auth).getNextStartedActivity());
        // assertSame shows the failed code left the signed-in user object untouched.
        assertSame(before, FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void anErrorStatusOfTheServerIsShownAfterTheCode() {
        // In this mode the server answers every call with an error status.
        AppHost.serverAnswersErrors();
        Intent[] intents = {new Intent(RuntimeEnvironment.getApplication(), PhoneAuth.class).putExtra("FROM_ACTIVITY", "login"),
                new Intent(RuntimeEnvironment.getApplication(), PhoneAuth.class).putExtra("FROM_ACTIVITY", "signup")
                        .putExtra("name", "Ivo").putExtra("email", "ivo@mail.example").putExtra("gender", "1").putExtra("invite_code", "")};
        // The same flow runs once as log-in and once as sign-up, with mobiles ending in 0 and 1.
        for (int i = 0; i < intents.length; i++) {
            String mobile = "1555404" + i;
            ShadowToast.reset();
            PhoneAuth auth = Robolectric.buildActivity(PhoneAuth.class, intents[i].putExtra("mobile", mobile)).setup().get();
            AppHost.waitFor(() -> AppHost.smsCode("+" + mobile) != null);
            AppHost.typeCode(auth, AppHost.smsCode("+" + mobile));
            auth.findViewById(R.id.confirmCode).performClick();
            // The toast joins "failed" with the HTTP reason phrase.
            AppHost.waitForToast("failed Not Found");
            assertNull(shadowOf(auth).getNextStartedActivity());
        }
        AppHost.start();
    }

    @Test
    public void settingsShowVersionOpenPagesAndLogOut() {
        // AppHost.signUp returns the intent MainActivity is started with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppHost.signUp("Sam", "15554031", "sam@mail.example", "")).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_setting);
        // Selecting the settings tab shows a ProgressFragment, found by its type.
        Fragment settings = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProgressFragment).findFirst().get();
        TextView version = settings.requireView().findViewById(R.id.version_txt);
        // The version is shown as versionName(versionCode).
        assertEquals("1.0.13(13)", version.getText().toString());

        // Links and page names pair by index; each link opens ACTION_VIEW on the base URL plus
        // page, ".php" and the language parameter.
        int[] links = {R.id.terms_txt, R.id.privacy_txt, R.id.support_txt};
        String[] pages = {"term_condition", "privacy_policy", "help"};
        for (int i = 0; i < links.length; i++) {
            settings.requireView().findViewById(links[i]).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://www.stepapp.example/stepapp/" + pages[i] + ".php?language=en", view.getDataString());
        }

        settings.requireView().findViewById(R.id.logout_Btn).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), main(login));
        // Log-out empties every preference.
        assertTrue(prefs.getMSharedPreferences().getAll().isEmpty());
        // Back from LoginActivity leads to no signed-in screen, and nobody stays signed in.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void updatePromptGreetsOpensTheStoreAndLaterOpensMain() {
        // The name is saved before the activity is created, so the greeting can read it.
        prefs.saveString(prefs.getKeyName(), "Ada");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals("Hi Ada", ((TextView) update.findViewById(R.id.hi_txt)).getText().toString());

        update.findViewById(R.id.updateNow_btn).performClick();
        // With activity checks off, the store intent starts as it is.
        assertEquals("market://details?id=com.quarolin.walkercoin", shadowOf(update).getNextStartedActivity().getDataString());

        // A device with a browser but no store app.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quarolin.walkercoin"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checks on, the store intent finds no handler, so what gets started is the prompt's
        // fallback web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        update.findViewById(R.id.updateNow_btn).performClick();
        assertEquals(web.getDataString(), shadowOf(update).getNextStartedActivity().getDataString());

        update.findViewById(R.id.updateLater_btn).performClick();
        assertEquals(MainActivity.class.getName(), main(shadowOf(update).getNextStartedActivity()));
        // Later opens MainActivity and finishes the prompt.
        assertTrue(update.isFinishing());
    }

    @Test
    public void emailCheckAndStoredStepParsing() {
        AppUtils utils = new AppUtils();
        assertTrue(utils.isValidEmail("a.b@mail.example"));
        // Text without "@", or with a domain lacking a dot, fails.
        assertFalse(utils.isValidEmail("a.b.mail.example"));
        assertFalse(utils.isValidEmail("a.b@mail"));

        prefs.saveString(prefs.getKeyTotalTodaySteps(), "5200");
        prefs.saveString("exchanged_today_steps", "3000");
        // New steps are today's total minus those exchanged today: 5200 − 3000 = 2200.
        assertEquals(2200, prefs.getNewSteps());

        // Entries are comma-separated as "date+steps". The trailing comma adds no entry, and an
        // entry without "+" gets its date as its step value, as the last assertion shows.
        prefs.saveString(prefs.getKeyDates(), "2026-1-5+2200,2026-1-6,");
        List<StepModel> steps = prefs.getSteps();
        assertEquals(2, steps.size());
        assertEquals("2026-1-5", steps.get(0).getDate());
        assertEquals("2200", steps.get(0).getStep());
        assertEquals("2026-1-6", steps.get(1).getDate());
        assertEquals("2026-1-6", steps.get(1).getStep());
    }
}
