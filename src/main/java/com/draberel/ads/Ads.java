/*
 * Entry point for an ad network: one-time setup, plus factories for banners and interstitials
 * bound to an activity.
 */
package com.draberel.ads;

import android.app.Activity;
import android.content.Context;

public abstract class Ads {

    public abstract void initialize(Context context);

    public abstract AdBanner banner(Activity activity);

    public abstract AdInterstitial interstitial(Activity activity);

}
