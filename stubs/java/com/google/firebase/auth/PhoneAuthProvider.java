// Stand-in for the Firebase Auth SDK, which is not served: "sends" a random six-digit code by logging it
// (as the SMS would show it) and reports progress to the callbacks on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import com.google.firebase.FirebaseException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Unlike Firebase, which sends a real SMS and may verify instantly or read the code itself,
 * nothing is sent and onVerificationCompleted is never called, so signing in always needs the
 * logged code; the number is checked locally against a plus sign and 7 to 15 digits, and the
 * activity is ignored.
 */
public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** verification id -> sent code; number -> code still pending. */
    private static final Map<String, Sent> BY_ID = new HashMap<>();
    private static final Map<String, Sent> PENDING = new HashMap<>();

    private static final class Sent {
        final String number, verificationId, code;
        final ForceResendingToken token;
        final long expiresAt;

        Sent(String number, String verificationId, String code, ForceResendingToken token, long expiresAt) {
            this.number = number;
            this.verificationId = verificationId;
            this.code = code;
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }

    private PhoneAuthProvider() {}

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{7,15}")) {
            final String number = phoneNumber;
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("Invalid phone number: " + number)));
            return;
        }
        long now = SystemClock.elapsedRealtime();
        final Sent sent;
        synchronized (BY_ID) {
            Sent earlier = PENDING.get(phoneNumber);
            if (token == null && earlier != null && now < earlier.expiresAt) {
                sent = earlier;
            } else {
                if (earlier != null) BY_ID.remove(earlier.verificationId);
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                sent = new Sent(phoneNumber, UUID.randomUUID().toString(), code, new ForceResendingToken(),
                        now + unit.toMillis(timeout));
                PENDING.put(phoneNumber, sent);
                BY_ID.put(sent.verificationId, sent);
                Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": " + code);
            }
        }
        main.post(() -> callbacks.onCodeSent(sent.verificationId, sent.token));
        main.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(sent.verificationId),
                Math.max(0L, sent.expiresAt - now));
    }

    /** The phone number the code was sent to, or null when the id is unknown or the code is wrong. */
    static String numberFor(String verificationId, String code) {
        synchronized (BY_ID) {
            Sent sent = verificationId == null ? null : BY_ID.get(verificationId);
            return sent != null && sent.code.equals(code) ? sent.number : null;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {}

        public void onCodeAutoRetrievalTimeOut(String verificationId) {}
    }

    public static class ForceResendingToken {}
}
