/*
 * Interstitial base that shows a loaded ad only once every few requests.
 */
package com.draberel.ads;

import android.app.Activity;

import com.draberel.basegallery.config;

public abstract class AdInterstitial extends AdsObject {

    private int maxPresentationsCount = 0;
    private static int presentationCounts = 0;

    public AdInterstitial(Activity activity) {
        super(activity);
        maxPresentationsCount = config.sharedConfig().getPresentationsCountBeforeShow();
    }

    public void showIfNeeded() {
        presentationCounts++;
        // With a limit of 2, the first and second calls only count. The third call shows a loaded
        // ad and resets the count to zero; if no ad is loaded, the count keeps rising.
        if (presentationCounts > maxPresentationsCount && getState() == AdObjectState.LOADED) {
            presentationCounts = 0;
            show();
        }
    }

}
