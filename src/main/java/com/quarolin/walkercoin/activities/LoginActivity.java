/*
 * The only check is that the trimmed mobile isn't blank; the digits then go to PhoneAuth with
 * FROM_ACTIVITY "login". The sign-up link swaps to SignUpActivity and closes this screen.
 */
package com.quarolin.walkercoin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.quarolin.walkercoin.R;

/** Log-in form: the mobile number (digits, without "+"), verified by PhoneAuth. */
public final class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_btn).setOnClickListener(v -> attemptLogin());
        findViewById(R.id.signup_txt).setOnClickListener(v -> {
            startActivity(new Intent(this, SignUpActivity.class));
            finish();
        });
    }

    /**
     * There is no format check, so any non-empty text is forwarded. This screen stays open under
     * PhoneAuth, so back returns to the form.
     */
    public void attemptLogin() {
        EditText mobileInput = findViewById(R.id.mobile_txt);
        String mobile = mobileInput.getText().toString().trim();
        if (mobile.isEmpty()) {
            mobileInput.setError(getString(R.string.error_field_required));
            mobileInput.requestFocus();
            return;
        }
        Intent intent = new Intent(this, PhoneAuth.class);
        intent.putExtra("FROM_ACTIVITY", "login");
        intent.putExtra("mobile", mobile);
        startActivity(intent);
    }
}
