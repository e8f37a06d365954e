/*
 * Controls the banner area's views from ad-loading callbacks. The ad view is hidden when the
 * listener is built. When an ad loads, the ad is shown to users who are neither pro nor
 * supporters, and the whole banner layout is hidden for the others. A failed load shows the
 * fallback message.
 */
package com.dorronor.tiago.esldailyshot.helpers;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.Variables;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class GoogleAdListener extends AdListener {
    private final AdView mAdView;
    private final RelativeLayout bannerRL;
    private final TextView noBannerMsg;

    public GoogleAdListener(AdView adView, RelativeLayout bannerLayout, TextView messageTV) {
        this.mAdView = adView;
        this.bannerRL = bannerLayout;
        this.noBannerMsg = messageTV;

        //keep the banner hidden until an ad has loaded
        mAdView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLoaded() {
        // The pro and supporter flags are read at the moment the ad finishes loading, not when the
        // listener is created.
        if (!Variables.isPro && !Variables.isSupporter) {
            mAdView.setVisibility(View.VISIBLE);
            noBannerMsg.setVisibility(View.GONE);
        } else {
            bannerRL.setVisibility(View.GONE);
            noBannerMsg.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {

        // Only the message is changed, so the ad view stays invisible from the constructor unless
        // an ad had already loaded.
        noBannerMsg.setVisibility(View.VISIBLE);
    }

    public interface Constants {
        String LOG = "GoogleAdListener --- ";

    }

}
