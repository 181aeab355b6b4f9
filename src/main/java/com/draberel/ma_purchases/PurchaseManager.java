/*
 * Wraps a Play Billing BillingClient for a fixed list of one-time product ids, caching their
 * product details and the purchases it knows of. start opens the connection and, once setup
 * reports OK, fetches details and queries owned purchases. The price, amount and purchase-flow
 * methods rely on those details having arrived. New purchases reported to onPurchasesUpdated are
 * merged into the cache by id and acknowledged if needed, and each outcome is broadcast to every
 * registered listener.
 */
package com.draberel.ma_purchases;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    public interface PurchaseManagerListener {
        void onPurchasesLoaded();

        void onPurchasesDetailsLoaded();

        void onPurchaseFinished();

        void onCancel();

        void onPurchaseError();
    }

    private BillingClient billingClient;

    /**
     * Notified in registration order; a listener added twice fires twice.
     */
    private List<PurchaseManagerListener> listeners;
    private List<Purchase> finishedPurchases;

    /**
     * Null until the first details response, then replaced by each response whatever its result
     * code.
     */
    private List<SkuDetails> skuDetailsList;

    private List<String> purchasesNames;


    public PurchaseManager(Context context, List<String> purchasesNames) {
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        this.purchasesNames = purchasesNames;
        listeners = new ArrayList<>();
        finishedPurchases = new ArrayList<>();
    }

    public void addListener(PurchaseManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PurchaseManagerListener listener) {
        listeners.remove(listener);
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // An OK result with a null list falls through to callOnPurchaseError, like any unlisted
        // code.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // A cached entry with the same id, compared case-insensitively, is dropped before
                // the new purchase is added, so isPurchased, which stops at the first match, sees
                // the newest state.
                Purchase expiredPurchase = null;
                for (Purchase finishedPurchase : finishedPurchases) {
                    if (finishedPurchase.getSku().equalsIgnoreCase(purchase.getSku())) {
                        expiredPurchase = finishedPurchase;
                    }
                }
                if (expiredPurchase != null) {
                    finishedPurchases.remove(expiredPurchase);
                }
                finishedPurchases.add(purchase);
                handlePurchase(purchase);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            callOnPurchaseCanceled();
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Already owning the item means the cache is stale, so owned purchases are queried
            // again and listeners get onPurchasesLoaded instead of an error.
            loadPurchases();
        } else {
            callOnPurchaseError();
        }
    }


    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Only a successful acknowledgement reports a finished purchase; a failed one notifies no
        // listener.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            callOnPurchaseCompleted();
        }
    }


    public void start() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Details and purchases load only after a successful setup. A failed setup or a
                // later disconnect triggers nothing, and the caches stay as they were.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    reloadPurchasesDetails();
                    loadPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    public void stop() {
        billingClient.endConnection();
    }


    private void reloadPurchasesDetails() {
        if (!billingClient.isReady()) {
            return;
        }
        SkuDetailsParams.Builder skuBuilder = SkuDetailsParams.newBuilder();
        skuBuilder.setSkusList(purchasesNames).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Listeners hear that details have loaded even when the response carries an error
                // code.
                PurchaseManager.this.skuDetailsList = skuDetailsList;
                callOnPurchasesDetailsLoaded();
            }
        });
    }


    /**
     * Returns false when the client is not connected or the id has no loaded details. True only
     * means the flow was launched; the result comes later through onPurchasesUpdated.
     */
    public boolean showPurchaseFlow(Activity activity, String purchaseName) {
        if (!billingClient.isReady()) {
            return false;
        }
        SkuDetails details = getDetailsForName(purchaseName);
        if (details != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
            billingClient.launchBillingFlow(activity, flowParams);
            return true;
        }
        return false;
    }


    /**
     * Only the first cached purchase matching the id is checked, and it counts only once
     * acknowledged, so a purchase whose acknowledgement is still under way reads false.
     */
    public boolean isPurchased(String purchaseName) {
        if (!billingClient.isReady()) {
            return false;
        }
        for (Purchase purchase : finishedPurchases) {
            if (purchase.getSku().equalsIgnoreCase(purchaseName)) {
                return purchase.isAcknowledged();
            }
        }
        return false;
    }


    /**
     * Both lookups scan the cached details for a case-insensitive id match and return the
     * formatted price string or the price in micros, or null or 0 when nothing matches. They read
     * skuDetailsList directly, so details must have been loaded first.
     */
    public String getPurchaseCurrentPrice(String purchaseName) {
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equalsIgnoreCase(purchaseName)) {
                return skuDetails.getPrice();
            }
        }
        return null;
    }

    public long getPurchaseAmount(String purchaseName) {
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equalsIgnoreCase(purchaseName)) {
                return skuDetails.getPriceAmountMicros();
            }
        }
        return 0;
    }


    private void loadPurchases() {
        // Synchronous query of owned one-time purchases. A null list keeps the previous cache, but
        // listeners are notified either way.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        if (purchases != null) {
            finishedPurchases = purchases;
        }
        callOnPurchasesLoaded();
    }


    private SkuDetails getDetailsForName(String purchaseName) {
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equalsIgnoreCase(purchaseName)) {
                return skuDetails;
            }
        }
        return null;
    }


    private void callOnPurchasesLoaded() {
        for (PurchaseManagerListener listener : listeners) {
            listener.onPurchasesLoaded();
        }
    }

    private void callOnPurchasesDetailsLoaded() {
        for (PurchaseManagerListener listener : listeners) {
            listener.onPurchasesDetailsLoaded();
        }
    }

    private void callOnPurchaseCanceled() {
        for (PurchaseManagerListener listener : listeners) {
            listener.onCancel();
        }
    }

    private void callOnPurchaseCompleted() {
        for (PurchaseManagerListener dataChangesListener : listeners) {
            dataChangesListener.onPurchaseFinished();
        }
    }

    private void callOnPurchaseError() {
        for (PurchaseManagerListener dataChangesListener : listeners) {
            dataChangesListener.onPurchaseError();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Pending purchases are ignored here. An unacknowledged purchased item is acknowledged
        // with this object as the callback, so its finished event comes from
        // onAcknowledgePurchaseResponse; an already acknowledged one reports finished at once.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            } else {
                callOnPurchaseCompleted();
            }
        }
    }
}
