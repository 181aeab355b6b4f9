/*
 * Ads implementation for AdBuddiz that hands out AdBuddizBanner objects. initialize does nothing,
 * and the interstitial factory returns null.
 */
package com.draberel.ads.Buddiz;

import android.app.Activity;
import android.content.Context;

import com.draberel.ads.AdBanner;
import com.draberel.ads.AdInterstitial;
import com.draberel.ads.Ads;

public class BuddizAds extends Ads {

    @Override
    public void initialize(Context context) {

    }

    @Override
    public AdBanner banner(Activity activity) {
        return new AdBuddizBanner(activity);
    }

    @Override
    public AdInterstitial interstitial(Activity activity) {
        return null;
    }
}
