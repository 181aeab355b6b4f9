/*
 * Holds one process-wide instance that wraps PurchaseManager for two configured in-app products:
 * the upgrade product and an origin product whose price serves as the undiscounted reference.
 * initialize must run before getInstance returns anything, and deInitialize detaches from and
 * stops the billing manager and clears the instance. When the config's in-app flag is off, no
 * billing manager is created, the app counts as upgraded and makeUpgrade does nothing. Billing
 * events arrive through an inner listener, which records loading and forwards them to the single
 * registered UpgradeManagerListener.
 */
package com.draberel.inapp;

import android.app.Activity;
import android.content.Context;

import com.draberel.basegallery.config;
import com.draberel.ma_purchases.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

public class UpgradeManager {
    public interface UpgradeManagerListener {
        void onPurchasesLoaded();

        void onPurchasesDetailsLoaded();

        void onUpgradeFinish();
    }

    private PurchaseManager purchaseManager;
    private static UpgradeManager instance;
    /**
     * Set once owned purchases have been queried and never cleared; deInitialize only drops the
     * instance.
     */
    private boolean loaded = false;

    private UpgradeManagerListener listener;
    private PurchaseManager.PurchaseManagerListener purchasesListener;

    private UpgradeManager(Context context) {
        // Both ids are requested so that the discounted and the reference prices arrive together.
        // The listener is added before start so that no early callback is missed.
        if (isInAppPurchasesEnabled()) {
            List<String> purchaseNames = new ArrayList<>();
            purchaseNames.add(getPurchaseName());
            purchaseNames.add(getOriginPurchaseName());
            purchaseManager = new PurchaseManager(context, purchaseNames);
            purchasesListener = new PurchaseManager.PurchaseManagerListener() {
                @Override
                public void onPurchasesLoaded() {
                    loaded = true;
                    if (listener != null) {
                        listener.onPurchasesLoaded();
                    }
                }

                @Override
                public void onPurchasesDetailsLoaded() {
                    if (listener != null) {
                        listener.onPurchasesDetailsLoaded();
                    }
                }

                @Override
                public void onPurchaseFinished() {
                    if (listener != null) {
                        listener.onUpgradeFinish();
                    }
                }

                // Cancelled and failed purchase flows are not forwarded to the
                // UpgradeManagerListener.
                @Override
                public void onCancel() {

                }

                @Override
                public void onPurchaseError() {

                }
            };
            purchaseManager.addListener(purchasesListener);
            purchaseManager.start();
        }
    }

    public static void initialize(Context context) {
        // Each call builds a new instance, which creates and starts its own billing manager; an
        // earlier instance's manager is stopped only by that instance's deInitialize.
        instance = new UpgradeManager(context);
    }

    public static UpgradeManager getInstance() {
        return instance;
    }

    public void deInitialize() {
        if (purchaseManager != null) {
            purchaseManager.removeListener(purchasesListener);
            purchaseManager.stop();
            purchaseManager = null;
        }
        instance = null;
    }

    public void setListener(UpgradeManagerListener listener) {
        this.listener = listener;
    }

    /**
     * With billing off every user counts as upgraded, which keeps the upgrade dialog away.
     * Otherwise only an acknowledged purchase of the upgrade id counts, and the result is false
     * while the billing client is not ready.
     */
    public boolean isUpgraded() {
        if (!isInAppPurchasesEnabled()) {
            return true;
        }
        return purchaseManager.isPurchased(getPurchaseName());
    }

    public boolean isLoaded() {
        return loaded;
    }


    /**
     * These price helpers call the billing manager directly, so they need the in-app flag to have
     * been on at construction. Each returns the matching detail's value, or null or 0 when the id
     * is absent from the loaded details.
     */
    String getUpgradePrice() {
        return purchaseManager.getPurchaseCurrentPrice(getOriginPurchaseName());
    }

    String getDiscountedPrice() {
        return purchaseManager.getPurchaseCurrentPrice(getPurchaseName());
    }

    long getDiscount() {
        long upgradeAmount = purchaseManager.getPurchaseAmount(getOriginPurchaseName());
        long currentUpgradeAmount = purchaseManager.getPurchaseAmount(getPurchaseName());
        // Amounts are in micros. A reference of 2,000,000 and a current amount of 1,500,000 give a
        // ratio of 0.75 and 100 × 0.25 = 25. The long cast truncates, so 1,990,000 against
        // 2,000,000 gives 0.
        return (long) (100 * (1.0 - (float) currentUpgradeAmount / (float) upgradeAmount));
    }

    private String getPurchaseName() {
        return config.sharedConfig().getUpgradeInAppId();
    }

    private String getOriginPurchaseName() {
        return config.sharedConfig().getUpgradeOriginInAppId();
    }

    private boolean isInAppPurchasesEnabled() {
        return config.sharedConfig().getInAppFlag();
    }

    void makeUpgrade(Activity activity) {
        if (isInAppPurchasesEnabled()) {
            // Only the upgrade id is purchased here. The outcome arrives later through the billing
            // listener as onUpgradeFinish.
            purchaseManager.showPurchaseFlow(activity, getPurchaseName());
        }
    }
}
