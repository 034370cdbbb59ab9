// Stand-in for the Appodeal ads SDK, which is not served: a native ad, reduced to its title.
package com.appodeal.ads;

public interface NativeAd {
    String getTitle();
}
