package com.quarolin.walkercoin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarolin.walkercoin.activities.MainActivity;
import com.quarolin.walkercoin.activities.PhoneAuth;
import com.quarolin.walkercoin.activities.SignUpActivity;
import com.quarolin.walkercoin.services.RetrofitClient;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import walkerserver.WalkerServer;

/**
 * The host's part of a start (what a device and its network would give the app): the server
 * replacement on 127.0.0.1 with RetrofitClient pointed at it, and Picasso's provider, which
 * Robolectric does not create by itself. Plus waiting for server replies, which arrive on the main
 * looper from OkHttp's threads.
 */
public final class AppHost {
    private static WalkerServer server;

    public static synchronized WalkerServer start() {
        if (server == null) {
            server = WalkerServer.start(0);
        }
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.baseUrl());
        // A device always has an Android ID; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quarolin.walkercoin.com.squareup.picasso");
        return server;
    }

    /** Points the app at a path the server does not serve: every request gets 404 Not Found, with no body. */
    public static void serverAnswersErrors() {
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, start().baseUrl() + "down/");
    }

    /** Lets the replies of requests in flight arrive and run their callbacks. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The page of MainActivity's pager that is of this type (all five are created at start). */
    public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void waitForToast(String message) {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The last code the sign-in stand-in "sent" to this number, read as the SMS would be read. */
    public static String smsCode(String number) {
        String code = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.startsWith("SMS to " + number + ": ")) {
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        return code;
    }

    /** Types a code into the six boxes as a user does, one digit per focused box. */
    public static void typeCode(PhoneAuth activity, String code) {
        int[] boxes = {R.id.code1, R.id.code2, R.id.code3, R.id.code4, R.id.code5, R.id.code6};
        for (int i = 0; i < boxes.length; i++) {
            EditText box = activity.findViewById(boxes[i]);
            box.requestFocus();
            // Robolectric's activity reports focus only as set on its shadow.
            shadowOf(activity).setCurrentFocus(box);
            box.setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
    }

    /**
     * Signs a new user up through the app's own screens (SignUpActivity, then PhoneAuth with the
     * code the stand-in sent) and returns the intent PhoneAuth started (MainActivity).
     */
    public static Intent signUp(String name, String mobile, String email, String inviteCode) {
        start();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.name_txt)).setText(name);
        ((EditText) signUp.findViewById(R.id.mobile_txt)).setText(mobile);
        ((EditText) signUp.findViewById(R.id.email_txt)).setText(email);
        ((EditText) signUp.findViewById(R.id.invite_code_txt)).setText(inviteCode);
        signUp.findViewById(R.id.signup_btn).performClick();
        Intent toPhoneAuth = shadowOf(signUp).getNextStartedActivity();
        return verify(toPhoneAuth, mobile);
    }

    /** Runs PhoneAuth for the intent with the code that was sent, and returns what it started. */
    public static Intent verify(Intent toPhoneAuth, String mobile) {
        PhoneAuth phoneAuth = Robolectric.buildActivity(PhoneAuth.class, toPhoneAuth).setup().get();
        waitFor(() -> smsCode("+" + mobile) != null);
        shadowOf(Looper.getMainLooper()).idle();
        typeCode(phoneAuth, smsCode("+" + mobile));
        phoneAuth.findViewById(R.id.confirmCode).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(phoneAuth).getNextStartedActivity()) != null);
        return next[0];
    }
}
