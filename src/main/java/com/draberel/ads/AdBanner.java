/*
 * Base for banner ads. A subclass either supplies a view to embed in a layout or draws over the
 * screen itself, and it reports its size in pixels.
 */
package com.draberel.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

public abstract class AdBanner extends AdsObject {

    public enum AdBannerType {
        BUILT_IN_VIEW,
        TOP_SCREEN
    }

    public AdBanner(Activity activity) {
        super(activity);
    }

    public abstract AdBannerType type();

    public abstract View view();

    public abstract void initAfterAppStart();

    public abstract int viewHeight();

    public abstract int viewWidth();

    /**
     * When ads are no longer needed, an embedded view is set GONE so it frees its layout space,
     * the state becomes FAILED and the delegate hears an error. Banners without a view skip all of
     * this.
     */
    public void updateAfterAppUpgrade() {
        View view = view();
        if (view != null) {
            if (!needToShow()) {
                view.setVisibility(View.GONE);
                state = AdObjectState.FAILED;
                if (delegate != null) {
                    delegate.adDidError();
                }
            }
        }
    }

    /**
     * True for large and extra-large screens, because the masked size values rise with screen
     * size.
     */
    public boolean isTablet() {
        return ((activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
}
