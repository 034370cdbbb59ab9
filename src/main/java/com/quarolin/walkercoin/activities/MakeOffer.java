/*
 * Static screen: onCreate only inflates activity_make_offer, with no listeners or state.
 */
package com.quarolin.walkercoin.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quarolin.walkercoin.R;

/** Tells partners how to make an offer. */
public final class MakeOffer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_offer);
    }
}
