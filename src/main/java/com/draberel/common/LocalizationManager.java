/*
 * Chooses language codes and localized strings. currentLocalization takes the app language from a
 * stored 1-based preference or from the device locale, and getLocalizedValue reads a per-locale
 * map with a fallback.
 */
package com.draberel.common;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

public class LocalizationManager {
    public static String getLocalizedValue(Map<String, String> data, String locale, String defaultLocale) {
        String value = data.get(locale);
        // An empty string counts as missing, so the default locale's text is used. The result is
        // never null.
        if (value == null || value.equals("")) {
            value = data.get(defaultLocale);
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    public static String currentLocalization(Context context, String[] availableLanguages, String defaultLanguage) {
        int preferredLanguage = 0;
        if (context != null) {
            // A stored 0, or a null context, means follow the device. A value n of 1 or more
            // selects availableLanguages[n - 1], so 2 with {"en","de"} gives "de".
            preferredLanguage = context.getSharedPreferences("GalleryEnginePrefs", Context.MODE_PRIVATE).getInt("PrefferedLanguage", 0);
        }

        if (preferredLanguage == 0)
        {
            // Only the language code is matched, so a German device yields "de" whatever its
            // region.
            String localeString = Locale.getDefault().getLanguage();
            for (String lang : availableLanguages) {
                if (lang.equals(localeString)) {
                    return localeString;
                }
            }
            return defaultLanguage;
        } else {
            return availableLanguages[preferredLanguage - 1];
        }
    }
}
