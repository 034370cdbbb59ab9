/*
 * This is a thin wrapper over the static Appodeal API. initAppodeal enables interstitial,
 * rewarded-video and native ads together as one bitmask, which showAd, attachNativeAd and
 * AdmobActivity's rewarded video rely on.
 */
package com.quarolin.walkercoin.utilities;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;

import java.util.List;

/** Starts the ad SDK and shows its interstitial and native ads. */
public final class AdsManager {
    private static final String APP_KEY = "walkercoin";

    public void initAppodeal(Activity activity) {
        Appodeal.initialize(activity, APP_KEY, Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO | Appodeal.NATIVE);
    }

    public void showAd(Activity activity, String placement) {
        Appodeal.show(activity, Appodeal.INTERSTITIAL, placement);
    }

    public void attachNativeAd(Activity activity, NativeAdViewAppWall view) {
        // This asks for one native ad; an empty list leaves the view unchanged.
        List<NativeAd> ads = Appodeal.getNativeAds(1);
        if (!ads.isEmpty()) {
            view.setNativeAd(ads.get(0));
        }
    }
}
