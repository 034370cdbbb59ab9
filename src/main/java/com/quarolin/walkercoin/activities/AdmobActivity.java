/*
 * onCreate reads the bonus type, registers this activity for rewarded-video callbacks and shows
 * the ad with that type as the placement. When the video finishes, it posts ads_bonus with the
 * signed-in user's id, the device id and the language. On success it writes today's date under the
 * matching PrefsManager key and sets the coin-changed flag. The activity closes itself when the ad
 * can't be shown, when the server answers or fails, and when the video is closed unfinished.
 */
package com.quarolin.walkercoin.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.model.StatusViewModel;
import com.quarolin.walkercoin.services.RetrofitClient;
import com.quarolin.walkercoin.utilities.AppUtils;
import com.quarolin.walkercoin.utilities.FirebaseUserHelper;
import com.quarolin.walkercoin.utilities.PrefsManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a rewarded ad for the bonus named by the "adsType" extra (per_day or per_steps). Once the
 * ad was watched the server credits the bonus, and today's date is stored under that bonus's key
 * so BonusFragment knows it was claimed.
 */
public final class AdmobActivity extends AppCompatActivity implements RewardedVideoCallbacks {
    /**
     * This is both the ad placement and the server's ads_type; it is null if the extra is missing.
     */
    private String adsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admob);
        adsType = getIntent().getStringExtra("adsType");
        // Callbacks are set before show, so the finish event of this video reaches this activity.
        Appodeal.setRewardedVideoCallbacks(this);
        // show returns false when no rewarded video could be shown; the user then gets the generic
        // error toast.
        if (!Appodeal.show(this, Appodeal.REWARDED_VIDEO, adsType)) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRewardedVideoFinished(double amount, String name) {
        // The id is null while nobody is signed in, and the request is still sent with it.
        String fauthId = new FirebaseUserHelper().getCurrentUserId();
        new RetrofitClient().createApi()
                .adsBonus(adsType, fauthId, new AppUtils().getAndroidId(this), new AppUtils().getLanguage())
                .enqueue(new Callback<StatusViewModel>() {
                    @Override
                    public void onResponse(Call<StatusViewModel> call, Response<StatusViewModel> response) {
                        StatusViewModel body = response.body();
                        // Only a parsed body whose success flag is true records the claim; any
                        // other reply still shows a toast and closes.
                        if (body != null && body.getSuccess()) {
                            PrefsManager prefs = new PrefsManager(AdmobActivity.this);
                            // Any type other than "per_steps", including null, is recorded under
                            // the per-day key.
                            String key = "per_steps".equals(adsType) ? prefs.getKeyAdsPerSteps() : prefs.getKeyAdsPerDay();
                            prefs.saveString(key, new AppUtils().getCurrentDate());
                            prefs.saveString(prefs.getKeyCoinChanged(), "true");
                        }
                        // This uses the server's message when a body was parsed, and otherwise the
                        // HTTP reason phrase, such as "Not Found" for a 404.
                        String message = body != null ? body.getMessage() : response.message();
                        Toast.makeText(AdmobActivity.this, message, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onFailure(Call<StatusViewModel> call, Throwable t) {
                        // A network or conversion failure shows the exception message and stores
                        // nothing.
                        Toast.makeText(AdmobActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }

    // Closed before the end: no bonus, back to the bonus page.
    @Override
    public void onRewardedVideoClosed(boolean finished) {
        if (!finished) {
            finish();
        }
    }
}
