/*
 * Downloads the image for one orientation of an ad over HTTP, stores it with BitmapSaver and posts
 * a notice to the app's delegate once the ad can be shown. Callers must set the ad and orientation
 * before the task runs, since download builds the URL from both.
 */
package com.purplebrain.adbuddiz.sdk.download;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.model.ABOrientation;
import com.purplebrain.adbuddiz.sdk.model.Ad;
import com.purplebrain.adbuddiz.sdk.util.AdUrlBuilder;
import com.purplebrain.adbuddiz.sdk.util.BitmapSaver;
import com.purplebrain.adbuddiz.sdk.util.OrientationChecker;

import java.io.IOException;
import java.net.HttpURLConnection;

public class DownloadAdTask extends AdTask {
	private Ad ad;
	private ABOrientation orientation;

	private void notifyDelegate(AdBuddizDelegate delegate) {
		// The delegate callback is posted to the activity's UI thread with runOnUiThread instead
		// of being run on the calling thread.
		AdBuddiz.getActivity().runOnUiThread(new NotifyDelegateRunnable(this, delegate));
	}

	// An ad shown in both orientations is only reported once the other orientation is available too.
	private void notifyIfReady() {
		AdBuddizDelegate delegate = AdBuddiz.getDelegate();
		if (delegate != null && (!ABOrientation.BOTH.equals(ad.orientation) || OrientationChecker.isAdAvailable(AdBuddiz.getActivity(), ad, ABOrientation.otherOrientation(orientation)))) {
			notifyDelegate(delegate);
		}
	}

	@Override
	protected void download() throws DownloadException, IOException {
		String url = AdUrlBuilder.getAdUrl(ad,orientation);
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			final int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (BitmapSaver.saveBitmap(AdBuddiz.getActivity(), conn.getInputStream(), ad, orientation)) {
					notifyIfReady();
				} else {
					throw new DownloadException("Invalid Bitmap");
				}
			} else if (responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new DownloadException("Server Error : " + responseCode);
			}
		} finally {
			// conn stays null only if openConnection threw, so every opened connection is
			// disconnected whatever the outcome.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected boolean isCacheable() {
		return true;
	}
	
	@Override
	protected String getTaskName() {
		return "DownloadAd";
	}

	public void setOrientation(ABOrientation orientation) {
		this.orientation = orientation;
	}

	public void setAd(Ad ad) {
		this.ad = ad;
	}
}
