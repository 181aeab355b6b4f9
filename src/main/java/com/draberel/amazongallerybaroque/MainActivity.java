/*
 * Entry activity that installs AmazonGalleryConfig as the shared config before the base activity
 * starts, then sets up OneSignal push handling. A notification whose extra data has the discount
 * key set to "true" opens the upgrade dialog, or defers it if the upgrade product is not loaded
 * yet. The purchase callbacks keep the OneSignal "ads_free" tag in step with the upgrade state.
 */
package com.draberel.amazongallerybaroque;

import android.os.Bundle;

import com.draberel.basegallery.DatabaseViewActivity;
import com.draberel.basegallery.config;
import com.draberel.inapp.UpgradeManager;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class MainActivity extends DatabaseViewActivity {

	private static final String PUSH_NOTIFICATION_DISCOUNT_DATA_KEY = "DiscountActionNotification";
	private static final String PUSH_NOTIFICATION_TAG_KEY_ADS_FREE = "ads_free";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the shared config is already in place while the base
        // activity's onCreate runs.
        config.setSharedConfig(new AmazonGalleryConfig());
        super.onCreate(savedInstanceState);

        try {
            OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                        try {
                            // toLowerCase makes the match case-insensitive, so "TRUE" also opens
                            // the dialog. A missing key or missing extra data throws here and is
                            // caught below, leaving the dialog unshown.
                            String addition = result.notification.payload.additionalData.getString(PUSH_NOTIFICATION_DISCOUNT_DATA_KEY).toLowerCase();
                            if(addition.equals("true")) {
                                showUpgradeDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpgradeDialog() {
        // If the upgrade product has not finished loading, the presenter is asked to show the
        // dialog on a later occasion instead.
        if(UpgradeManager.getInstance().isLoaded()) {
            getUpgradeDialogPresenter().showUpgradeDialog();
        } else {
            getUpgradeDialogPresenter().showNextTime();
        }
    }

    @Override
	public void onPurchasesLoaded() {
		super.onPurchasesLoaded();
		// Sent after every purchase load, so the tag can move to "false" as well as "true".
		// onUpgradeFinish below only ever sets "true".
		OneSignal.sendTag(PUSH_NOTIFICATION_TAG_KEY_ADS_FREE, UpgradeManager.getInstance().isUpgraded() ? "true" : "false");
	}

	@Override
	public void onUpgradeFinish() {
		super.onUpgradeFinish();
		if(UpgradeManager.getInstance().isUpgraded()) {
			OneSignal.sendTag(PUSH_NOTIFICATION_TAG_KEY_ADS_FREE, "true");
		}
	}

}
