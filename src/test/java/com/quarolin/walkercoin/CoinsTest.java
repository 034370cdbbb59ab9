/*
 * Drives the wallet page and the transfer, bonus, survey and invite pages it opens through their
 * real screens under Robolectric, against the server replacement that AppHost starts. Each test
 * signs users up through the sign-up and PhoneAuth screens, or logs one in, then opens
 * MainActivity on the wallet tab. It checks what the screens show and also what the server
 * recorded: balances, users and surveys. AppHost keeps one server for the whole run, so users made
 * by one test remain for the next, and each test uses its own mobile numbers.
 */
package com.quarolin.walkercoin;

import static com.quarolin.walkercoin.AppHost.page;
import static com.quarolin.walkercoin.AppHost.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quarolin.walkercoin.activities.AdmobActivity;
import com.quarolin.walkercoin.activities.LoginActivity;
import com.quarolin.walkercoin.activities.MainActivity;
import com.quarolin.walkercoin.utilities.AppUtils;
import com.quarolin.walkercoin.utilities.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import app.profile.BonusFragment;
import app.profile.WalletFragment;
import walkerserver.WalkerServer;

/**
 * Assertions on server state go through the shared server object, while assertions on the app's
 * stored flags go through a PrefsManager over the same application.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    /**
     * AppHost.start() creates the server only on its first call and returns that same server
     * afterwards, so every test instance sees every earlier test's users.
     */
    private final WalkerServer server = AppHost.start();
    private final PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());

    /**
     * Waits until the wallet's "earned today" text ends in " WC" before returning, so that callers
     * can assert on the totals right away.
     */
    private ActivityController<MainActivity> main(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        c.get().findViewById(R.id.navigation_wallet).performClick();
        AppHost.waitFor(() -> text(c.get(), R.id.earn_today_txt).endsWith(" WC"));
        return c;
    }

    /**
     * Looks the id up inside the WalletFragment's view rather than the activity's, so the wallet's
     * own view is the one read.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) v(page(main, WalletFragment.class), id)).getText().toString();
    }

    /**
     * requireView() throws if the page has no view yet, which makes a test fail at once instead of
     * returning null.
     */
    private static <T extends View> T v(Fragment page, int id) {
        return page.requireView().findViewById(id);
    }

    /** Clicks a button of a page and returns the page it opens on top. */
    private static Fragment open(MainActivity main, Fragment from, int button) {
        // Idling the main looper lets the fragment transaction started by the click commit, so the
        // fragment in R.id.content is already the newly opened page.
        v(from, button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private Intent logIn(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_txt)).setText(mobile);
        login.findViewById(R.id.login_btn).performClick();
        return AppHost.verify(shadowOf(login).getNextStartedActivity(), mobile);
    }

    /**
     * The server keys users by the number with a leading "+", while the screens are given the
     * number without it.
     */
    private WalkerServer.User user(String mobile) {
        return server.userByMobile("+" + mobile);
    }

    /**
     * Bob and Cid both enter Ann's username as their invite code. The assertions expect Ann to
     * hold 2.00 WC and two history rows, which works out to 1.00 WC for each invite.
     */
    @Test
    public void walletShowsTotalsAndHistoryAndTransferMovesCoins() {
        AppHost.signUp("Ann Sender", "155506011", "ann@example.com", "");
        String ann = user("155506011").username;
        AppHost.signUp("Bob Taker", "155506012", "bob@example.com", ann);
        AppHost.signUp("Cid Third", "155506013", "cid@example.com", ann);
        MainActivity main = main(logIn("155506011")).get();

        assertEquals("2.00 WC", text(main, R.id.tatalcoin_txt));
        assertEquals("Earned today 2.00 WC", text(main, R.id.earn_today_txt));
        RecyclerView rows = v(page(main, WalletFragment.class), R.id.coin_recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());

        // Ann sends 1.5 of her 2.00. The server is then expected to hold 2.00 - 1.50 = 0.50 for
        // Ann and 1.50 for Bob.
        Fragment transfer = open(main, page(main, WalletFragment.class), R.id.transfer_btn);
        ((EditText) v(transfer, R.id.username_txt)).setText(user("155506012").username);
        ((EditText) v(transfer, R.id.amount_txt)).setText("1.5");
        ((EditText) v(transfer, R.id.message_txt)).setText("for lunch");
        v(transfer, R.id.submit_Btn).performClick();
        waitForToast("Coins sent");

        assertEquals(new BigDecimal("0.50"), user("155506011").balance());
        assertEquals(new BigDecimal("1.50"), user("155506012").balance());
        // The server balance is checked first. The page's total only changes once its refetch
        // reply arrives, so this step has to wait for it.
        AppHost.waitFor(() -> text(main, R.id.tatalcoin_txt).equals("0.50 WC"));
        assertEquals(3, rows.getAdapter().getItemCount());
        // Idling lets the RecyclerView lay out the new row before its first child is read. That
        // child is expected to be the newest entry, the transfer.
        shadowOf(Looper.getMainLooper()).idle();
        View row = rows.getChildAt(0);
        assertEquals("-1.50 WC", ((TextView) row.findViewById(R.id.coin_tv)).getText().toString());
        assertEquals("Sent to " + user("155506012").username + ": for lunch", ((TextView) row.findViewById(R.id.message_tv)).getText().toString());
    }

    @Test
    public void transferStopsAtTheFirstBadFieldAndShowsTheServersRefusal() throws InterruptedException {
        AppHost.signUp("Dan Receiver", "155506021", "dan@example.com", "");
        MainActivity main = main(AppHost.signUp("Eve Payer", "155506022", "eve@example.com", "")).get();
        Fragment transfer = open(main, page(main, WalletFragment.class), R.id.transfer_btn);
        EditText name = v(transfer, R.id.username_txt);
        EditText amount = v(transfer, R.id.amount_txt);
        int toasts = ShadowToast.shownToastCount();
        String required = main.getString(R.string.error_field_required);
        // Each case holds a username, an amount, the expected username error and the expected
        // amount error. "0.005" and "1,5" both get more_amound; "50" gets fewer_amount on the
        // page, while 5 passes the page and is refused by the server.
        String[][] cases = { // username, amount, error on the username, error on the amount
                {"", "1", required, null}, {"dan", "", null, required},
                {"dan", "0.005", null, main.getString(R.string.more_amound)},
                {"dan", "1,5", null, main.getString(R.string.more_amound)},
                {"dan", "50", null, main.getString(R.string.fewer_amount)}};
        for (String[] c : cases) {
            // Errors are cleared first so that an error left over from the previous case cannot
            // satisfy this case's check.
            name.setError(null);
            amount.setError(null);
            name.setText(c[0]);
            amount.setText(c[1]);
            v(transfer, R.id.submit_Btn).performClick();
            // The amount is used as the assertion message so that a failure shows which case
            // broke.
            assertEquals(c[1], c[2], name.getError() == null ? null : name.getError().toString());
            assertEquals(c[1], c[3], amount.getError() == null ? null : amount.getError().toString());
            // Focus is expected on the field that has the error, and on the username field when
            // both could apply.
            assertTrue(c[1], (c[2] != null ? name : amount).hasFocus());
        }
        // Gives any reply time to arrive, then checks that no case showed a toast.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        name.setText(user("155506021").username);
        amount.setText("5");
        v(transfer, R.id.submit_Btn).performClick();
        waitForToast("Not enough coins");
        // Dan starts at 0, and the refused transfer must leave him there.
        assertEquals(0, user("155506021").balance().signum());
        // The refusal also makes the wallet page beneath refetch; the test ends with its reply.
        AppHost.waitFor(() -> "false".equals(prefs.getString(prefs.getKeyCoinChanged())));
    }

    /**
     * Jo holds 1.00 WC from Kim's invite. The transfer of 0.5 is sent and the page is left before
     * the reply, yet the toast still appears and the total still drops to 0.50.
     */
    @Test
    public void transferAndSurveyLeftEarlyStillFinishAndErrorStatusesAreShown() {
        AppHost.signUp("Jo Sender", "155506071", "jo@example.com", "");
        AppHost.signUp("Kim Taker", "155506072", "kim@example.com", user("155506071").username);
        MainActivity main = main(logIn("155506071")).get();
        WalletFragment wallet = page(main, WalletFragment.class);
        Fragment transfer = open(main, wallet, R.id.transfer_btn);
        ((EditText) v(transfer, R.id.username_txt)).setText(user("155506072").username);
        ((EditText) v(transfer, R.id.amount_txt)).setText("0.5");
        v(transfer, R.id.submit_Btn).performClick();
        main.onBackPressed();
        waitForToast("Coins sent");
        AppHost.waitFor(() -> text(main, R.id.tatalcoin_txt).equals("0.50 WC"));

        Fragment bonus = open(main, wallet, R.id.get_more_btn);
        // The survey is confirmed and left at once. The wait below shows its request still reaches
        // the server.
        v(open(main, bonus, R.id.withdraw_btn), R.id.confirm_btn).performClick();
        main.onBackPressed();
        String fauth = user("155506071").fauthId;
        AppHost.waitFor(() -> server.surveys().stream().anyMatch(x -> fauth.equals(x.get("fauth_id"))));
        // After the late reply is handled, the bonus page must still be on top; the reply must not
        // pop the page beneath as well.
        AppHost.settle();
        assertEquals(bonus, main.getSupportFragmentManager().findFragmentById(R.id.content));

        // From here every request gets 404, and the pages show "failed Not Found".
        // ShadowToast.reset() keeps an older identical toast from satisfying the wait.
        AppHost.serverAnswersErrors();
        ShadowToast.reset();
        v(open(main, bonus, R.id.withdraw_btn), R.id.confirm_btn).performClick();
        waitForToast("failed Not Found");
        main.onBackPressed();
        ShadowToast.reset();
        transfer = open(main, wallet, R.id.transfer_btn);
        ((EditText) v(transfer, R.id.username_txt)).setText(user("155506072").username);
        ((EditText) v(transfer, R.id.amount_txt)).setText("0.1");
        v(transfer, R.id.submit_Btn).performClick();
        waitForToast("failed Not Found");
        // The failed transfer must leave the coin-changed flag at "false".
        assertEquals("false", prefs.getString(prefs.getKeyCoinChanged()));
        // Points RetrofitClient back at the served path. The system property outlives this test,
        // and later tests would otherwise get 404s.
        AppHost.start();
    }

    @Test
    public void bonusPageOpensTheRewardedAdsThatCreditOncePerDay() {
        ActivityController<MainActivity> c = main(AppHost.signUp("Fay Bonus", "155506031", "fay@example.com", ""));
        MainActivity main = c.get();
        Fragment bonus = open(main, page(main, WalletFragment.class), R.id.get_more_btn);
        assertTrue(bonus instanceof BonusFragment);

        v(bonus, R.id.per_day_btn).performClick();
        Intent toAd = shadowOf(main).getNextStartedActivity();
        assertEquals(AdmobActivity.class.getName(), toAd.getComponent().getClassName());
        assertEquals("per_day", toAd.getStringExtra("adsType"));

        // MainActivity is paused while the ad activity runs and resumed afterwards. The wallet
        // picks up the 0.10 WC credit only after that resume.
        c.pause();
        AdmobActivity ad = Robolectric.buildActivity(AdmobActivity.class, toAd).setup().get();
        AppHost.waitFor(ad::isFinishing);
        assertEquals("Bonus added", ShadowToast.getTextOfLatestToast());
        assertEquals(new BigDecimal("0.10"), user("155506031").balance());
        // The per-day ad is marked with today's date, and the coin-changed flag is set to "true".
        assertEquals(new AppUtils().getCurrentDate(), prefs.getString("adsPerDay"));
        assertEquals("true", prefs.getString("coinChanged"));
        c.resume();
        AppHost.waitFor(() -> text(main, R.id.tatalcoin_txt).equals("0.10 WC"));

        // The same day a second per-day click only shows got_it and starts nothing. Without stored
        // steps the gift shows per_steps_msg instead.
        v(bonus, R.id.per_day_btn).performClick();
        assertEquals(main.getString(R.string.got_it), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        v(bonus, R.id.gift_img).performClick();
        assertEquals(main.getString(R.string.per_steps_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onBackPressed();
        // After 1000 steps are stored for today, the reopened bonus page starts the per-steps ad
        // from the gift.
        prefs.saveString(prefs.getKeyTotalTodaySteps(), "1000");
        bonus = open(main, page(main, WalletFragment.class), R.id.get_more_btn);
        v(bonus, R.id.gift_img).performClick();
        toAd = shadowOf(main).getNextStartedActivity();
        assertEquals(AdmobActivity.class.getName(), toAd.getComponent().getClassName());
        assertEquals("per_steps", toAd.getStringExtra("adsType"));
    }

    /**
     * The first per-steps ad credits 0.25 WC. Clearing the preferences removes the app's own mark
     * for today, so the second attempt gets as far as the server, which refuses it.
     */
    @Test
    public void adBonusTheServerRefusesStoresNothing() {
        main(AppHost.signUp("Gus Twice", "155506041", "gus@example.com", ""));
        Intent toAd = new Intent(RuntimeEnvironment.getApplication(), AdmobActivity.class).putExtra("adsType", "per_steps");
        AppHost.waitFor(Robolectric.buildActivity(AdmobActivity.class, toAd).setup().get()::isFinishing);
        prefs.mSharedPreferences.edit().clear().commit();

        AdmobActivity again = Robolectric.buildActivity(AdmobActivity.class, toAd).setup().get();
        AppHost.waitFor(again::isFinishing);
        assertEquals("Bonus already claimed today", ShadowToast.getTextOfLatestToast());
        // After the refusal, both flags read "", and the balance holds only the single 0.25 WC
        // credit.
        assertEquals("", prefs.getString("adsPerSteps"));
        assertEquals("", prefs.getString("coinChanged"));
        assertEquals(new BigDecimal("0.25"), user("155506041").balance());
    }

    @Test
    public void surveyIsSentOnceThenTheScreenGoesBack() throws InterruptedException {
        MainActivity main = main(AppHost.signUp("Hal Survey", "155506051", "hal@example.com", "")).get();
        Fragment bonus = open(main, page(main, WalletFragment.class), R.id.get_more_btn);
        Fragment survey = open(main, bonus, R.id.withdraw_btn);
        ((RatingBar) v(survey, R.id.ratingBar)).setRating(4);
        ((RatingBar) v(survey, R.id.purchase_rate)).setRating(3);
        ((EditText) v(survey, R.id.improve_txt)).setText("More offers");
        // The double click must still produce exactly one survey on the server, recorded as the
        // ratings as floats plus the text and fauth_id.
        v(survey, R.id.confirm_btn).performClick();
        v(survey, R.id.confirm_btn).performClick();
        waitForToast("Thank you for your feedback");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        String fauth = user("155506051").fauthId;
        List<?> sent = server.surveys().stream().filter(x -> fauth.equals(x.get("fauth_id"))).collect(Collectors.toList());
        assertEquals(1, sent.size());
        assertEquals("{satisfy=4.0, purchase=3.0, improve=More offers, fauth_id=" + fauth + "}", sent.get(0).toString());
        assertEquals(bonus, main.getSupportFragmentManager().findFragmentById(R.id.content));
    }

    @Test
    public void inviteShowsTheCodeAndSharesAndCopiesIt() {
        // The invite code shown is the user's username.
        MainActivity main = main(AppHost.signUp("Ida Invite", "155506061", "ida@example.com", "")).get();
        String code = user("155506061").username;
        Fragment invite = open(main, open(main, page(main, WalletFragment.class), R.id.get_more_btn), R.id.exchange_btn);
        assertEquals(code, ((TextView) v(invite, R.id.usercode_txt)).getText().toString());

        v(invite, R.id.share_imageBtn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose text starts with share_msg, then the code,
        // then a space.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(main.getString(R.string.share_msg) + " " + code + " "));

        v(invite, R.id.copy_Btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }
}
