/*
 * Google interstitial that plugs into the counting logic of AdInterstitial. The constructor builds
 * the InterstitialAd only while ads are needed. load() resets the state and requests an ad, and
 * the listener moves the state to LOADED or FAILED. Closing a shown ad starts the next load, so a
 * later showIfNeeded has a fresh ad.
 */
package com.draberel.ads.Google;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.draberel.ads.AdInterstitial;
import com.draberel.basegallery.config;

public class GoogleInterstitial extends AdInterstitial {

    private InterstitialAd interstitial = null;

    public GoogleInterstitial(Activity activity) {
        super(activity);

        if (needToShow()) {
            interstitial = new InterstitialAd(activity);

            interstitial.setAdUnitId(config.sharedConfig().getGoogleAdsInterstitialId());

            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    state = AdObjectState.FAILED;
                    if (delegate != null) {
                        delegate.adDidError();
                    }
                }

                @Override
                public void onAdLoaded() {
                    // Handle the ad loaded event.
                    state = AdObjectState.LOADED;
                    if (delegate != null) {
                        delegate.adDidLoad();
                    }
                }

                @Override
                public void onAdClosed() {
                    // Preloads the next ad. The state stays NOT_LOADED until that ad arrives.
                    load();
                }

            });

        }

    }

    @Override
    public void show() {
        if (needToShow()) {
            // show() does not check the state itself; AdInterstitial.showIfNeeded is the path that
            // waits for LOADED.
            interstitial.show();
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void load() {
        if (needToShow()) {
            // The state is reset first so showIfNeeded, which needs LOADED, will not show while
            // this request is pending.
            state = AdObjectState.NOT_LOADED;

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            interstitial.loadAd(adRequest);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void updateAfterAppUpgrade() {

    }
}
