/*
 * Decides when to offer an upgrade by counting calls in the activity's private preferences, then
 * shows a dialog priced from UpgradeManager. showUpgradeDialogIfNeeded asks isConditionsMet, which
 * either bumps the stored counter or, once it reaches the threshold, lets the caller reset it to 1
 * and open the dialog. showNextTime primes the counter so that the next check passes.
 * UpgradeManager must be initialized before any of these calls, since each one fetches its
 * singleton.
 */
package com.draberel.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.draberel.basegallery.R;

import java.util.Locale;

public class UpgradeDialogPresenter {
    /**
     * Preference key for the call counter, read with a default of 1 when nothing is stored yet.
     */
    private static final String ACTIONS_COUNT_KEY = "upgrade_message_times";


    private Activity activity;
    /**
     * Counter value at which the dialog is due. With 3, the first two calls see 1 and 2 and store
     * 2 and 3; the third finds 3, resets to 1 and shows the dialog, so it appears on every third
     * call.
     */
    private int actionsCountBeforePresent;


    public UpgradeDialogPresenter(Activity activity, int actionsCountBeforePresent) {
        this.activity = activity;
        this.actionsCountBeforePresent = actionsCountBeforePresent;
    }


    public void showUpgradeDialogIfNeeded() {
        if (isConditionsMet()) {
            // The counter is reset before the dialog opens, so the next cycle starts however the
            // dialog is closed.
            resetActionsCount();
            showUpgradeDialog();
        }
    }

    public void showUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        UpgradeManager upgradeManager = UpgradeManager.getInstance();

        View dialogView = activity.getLayoutInflater().inflate(R.layout.upgrade_dialog, null);
        builder.setView(dialogView);

        TextView titleTextView = dialogView.findViewById(R.id.upgrade_dialog_title);
        TextView msgTextView = dialogView.findViewById(R.id.upgrade_dialog_message);
        titleTextView.setText(R.string.inapp);

        String currentPrice = upgradeManager.getDiscountedPrice();
        long discount = upgradeManager.getDiscount();
        // A zero discount means equal prices, or a discount under 1 percent that the percent
        // calculation truncates away. Then only the current price is shown. Otherwise the discount
        // percent, the discounted price and the reference price fill the format in that order.
        if (discount != 0) {
            msgTextView.setText(String.format(
                    Locale.getDefault(), activity.getString(R.string.upgrade_message_for_inapp_with_discount),
                    discount, currentPrice, upgradeManager.getUpgradePrice()));
            msgTextView.setTextColor(activity.getResources().getColor(R.color.discounted_text));
        } else {
            msgTextView.setText(String.format(
                    Locale.getDefault(), activity.getString(R.string.upgrade_message_for_inapp), currentPrice));
        }

        builder.setPositiveButton(String.format(Locale.getDefault(), activity.getString(R.string.upgrade_button_inapp), currentPrice),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpgradeManager upgradeManager = UpgradeManager.getInstance();
                        upgradeManager.makeUpgrade(activity);
                    }
                });
        // With a null listener the negative button only closes the dialog.
        builder.setNegativeButton(activity.getString(R.string.close_button), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Setting the counter to the threshold makes the next showUpgradeDialogIfNeeded call pass at
     * once, unless the app is upgraded by then.
     */
    public void showNextTime() {
        setActionsCount(actionsCountBeforePresent);
    }


    private boolean isConditionsMet() {
        UpgradeManager upgradeManager = UpgradeManager.getInstance();
        // Upgraded users return before the counter is read or written, so it stops counting for
        // them.
        if (upgradeManager.isUpgraded()) {
            return false;
        }
        int actions = getActionsCount();
        if (actions < actionsCountBeforePresent) {
            setActionsCount(actions + 1);
            return false;
        }
        return true;
    }


    private SharedPreferences getPreferences() {
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    private void resetActionsCount() {
        setActionsCount(1);
    }

    private void setActionsCount(int newVal) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(ACTIONS_COUNT_KEY, newVal);
        editor.apply();
    }

    private int getActionsCount() {
        return activity.getPreferences(Context.MODE_PRIVATE).getInt(ACTIONS_COUNT_KEY, 1);
    }
}
