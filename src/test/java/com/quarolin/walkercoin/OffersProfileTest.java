/*
 * Robolectric tests that drive MainActivity's offers, offer details, profile, level and step-bar
 * screens and the profile editor against the WalkerServer test host. Each test signs a user up
 * through AppHost, stores an archive of earlier days' steps in the form "date+steps," in prefs,
 * and sets up MainActivity, whose start uploads that archive so the server balance grows. The
 * helpers reach each screen by clicking views and idling the main looper, then read results both
 * from the views and from the server's User record. Some tests switch the server to error replies,
 * or leave a screen before the server answers, and check what is shown and what the server keeps.
 */
package com.quarolin.walkercoin;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.quarolin.walkercoin.AppHost.page;
import static com.quarolin.walkercoin.AppHost.text;
import static com.quarolin.walkercoin.AppHost.waitFor;
import static com.quarolin.walkercoin.AppHost.waitForToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quarolin.walkercoin.activities.MainActivity;
import com.quarolin.walkercoin.activities.MakeOffer;
import com.quarolin.walkercoin.utilities.PrefsManager;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.profile.BonusFragment;
import app.profile.ExchangeFragment;
import app.profile.OfferDetailsFragment;
import app.profile.OffersFragment;
import app.profile.ProfileFragment;
import walkerserver.WalkerServer;

@RunWith(RobolectricTestRunner.class)
public class OffersProfileTest {
    /**
     * JUnit 4 creates a new instance for each test method, so AppHost.start runs once before every
     * test here.
     */
    private final WalkerServer server = AppHost.start();
    private final PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());

    /** Signs up, archives steps (uploaded at MainActivity start) and opens MainActivity. */
    private MainActivity main(String mobile, String dates) {
        // Returns the activity after setup, which has already run create, start and resume, so its
        // pages exist and their first requests have been sent.
        return started(mobile, dates).get();
    }

    private ActivityController<MainActivity> started(String mobile, String dates) {
        // The dates string has to be saved after sign-up and before the activity is built, because
        // MainActivity reads and uploads it during setup.
        Intent intent = AppHost.signUp("Olivia Page", mobile, "olivia@example.com", "");
        prefs.saveString(prefs.getKeyDates(), dates);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Opens the first row of the upper offers list and returns the view of whatever fragment then
     * sits in R.id.content. The wait covers the adapter arriving after a server reply, because the
     * row cannot be clicked before that.
     */
    private static View details(MainActivity a) {
        RecyclerView list = page(a, OffersFragment.class).requireView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        row(list, 0).performClick();
        return top(a).requireView();
    }

    private static Fragment top(MainActivity a) {
        // Fragment transactions posted by a click only commit once the main looper runs, so
        // without this idle the lookup could still return the earlier fragment or null.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static View row(RecyclerView list, int position) {
        // A view holder exists only after the list has been laid out with adapter data, so this
        // waits for it before the row's view is returned.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ViewPager levels(View profile) {
        return profile.findViewById(R.id.pager_levels);
    }

    private static View profile(MainActivity a) {
        a.findViewById(R.id.navigation_profile).performClick();
        View v = page(a, ProfileFragment.class).requireView();
        waitFor(() -> levels(v).getAdapter() != null);
        return v;
    }

    /**
     * Finds a level page by its shown name rather than by child index, because the ViewPager's
     * children are not kept in position order. setCurrentItem followed by an idle makes the page
     * at that position exist. If no child shows the name, the test fails with an AssertionError.
     */
    private static View level(View profile, int position, String name) {
        ViewPager pager = levels(profile);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (name.equals(text(pager.getChildAt(i), R.id.level_name))) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + name);
    }

    /**
     * Taps the page's subscribe button and answers the dialog it opens with the given button; the
     * idle lets the chosen action run before the caller asserts.
     */
    private static void answer(View page, int button) {
        page.findViewById(R.id.subscribe_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The server keys users by the number with a leading "+". BigDecimal.toString keeps the scale,
     * so the balance is matched as text, for example "5.00" and not "5".
     */
    private WalkerServer.User withCoins(String mobile, String balance) {
        WalkerServer.User user = server.userByMobile("+" + mobile);
        waitFor(() -> user.balance().toString().equals(balance));
        return user;
    }

    @Test
    public void offersPageSplitsOffersAndOpensBonusMakeOfferAndWebsite() {
        // With no archived steps, only the offers page is checked here, along with the screens and
        // activities it opens.
        MainActivity a = main("1555070101", "");
        View v = page(a, OffersFragment.class).requireView();
        // The upper list holds 2 offers and the grid holds 3, shown in two staggered columns.
        RecyclerView list = v.findViewById(R.id.recyclerView), grid = v.findViewById(R.id.marathonRecyclerView);
        waitFor(() -> list.getAdapter() != null && grid.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Cinema ticket discount|5.00 WC", text(row(list, 0), R.id.name_tv) + "|" + text(row(list, 0), R.id.price_tv));
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Free coffee", text(row(grid, 0), R.id.name_tv));
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // The bonus button replaces the content with a BonusFragment, while the make-offer button
        // starts MakeOffer as a separate activity; that activity is then set up to check that it
        // opens from the given intent.
        v.findViewById(R.id.claimBonus_btn).performClick();
        assertTrue(top(a) instanceof BonusFragment);
        v.findViewById(R.id.makeOffer_btn).performClick();
        Intent makeOffer = shadowOf(a).getNextStartedActivity();
        assertEquals(MakeOffer.class.getName(), makeOffer.getComponent().getClassName());
        Robolectric.buildActivity(MakeOffer.class, makeOffer).setup();

        // with a website: shown inline, its button opens the browser
        row(grid, 0).performClick();
        View details = top(a).requireView();
        String url = "https://example.com/offers/coffee";
        assertEquals(url, shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl());
        details.findViewById(R.id.websiteBtn).performClick();
        assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void offerDetailsShowTheOfferAndBuyAPromoCode() {
        // One archived day of 5000 steps is uploaded at start; withCoins then waits for the
        // balance to read 5.00, which is the price of the first offer.
        MainActivity a = main("1555070102", "2026-12-1+5000,");
        WalkerServer.User user = withCoins("1555070102", "5.00");
        RecyclerView list = page(a, OffersFragment.class).requireView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);

        row(list, 0).performClick();
        Fragment details = top(a);
        assertTrue(details instanceof OfferDetailsFragment);
        View v = details.requireView();
        assertEquals("Cinema ticket discount|Half price on one cinema ticket.|Valid for one standard ticket, any day of the week."
                        + "|Give the voucher code at the ticket desk.|Buy 5.00",
                String.join("|", text(v, R.id.title_tv), text(v, R.id.description_tv), text(v, R.id.details_tv),
                        text(v, R.id.claimSteps_tv), text(v, R.id.buy_btn)));
        // The indicator is bound to a pager with one page, and the website group stays hidden
        // because this offer has no website.
        assertEquals(1, ((WormDotsIndicator) v.findViewById(R.id.indicator)).getPager().getCount());
        assertEquals(View.GONE, v.findViewById(R.id.website_group).getVisibility());

        // Buy reveals the purchase group and buy_promCode completes the purchase. The snackbar
        // must show an eight-character code of capitals and digits, and the balance drops from
        // 5.00 to 0.00.
        v.findViewById(R.id.buy_btn).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.purchase_group).getVisibility());
        v.findViewById(R.id.buy_promCode).performClick();
        int snackbarText = com.google.android.material.R.id.snackbar_text;
        waitFor(() -> a.findViewById(snackbarText) != null);
        assertTrue(text(a.getWindow().getDecorView(), snackbarText).matches("promo code is  [A-Z0-9]{8}"));
        assertEquals("0.00", user.balance().toString());

        // A second purchase at a balance of 0.00 is refused with a "Not enough coins" toast.
        // Closing then hides the purchase group, and the exchange button opens ExchangeFragment.
        v.findViewById(R.id.buy_btn).performClick();
        v.findViewById(R.id.buy_promCode).performClick();
        waitForToast("Not enough coins");
        v.findViewById(R.id.close_promCode).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.purchase_group).getVisibility());
        v.findViewById(R.id.exchangeBtn).performClick();
        assertTrue(top(a) instanceof ExchangeFragment);
    }

    @Test
    public void profileShowsUserLevelsAndStepBars() {
        MainActivity first = main("1555070103", "2026-12-1+1500,");
        WalkerServer.User user = server.userByMobile("+1555070103");
        // The first MainActivity uploads the 1500 archived steps. A second activity is built from
        // the same intent only after the server holds that conversion, so the profile it loads
        // includes the new bar.
        waitFor(() -> user.conversions().size() == 1);
        View v = profile(Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get());

        assertEquals("Hi Olivia Page|" + user.username + "|" + user.registrationDate,
                String.join("|", text(v, R.id.name_tv), text(v, R.id.userName_tv), text(v, R.id.regestration_tv)));
        // The server offers 4 levels. A new user is at the first one, "Walker", which is also
        // written to prefs, and the last level, "Legend", shows no subscribe button.
        assertEquals(4, levels(v).getAdapter().getCount());
        assertEquals("Your level Walker!", text(level(v, 0, "Walker"), R.id.subscribe_btn));
        assertEquals("Walker", prefs.getString(prefs.getKeyLevel()));
        assertEquals(View.GONE, level(v, 3, "Legend").findViewById(R.id.subscribe_btn).getVisibility());

        RecyclerView bars = v.findViewById(R.id.bar_recyclerView);
        waitFor(() -> bars.getAdapter() != null);
        assertEquals(1, bars.getAdapter().getItemCount());
        // The archived day 2026-12-1 is shown on its bar as "12-01".
        assertEquals("12-01", text(row(bars, 0), R.id.title_row_bar));

        // The greeting is expected to follow the stored name at once, without the profile being
        // reopened.
        prefs.saveString(prefs.getKeyName(), "Liv");
        assertEquals("Hi Liv", text(v, R.id.name_tv));
    }

    @Test
    public void aBarsValueLabelDoesNotFollowItsRecycledRow() {
        StringBuilder dates = new StringBuilder();
        // Builds 30 archived days, "2026-11-1+1001," up to "2026-11-30+1030,", which gives enough
        // bars for the list to scroll and recycle its rows.
        for (int day = 1; day <= 30; day++) dates.append("2026-11-").append(day).append('+').append(1000 + day).append(',');
        MainActivity first = main("1555070110", dates.toString());
        waitFor(() -> server.userByMobile("+1555070110").conversions().size() == 30);
        View v = profile(Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get());
        RecyclerView bars = v.findViewById(R.id.bar_recyclerView);
        waitFor(() -> bars.getAdapter() != null);

        // Clicking bar 0 shows its value label. After each of 30 horizontal scrolls of 100 pixels,
        // any label still visible must belong to adapter position 0, so a recycled row reused for
        // another bar must not keep the label showing.
        row(bars, 0).performClick();
        assertEquals(View.VISIBLE, row(bars, 0).findViewById(R.id.value_row_bar).getVisibility());
        for (int step = 0; step < 30; step++) {
            bars.scrollBy(100, 0);
            for (int i = 0; i < bars.getChildCount(); i++) {
                View child = bars.getChildAt(i);
                if (child.findViewById(R.id.value_row_bar).getVisibility() == View.VISIBLE) {
                    assertEquals(0, bars.getChildAdapterPosition(child));
                }
            }
        }
    }

    @Test
    public void anErrorStatusOfTheServerIsShownOnEveryOfferAndProfileScreen() {
        // The user starts with 10.00 coins, and the profile and offer details are opened before
        // the server switches to error replies.
        MainActivity a = main("1555070111", "2026-12-1+10000,");
        WalkerServer.User user = withCoins("1555070111", "10.00");
        View profile = profile(a);
        View details = details(a);
        // From here on every request gets an error status. Toasts are reset before each action, so
        // each wait sees only the toast that action raised.
        AppHost.serverAnswersErrors();
        ShadowToast.reset();
        details.findViewById(R.id.buy_btn).performClick();
        details.findViewById(R.id.buy_promCode).performClick();
        waitForToast("failed Not Found");
        // Back closes the offer details, so the following level and edit actions run on the
        // profile.
        a.onBackPressed();

        ShadowToast.reset();
        answer(level(profile, 1, "Runner"), BUTTON_POSITIVE);
        waitForToast("failed Not Found");
        profile.findViewById(R.id.edit_button).performClick();
        Fragment edit = top(a);
        ShadowToast.reset();
        edit.requireView().findViewById(R.id.confirm_brn).performClick();
        waitForToast("failed Not Found");
        // A failed save leaves the edit fragment on top, and the server still holds level 1 with
        // 10.00 coins, because neither the subscribe nor the purchase went through.
        assertSame(edit, top(a));
        assertEquals("1 10.00", user.level + " " + user.balance());

        // The offers, wallet, levels and bars of a new start.
        ShadowToast.reset();
        // A new start sends several first requests at once, all of which fail, so the test waits
        // for at least 4 error toasts.
        Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup();
        waitFor(() -> ShadowToast.shownToastCount() >= 4);
        // Calls AppHost.start again after the error phase; StepsTest makes the same call before
        // its requests succeed again.
        AppHost.start();
    }

    @Test
    public void leavingBeforeTheServerAnswersKeepsWhatTheServerChanged() {
        // The controller is kept so that the activity itself can be paused, stopped and destroyed
        // later in the test.
        ActivityController<MainActivity> c = started("1555070112", "2026-12-1+15000,");
        MainActivity a = c.get();
        WalkerServer.User user = withCoins("1555070112", "15.00");
        View profile = profile(a);
        profile.findViewById(R.id.edit_button).performClick();
        View edit = top(a).requireView();
        ((EditText) edit.findViewById(R.id.name_txt)).setText("Left Early");
        edit.findViewById(R.id.confirm_brn).performClick();
        // Back is pressed right after confirming, before the reply arrives. The new name must
        // still reach prefs, and the activity must not finish, because back only pops the edit
        // screen.
        a.onBackPressed();
        waitFor(() -> "Left Early".equals(prefs.getString(prefs.getKeyName())));
        AppHost.settle();
        assertFalse(a.isFinishing());

        View details = details(a);
        // The purchase is left straight away as well. The server still charges it, taking the
        // balance from 15.00 to 10.00, and settle lets the late reply arrive after the details are
        // gone.
        details.findViewById(R.id.buy_btn).performClick();
        details.findViewById(R.id.buy_promCode).performClick();
        a.onBackPressed();
        waitFor(() -> user.balance().toString().equals("10.00"));
        AppHost.settle();

        level(profile, 1, "Runner").findViewById(R.id.subscribe_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        // The activity is destroyed right after the level change is confirmed, and the "Runner"
        // level must still be written to prefs when the reply arrives.
        c.pause().stop().destroy();
        waitFor(() -> "Runner".equals(prefs.getString(prefs.getKeyLevel())));
        // A start left at once: its pages' first requests answer after they are gone.
        Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup().pause().stop().destroy();
        // The test has no assertion after this; it passes as long as the late replies to pages
        // that are already destroyed raise no error.
        AppHost.settle();
    }

    @Test
    public void subscribingToALevelIsConfirmedChargedAndReloaded() {
        MainActivity a = main("1555070104", "2026-12-1+10000,");
        WalkerServer.User user = withCoins("1555070104", "10.00");
        View v = profile(a);

        // Cancelling the Runner dialog sends nothing. Champion is confirmed but refused at 10.00
        // coins, so the user stays on level "1" and no Runner toast is shown.
        answer(level(v, 1, "Runner"), BUTTON_NEGATIVE);
        answer(level(v, 2, "Champion"), BUTTON_POSITIVE);
        waitForToast("Not enough coins");
        assertEquals("1", user.level);
        assertFalse(ShadowToast.showedToast("Level changed to Runner"));

        // A successful subscription reloads the levels with a new adapter instance, so waiting for
        // a different adapter means the reload has happened. Runner's 10.00 cost takes the balance
        // from 10.00 to 0.00, and the level becomes "2".
        PagerAdapter before = levels(v).getAdapter();
        answer(level(v, 1, "Runner"), BUTTON_POSITIVE);
        waitFor(() -> levels(v).getAdapter() != before);
        assertEquals("2 0.00", user.level + " " + user.balance());
        assertEquals("Runner", prefs.getString(prefs.getKeyLevel()));
        assertEquals("Your level Runner!", text(level(v, 1, "Runner"), R.id.subscribe_btn));
    }

    @Test
    public void editProfileSavesOnTheServerAndGoesBack() {
        MainActivity a = main("1555070105", "");
        View profile = profile(a);
        profile.findViewById(R.id.edit_button).performClick();
        View v = top(a).requireView();
        ((EditText) v.findViewById(R.id.name_txt)).setText("Nora Edit");
        ((EditText) v.findViewById(R.id.username_txt)).setText("noraedit105");
        ((EditText) v.findViewById(R.id.email_txt)).setText("nora@example.com");
        v.findViewById(R.id.confirm_brn).performClick();
        // A successful save pops the edit fragment, which leaves R.id.content empty.
        waitFor(() -> top(a) == null);

        WalkerServer.User user = server.userByMobile("+1555070105");
        assertEquals("Nora Edit|noraedit105|nora@example.com", String.join("|", user.name, user.username, user.email));
        // The saved values must match on the server, in prefs and on the profile page.
        assertEquals(user.name + user.username + user.email, prefs.getString(prefs.getKeyName())
                + prefs.getString(prefs.getKeyUsername()) + prefs.getString(prefs.getKeyEmail()));
        assertEquals("Hi Nora Edit|noraedit105", text(profile, R.id.name_tv) + "|" + text(profile, R.id.userName_tv));
    }

    @Test
    public void editProfileStopsOnEmptyNameBadEmailAndTakenUsername() {
        // A second user is signed up first so that the test has a username that is already taken.
        AppHost.signUp("Taken Name", "1555070106", "taken@example.com", "");
        String taken = server.userByMobile("+1555070106").username;
        MainActivity a = main("1555070107", "");
        String own = server.userByMobile("+1555070107").username;
        profile(a).findViewById(R.id.edit_button).performClick();
        Fragment edit = top(a);
        View v = edit.requireView();
        EditText name = v.findViewById(R.id.name_txt), username = v.findViewById(R.id.username_txt), email = v.findViewById(R.id.email_txt);

        name.setText("");
        v.findViewById(R.id.confirm_brn).performClick();
        assertEquals("This field is required", String.valueOf(name.getError()));
        name.setText("Olivia Page");
        for (String bad : new String[] {"", "olivia@"}) {
            // The error is cleared before each try, so each assertion reads the error set by that
            // try and not one left from the try before.
            email.setError(null);
            email.setText(bad);
            v.findViewById(R.id.confirm_brn).performClick();
            assertEquals(bad, "Invalid email address", String.valueOf(email.getError()));
        }
        email.setText("olivia@example.com");
        // A taken username passes the local checks but is refused by the server. The editor stays
        // open, and the username is unchanged both on the server and in prefs.
        username.setText(taken);
        v.findViewById(R.id.confirm_brn).performClick();
        waitForToast("This username is already taken");
        assertSame(edit, top(a));
        assertEquals(own + "|" + own, server.userByMobile("+1555070107").username + "|" + prefs.getString(prefs.getKeyUsername()));
    }
}
