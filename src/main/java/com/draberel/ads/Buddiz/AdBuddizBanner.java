/*
 * Full-screen banner from the AdBuddiz SDK that draws itself, so it offers no view and reports
 * zero size. initAfterAppStart registers the key, starts caching and installs a delegate. The
 * first cached ad is shown at once, and static flags track caching and visibility across
 * instances.
 */
package com.draberel.ads.Buddiz;

import android.app.Activity;
import android.view.View;

import com.draberel.ads.AdBanner;
import com.draberel.basegallery.config;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

public class AdBuddizBanner extends AdBanner {

    /**
     * Static, so only the first cached ad in the process triggers an automatic show.
     */
    private static boolean isCached = false;
    /**
     * Set and cleared by the SDK's show and hide callbacks. show() checks it so a second ad is not
     * shown over a visible one.
     */
    private static boolean isBannerVisible = false;

    public AdBuddizBanner(Activity activity) {
        super(activity);
    }

    @Override
    public AdBannerType type() {
        return AdBannerType.TOP_SCREEN;
    }

    @Override
    public View view() {
        return null;
    }

    @Override
    public int viewWidth() {
        return 0;
    }

    @Override
    public int viewHeight() {
        return 0;
    }

    @Override
    public void initAfterAppStart() {
        if (needToShow()) {
            AdBuddiz.setPublisherKey(config.sharedConfig().getAdBuddizAdsId());
            AdBuddiz.cacheAds(this.activity);

            AdBuddiz.setDelegate(new AdBuddizDelegate() {

                @Override
                public void didCacheAd() {
                    // show() runs before the flag is set, so only the first cache triggers it.
                    if (!isCached) {
                        show();
                    }
                    isCached = true;
                }

                @Override
                public void didShowAd() {
                    isBannerVisible = true;
                }

                @Override
                public void didFailToShowAd(AdBuddizError error) {
                    // A failed show marks the banner FAILED and reports an error, but isCached
                    // stays true, so later caches do not trigger another automatic show.
                    state = AdObjectState.FAILED;
                    if (delegate != null) {
                        delegate.adDidError();
                    }
                }

                @Override
                public void didClick() {
                }

                @Override
                public void didHideAd() {
                    isBannerVisible = false;
                }
            });
        }
    }

    @Override
    public void show() {
        if (needToShow() && AdBuddiz.isReadyToShowAd(activity) && !isBannerVisible) {
            AdBuddiz.showAd(activity);
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void load() {
        // Loading only attempts a show, because caching was started in initAfterAppStart.
        show();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        AdBuddiz.onDestroy();
    }
}
