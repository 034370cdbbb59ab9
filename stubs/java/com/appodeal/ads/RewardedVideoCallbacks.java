// Stand-in for the Appodeal ads SDK, which is not served: told when a rewarded ad was watched and closed.
package com.appodeal.ads;

public interface RewardedVideoCallbacks {
    void onRewardedVideoFinished(double amount, String name);

    void onRewardedVideoClosed(boolean finished);
}
