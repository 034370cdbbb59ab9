// Stand-in for the Firebase Auth SDK, which is not served: one shared instance that signs a user in
// when a phone credential's code matches the code "sent" by PhoneAuthProvider for that verification id,
// until it signs out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String number = credential == null ? null
                : PhoneAuthProvider.numberFor(credential.verificationId, credential.smsCode);
        if (number == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code or verification id is invalid."));
        }
        String uid = UUID.nameUUIDFromBytes(("phone:" + number).getBytes(StandardCharsets.UTF_8)).toString();
        final FirebaseUser user = new FirebaseUser(uid);
        currentUser = user;
        AuthResult result = () -> user;
        return Tasks.forResult(result);
    }
}
