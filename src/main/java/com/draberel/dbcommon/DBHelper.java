/*
 * Builds per-language maps from database rows whose localized columns share a base name.
 * dataFromCursor copies the current row into a map from column name to string.
 * getLocalizedFieldFromData reads each language's column from that map, falling back to the
 * default language.
 */
package com.draberel.dbcommon;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class DBHelper {

    public static String makeKeyForLocale(String key, String locale) {
        String realKey = key;
        // Russian uses the bare column name and other languages add a suffix, so "title" with "en"
        // gives "title_en" and with "ru" gives "title".
        if (!locale.equals("ru")) {
            realKey = key + "_" + locale;
        }
        return realKey;
    }

    public static Map<String, String> getLocalizedFieldFromData(String key,
                                                                Map<String, String> data,
                                                                String[] availableLanguages,
                                                                String defaultLanguage) {
        Map<String,String> map = new HashMap<>();
        for (String lang : availableLanguages) {
            String fieldName = makeKeyForLocale(key, lang);
            String name = data.get(fieldName);
            // An empty or missing value falls back to the default language's column. Every
            // language gets an entry, which is "" when both columns are missing.
            if (name == null || name.length() == 0) {
                fieldName = makeKeyForLocale(key, defaultLanguage);
                name = data.get(fieldName);
            }
            if (name == null) {
                name = "";
            }
            map.put(lang, name);
        }
        return map;
    }

    public static Map<String,String> dataFromCursor(Cursor cursor) {
        Map<String, String> data = new HashMap<>();
        String[] names = cursor.getColumnNames();
        // Reads only the current row, so the cursor must already be positioned on a row.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            data.put(names[i], cursor.getString(i));
        }
        return data;
    }
}
