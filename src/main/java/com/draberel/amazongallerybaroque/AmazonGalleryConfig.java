/*
 * Supplies the fixed settings that the shared gallery code reads through the config base class:
 * the database file name, the three server URLs, the supported locales and default locale, and the
 * in-app, free and device flags. Every getter returns a field or literal fixed when the object is
 * built, so the values never change afterwards. The server base is read from the system property
 * once per instance.
 */
package com.draberel.amazongallerybaroque;

import com.draberel.basegallery.config;

public class AmazonGalleryConfig extends config {
	private final String DB_Name = "images.sqlite";
	/**
	 * Scheme and host of the three server URLs; the system property gallery.server points them at
	 * another server, such as the stand-in in stubs/.
	 */
	private final String Server = System.getProperty("gallery.server", "https://gallery-host.example");
	private final String ImagesServerURL = Server + "/pic/baroquehd_2040/";
	private final String HdImagesServerURL = Server + "/data/baroquehd/";
	/**
	 * String.format fills the three %s slots by position: mail_to, then fname, then show_fname.
	 * dir_name is fixed in the string itself.
	 */
	private final String HdRequestUrlFormat = Server + "/gybridEngine/getFile.php?mail_to=%s&fname=%s&dir_name=baroquehd&show_fname=%s";

	private final boolean inAppFlag = true;
	private final boolean isKindleFireFlag = false;

	/**
	 * getSupportedLocalizations returns this same array reference, so every caller shares it. The
	 * default locale "en" is one of its entries.
	 */
	private final String[] SupportedLocalizations = { "ru", "en" };
	private final String DefaultLocale = "en";

	@Override
	public String getImagesServerURL() {
		return ImagesServerURL;
	}

	@Override
	public String getHdImagesServerURL() {
		return HdImagesServerURL;
	}

	@Override
	public String getHdRequestUrlFormat() {
		return HdRequestUrlFormat;
	}

	@Override
	public String getDB_Name() {
		return DB_Name;
	}

	@Override
	public boolean isKindleFire() {
		return isKindleFireFlag;
	}

	@Override
	public String[] getSupportedLocalizations() {
		return SupportedLocalizations;
	}

	@Override
	public String getDefaultLocale() {
		return DefaultLocale;
	}

	@Override
	public boolean getInAppFlag() {
		return inAppFlag;
	}

	@Override
	public boolean getFreeFlag() {
		return true;
	}

	@Override
	public String getGoogleAdsId() {
		return "YOUR_ADMOB_APP_ID";
	}
	@Override
	public String getGoogleAdsBannerId() {
		return "YOUR_ADMOB_BANNER_UNIT_ID";
	}
	@Override
	public String getGoogleAdsInterstitialId() {
		return "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	}

	@Override
	public String getUpgradeInAppId() {
		return "YOUR_UPGRADE_INAPP_ID";
	}

	@Override
	public String getUpgradeOriginInAppId() {
		return "YOUR_UPGRADE_ORIGIN_INAPP_ID";
	}

}
