/*
 * Sorts the device into phone or tablet for asset choice by working out the screen's physical
 * diagonal in inches and comparing it with a configured minimum. It also exposes the display
 * density.
 */
package com.purplebrain.adbuddiz.sdk.util.device;

import android.content.Context;
import android.util.DisplayMetrics;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.util.SdkSettings;

public class ABScreenHelper {

	public enum AssetType {
		PHONE,
		TABLET
	}

	public static float getScreenDiagonalInches(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Pixels divided by dots per inch give each side in inches, e.g. 1080x1920 at 480 dpi
		// gives 2.25 and 4, so the diagonal is about 4.59.
		double x = dm.widthPixels / (double) getDensityDpi(dm);
		double y = dm.heightPixels / (double) getDensityDpi(dm);
		return (float) Math.sqrt(x * x + y * y);
	}

	private static int getDensityDpi(DisplayMetrics dm) {
		return dm.densityDpi;
	}

	public static AssetType getAssetType() {
		if (ABScreenHelper.isTablet(AdBuddiz.getActivity())) {
			return AssetType.TABLET;
		} else {
			return AssetType.PHONE;
		}
	}

	// A device counts as a tablet when its diagonal reaches the configured minimum size.
	public static boolean isTablet(Context context) {
		return getScreenDiagonalInches(context) >= SdkSettings.getInstance().getCurrentConfig().tabletMinScreenInches;
	}

	public static float getDensity(Context context) {
		// This is the scale factor relative to the base density, not the dpi used for the
		// diagonal.
		return context.getResources().getDisplayMetrics().density;
	}

}
