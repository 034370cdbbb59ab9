/*
 * attemptSignUp trims the four text fields and checks name, mobile and email in that order. When
 * all three pass, it hands them to PhoneAuth with the gender code, the invite code and
 * FROM_ACTIVITY "signup", the value PhoneAuth uses to choose registration over log-in. The login
 * link swaps to LoginActivity and finishes this screen.
 */
package com.quarolin.walkercoin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.utilities.AppUtils;

/**
 * Sign-up form: name, mobile (digits, without "+"), email, gender and an optional invite code.
 * The number is verified by PhoneAuth, which then registers the user.
 */
public final class SignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        findViewById(R.id.signup_btn).setOnClickListener(v -> attemptSignUp());
        findViewById(R.id.login_txt).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }

    // Only the first failing field, checked in order, gets an error and focus.
    public void attemptSignUp() {
        EditText nameInput = findViewById(R.id.name_txt);
        EditText mobileInput = findViewById(R.id.mobile_txt);
        EditText emailInput = findViewById(R.id.email_txt);
        String name = nameInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        // The invite code is never checked; left blank, it is sent as an empty string.
        String inviteCode = ((EditText) findViewById(R.id.invite_code_txt)).getText().toString().trim();

        View focusView = null;
        if (name.isEmpty()) {
            nameInput.setError(getString(R.string.error_field_required));
            focusView = nameInput;
        } else if (mobile.isEmpty()) {
            mobileInput.setError(getString(R.string.error_field_required));
            focusView = mobileInput;
        } else if (email.isEmpty() || !new AppUtils().isValidEmail(email)) {
            emailInput.setError(getString(R.string.invalid_email));
            focusView = emailInput;
        }
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        // The female button maps to "2"; any other state, including nothing checked, maps to "1".
        String gender = ((RadioGroup) findViewById(R.id.gender_group)).getCheckedRadioButtonId() == R.id.female_radio ? "2" : "1";
        Intent intent = new Intent(this, PhoneAuth.class);
        intent.putExtra("FROM_ACTIVITY", "signup");
        intent.putExtra("mobile", mobile);
        intent.putExtra("name", name);
        intent.putExtra("email", email);
        intent.putExtra("gender", gender);
        intent.putExtra("invite_code", inviteCode);
        // The form stays on the back stack under PhoneAuth.
        startActivity(intent);
    }
}
