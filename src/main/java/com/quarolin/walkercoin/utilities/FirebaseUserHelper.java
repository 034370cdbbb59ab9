package com.quarolin.walkercoin.utilities;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/** The signed-in user's id, which the server knows the user by (fauth_id). */
public final class FirebaseUserHelper {
    /** Null while nobody is signed in. */
    public String getCurrentUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null ? user.getUid() : null;
    }
}
