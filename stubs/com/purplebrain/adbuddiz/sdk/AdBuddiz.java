// Stand-in for the AdBuddiz ad SDK (the ad network is not rebuilt here): it keeps the publisher key,
// the activity and the delegate, no ad is ever ready, and showing one reports the failure to the
// delegate.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public class AdBuddiz {
    private static String publisherKey;
    private static Activity activity;
    private static AdBuddizDelegate delegate;

    public static void setPublisherKey(String key) {
        publisherKey = key;
    }

    public static void cacheAds(Activity anActivity) {
        activity = anActivity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setDelegate(AdBuddizDelegate aDelegate) {
        delegate = aDelegate;
    }

    public static AdBuddizDelegate getDelegate() {
        return delegate;
    }

    /**
     * Always false here; the real SDK reports whether an ad is cached.
     */
    public static boolean isReadyToShowAd(Activity anActivity) {
        return false;
    }

    public static void showAd(Activity anActivity) {
        if (delegate != null) {
            delegate.didFailToShowAd(AdBuddizError.NO_AD_READY);
        }
    }

    public static void onDestroy() {
        activity = null;
    }
}
