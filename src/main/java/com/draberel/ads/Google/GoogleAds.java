/*
 * Google Mobile Ads implementation: initialize sets up the SDK with the configured app id, and
 * each factory call builds a new banner or interstitial for the given activity.
 */
package com.draberel.ads.Google;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.draberel.ads.AdBanner;
import com.draberel.ads.AdInterstitial;
import com.draberel.ads.Ads;
import com.draberel.basegallery.config;

public class GoogleAds extends Ads {

    @Override
    public void initialize(Context context) {
        // SDK setup is skipped when no app id is configured.
        if (config.sharedConfig().getGoogleAdsId().length() > 0) {
            MobileAds.initialize(context, config.sharedConfig().getGoogleAdsId());
        }
    }

    @Override
    public AdBanner banner(Activity activity) {
        return new GoogleAdBanner(activity);
    }

    @Override
    public AdInterstitial interstitial(Activity activity) {
        return new GoogleInterstitial(activity);
    }
}
