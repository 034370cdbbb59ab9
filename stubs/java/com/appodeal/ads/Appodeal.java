// Stand-in for the Appodeal ads SDK, which is not served: it shows nothing; a rewarded ad reports itself watched.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, initialize ignores the app key, show succeeds for any initialised type, each
 * reward is 1.0 "coins" and native ads are titled "Ad".
 */
public final class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int REWARDED_VIDEO = 1 << 1;
    public static final int NATIVE = 1 << 2;

    private static volatile int initialised;
    private static volatile RewardedVideoCallbacks rewardedCallbacks;

    private Appodeal() {}

    public static void initialize(Activity activity, String appKey, int adTypes) {
        synchronized (Appodeal.class) {
            initialised |= adTypes;
        }
    }

    public static boolean show(Activity activity, int adType, String placement) {
        if (adType == 0 || (initialised & adType) != adType) return false;
        Log.i("Appodeal", "show " + adType + " " + placement);
        final RewardedVideoCallbacks callbacks = rewardedCallbacks;
        if ((adType & REWARDED_VIDEO) != 0 && callbacks != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                callbacks.onRewardedVideoFinished(1.0, "coins");
                callbacks.onRewardedVideoClosed(true);
            });
        }
        return true;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedCallbacks = callbacks;
    }

    public static List<NativeAd> getNativeAds(int count) {
        List<NativeAd> ads = new ArrayList<>();
        if ((initialised & NATIVE) == 0) return ads;
        for (int i = 0; i < count; i++) ads.add(() -> "Ad");
        return ads;
    }
}
