/*
 * Reads the ad network from the shared config and hands out one Ads instance, created lazily.
 */
package com.draberel.ads;

import com.draberel.ads.Buddiz.BuddizAds;
import com.draberel.ads.Google.GoogleAds;
import com.draberel.basegallery.config;

public class AdsFactory {



    public enum AdsPlatform {
        GOOGLE,
        ADBUDDIZ
    }

    /**
     * Created on the first ads() call and reused after that, so a later change to the configured
     * platform does not take effect.
     */
    private static Ads adsInstance = null;

    public static Ads ads() {
        if (adsInstance == null) {
            switch (config.sharedConfig().getAdsPlatform()) {
                case GOOGLE:
                    adsInstance = new GoogleAds();
                    break;
                case ADBUDDIZ:
                    adsInstance = new BuddizAds();
                    break;
            }
        }
        return adsInstance;
    }

}
