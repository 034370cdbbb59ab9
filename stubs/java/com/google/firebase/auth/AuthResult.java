// Stand-in for the Firebase Auth SDK, which is not served: the outcome of a successful sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
