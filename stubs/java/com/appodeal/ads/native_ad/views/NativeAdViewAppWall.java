// Stand-in for the Appodeal ads SDK, which is not served: a frame that shows a native ad's title in a text view.
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.appodeal.ads.NativeAd;

public class NativeAdViewAppWall extends FrameLayout {
    private TextView title;

    public NativeAdViewAppWall(Context context) {
        super(context);
    }

    public NativeAdViewAppWall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd ad) {
        if (title == null) {
            title = new TextView(getContext());
            addView(title);
        }
        title.setText(ad == null ? "" : ad.getTitle());
    }
}
