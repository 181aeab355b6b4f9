/*
 * Holds state common to every ad: the owning activity, an optional delegate, and a load state. The
 * state starts at NOT_LOADED and subclasses update it from network callbacks.
 */
package com.draberel.ads;

import android.app.Activity;

import com.draberel.inapp.UpgradeManager;

public abstract class AdsObject {

    public enum AdObjectState {
        NOT_LOADED,
        LOADED,
        FAILED
    }

    protected Activity activity;
    protected AdDelegate delegate;
    protected AdObjectState state = AdObjectState.NOT_LOADED;

    /**
     * False both when no UpgradeManager exists and when the user has upgraded, so either case
     * suppresses ads.
     */
    public static boolean needToShow() {
        return UpgradeManager.getInstance() != null && !UpgradeManager.getInstance().isUpgraded();
    }

    public AdsObject(Activity activity) {
        this.activity = activity;
        // The activity becomes the delegate only if it implements AdDelegate; otherwise callbacks
        // go nowhere.
        if (AdDelegate.class.isAssignableFrom(activity.getClass())) {
            delegate = (AdDelegate) activity;
        }
        else {
            delegate = null;
        }
    }

    public abstract void show();

    public abstract void hide();

    public abstract void load();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    public abstract void updateAfterAppUpgrade();

    public AdObjectState getState() {
        return state;
    }

}
