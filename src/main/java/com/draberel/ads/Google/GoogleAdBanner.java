/*
 * Embedded banner backed by a Google Mobile Ads AdView. The caller places view() in its layout,
 * calls load() to request an ad, and forwards pause, resume and destroy. The listener moves the
 * state to LOADED or FAILED, toggles visibility and tells the delegate.
 */
package com.draberel.ads.Google;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.draberel.ads.AdBanner;
import com.draberel.basegallery.config;

public class GoogleAdBanner extends AdBanner {

    private AdView adView = null;

    public GoogleAdBanner(Activity activity) {
        super(activity);

        // When ads are not needed at construction, no AdView is made and view() returns null.
        if (needToShow()) {
            adView = new AdView(this.activity);

            adView.setAdUnitId(config.sharedConfig().getGoogleAdsBannerId());


            // Large and extra-large screens get the wider FULL_BANNER size; other screens get the
            // standard BANNER.
            if (isTablet()) {
                adView.setAdSize(AdSize.FULL_BANNER);
            }
            else {
                adView.setAdSize(AdSize.BANNER);
            }


            adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdFailedToLoad(int errorCode) {
                                     state = AdObjectState.FAILED;
                                     // hide() sets the view INVISIBLE, which keeps its layout
                                     // space, unlike the GONE used after an upgrade.
                                     hide();
                                    if (delegate != null) {
                                        delegate.adDidError();
                                    }
                                 }

                                 @Override
                                 public void onAdLoaded() {
                                     state = AdObjectState.LOADED;
                                     // The view becomes visible as soon as an ad arrives, before
                                     // the delegate is told.
                                     show();
                                    if (delegate != null) {
                                        delegate.adDidLoad();
                                    }
                                 }

                             }


            );

        }

    }

    @Override
    public AdBannerType type() {
        return AdBannerType.BUILT_IN_VIEW;
    }

    @Override
    public View view() {
        return adView;
    }

    @Override
    public int viewWidth() {
        // The width comes from the chosen AdSize converted to pixels for this activity's display,
        // so the tablet size gives a larger value than the phone size.
        return adView.getAdSize().getWidthInPixels(activity);
    }

    @Override
    public int viewHeight() {
        return adView.getAdSize().getHeightInPixels(activity);
    }

    @Override
    public void initAfterAppStart() {

    }

    @Override
    public void show() {
        if (needToShow()) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (needToShow()) {
            adView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void load() {
        if (needToShow()) {

            // A plain request with no targeting; each call asks the AdView for a fresh ad.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        }
    }

    @Override
    public void pause() {
        if (needToShow()) {
            adView.pause();
        }
    }

    @Override
    public void resume() {
        if (needToShow()) {
            adView.resume();
        }
    }

    @Override
    public void destroy() {
        // A view made while ads were on is destroyed even if ads turned off since.
        if (adView != null) {
            adView.destroy();
        }
    }
}
