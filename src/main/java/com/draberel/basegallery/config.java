/*
 * Holds app-wide settings behind one shared instance that sharedConfig creates lazily.
 * setSharedConfig can replace that instance, and because the getters are overridable instance
 * methods, a subclass installed this way can supply its own values. The base class returns empty
 * strings, an empty locale array, false flags and Google as the ad platform. It also keeps a
 * static back-press flag and reads the app's version name from the package manager.
 */
package com.draberel.basegallery;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.draberel.ads.AdsFactory;

public class config {
    public AdsFactory.AdsPlatform getAdsPlatform() {
        return AdsFactory.AdsPlatform.GOOGLE;
    }

    public String getDB_Name() {
        return "";
    }

    public String getUpgradeInAppId() {
        return "";
    }

    public String getUpgradeOriginInAppId() {
        return "";
    }

    public String[] getSupportedLocalizations() {
        String[] locales = {};
        return locales;
    }

    public String getDefaultLocale() {
        return "";
    }

    public boolean getFreeFlag() {
        return false;
    }

    public boolean getInAppFlag() {
        return false;
    }

    public String getImagesServerURL() {
        return "";
    }

    public String getHdImagesServerURL() {
        return "";
    }

    public String getHdRequestUrlFormat() {
        return "";
    }

    public String getGoogleAdsId() { return ""; }
    public String getGoogleAdsBannerId() { return ""; }
    public String getGoogleAdsInterstitialId() { return ""; }

    public String getAdBuddizAdsId() { return ""; }

    public int getPresentationsCountBeforeShow() {
        return presentationsCountShowTime;
    }

    private final int upgradeMessageShowTime = 5;
    private final int presentationsCountShowTime = 15;
    int getUpgradeMessageShowTime() {
        return upgradeMessageShowTime;
    }

    public boolean isKindleFire() {
        return false;
    }

    private static config sharedConfigInstance;

    /**
     * Creates the base instance only if none was set; calling setSharedConfig later still replaces
     * it for all following calls.
     */
    public static config sharedConfig() {
        if (sharedConfigInstance == null)
            sharedConfigInstance = new config();

        return sharedConfigInstance;
    }

    public static void setSharedConfig(config sharedConfig) {
        sharedConfigInstance = sharedConfig;
    }

    /**
     * Static, so it is shared by every instance and is not reset when setSharedConfig swaps the
     * instance.
     */
    private static boolean noneMainActivityBackPressed;
    static void setNoneMainActivityBackPressed(boolean value) {
        noneMainActivityBackPressed = value;
    }
    static boolean getNoneMainActivityBackPressed() {
        return noneMainActivityBackPressed;
    }

    /**
     * Returns an empty string if the package lookup throws NameNotFoundException.
     */
    static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }
}
