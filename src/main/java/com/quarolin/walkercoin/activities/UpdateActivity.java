/*
 * Screen that offers an app update and greets the user by the name stored in preferences. The
 * "update now" button opens this app's store listing, while "update later" opens the main screen
 * and closes this one. findCachedView stores findViewById results in a lazily created map, so
 * looking up the same id again skips the view-hierarchy search.
 */
package com.quarolin.walkercoin.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.utilities.PrefsManager;

import java.util.HashMap;

public final class UpdateActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Maps view ids to the views found for them. It stays null until the first findCachedView
     * call.
     */
    private HashMap viewCache;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updateNow_btn: {
                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object

                // Tries the store app's market URI first. If no activity can handle it, the
                // ActivityNotFoundException path opens the same listing as a web URL instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(webIntent);
                }
                break;
            }
            case R.id.updateLater_btn: {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // Finishing means back navigation from the main screen does not return to this
                // update prompt.
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_update);

        PrefsManager preferences = new PrefsManager(this);
        TextView greetingText = (TextView) this.findCachedView(R.id.hi_txt);
        // Joins the "hi" string resource, a single space and the stored name into one greeting.
        greetingText.setText(this.getString(R.string.hi) + " " + preferences.getString(preferences.getKeyName()));
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A cached null counts as a miss, so an id that is absent from the layout is looked up
        // again on every call and returns null each time.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
