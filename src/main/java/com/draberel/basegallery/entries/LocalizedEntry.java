/*
 * Base for entries that carry the list of localization keys they have text for, and can write that
 * list to and read it from an Android Parcel.
 */
package com.draberel.basegallery.entries;

import android.os.Parcel;

public class LocalizedEntry {

    private String[] locales;

    /**
     * Reads the count, then that many strings, in the same order writeToParcel writes them.
     */
    public LocalizedEntry(Parcel parcel) {
        int locales_count = parcel.readInt();
        locales = new String[locales_count];
        for(int i = 0; i < locales_count; i++) {
            locales[i] = parcel.readString();
        }
    }

    public void writeToParcel(Parcel out, int i) {
        out.writeInt(locales.length);
        for(String locale : locales) {
            out.writeString(locale);
        }
    }

    public LocalizedEntry(String[] available_locales)
    {
        this.locales = available_locales;
    }


    public String[] getLocales() {
        return locales;
    }
}
