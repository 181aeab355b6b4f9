/*
 * Holds one image row built from a string map plus the Category objects for its category and
 * author, keeping path, resolution, date, in-app tag, two HD flags and per-localization name and
 * description maps. Callers resolve the category and author first and pass them in; the
 * constructor only reads the map for everything else.
 */
package com.draberel.basegallery.entries;

import com.draberel.dbcommon.DBHelper;

import java.util.Map;

public class Image extends LocalizedEntry {   
    private int index;
    private String imagePath;
    private String resolution;
    private String date;
    private Map<String, String> name;
    private Map<String, String> description;
    private Category category;
    private Category author;
    private String inapp;
    private boolean hasHdPhone;
    private boolean hasHdTablet;
    
    public int getIndex() {       
        return index;
    }
    
    public Category getCatEntry() {       
        return category;
    }
    
    public String getImagePath() {        
        return imagePath;
    }
    
    public String getResolution() {        
        return resolution;
    }
    
    public String getDate() {        
        return date;
    }
    
    /**
     * Trims the stored name; the key must be one the name map holds.
     */
    public String getName(String localisation) {
        String n = name.get(localisation);
        return n.trim();
    }
    
    public Category getAuthor() {        
        return this.author;
    }
    
    /**
     * Returns the description as stored, without trimming, unlike getName.
     */
    public String getDescription(String localisation) {
        String d = description.get(localisation);
        return d;
    }
    
    public String getInapp() {
        return inapp;
    }

    public Image(Map<String, String> map,
            String[] available_localizations,
                 Category category, Category author,
                 String current_localization)
    {
        super(available_localizations);
        // _id must be decimal text or Integer.parseInt throws NumberFormatException.
        this.index = Integer.parseInt(map.get("_id"));
        this.imagePath = map.get("imagePath");
        this.resolution = map.get("resolution");
        this.date = map.get("date");
        this.inapp = map.get("inapp");
        // Any value other than the string "0" counts as available, so "1" gives true and "0" gives
        // false; both HD keys must be present in the map.
        this.hasHdPhone = !map.get("has_hd_iphone").equals("0");
        this.hasHdTablet = !map.get("has_hd_ipad").equals("0");
        this.author = author;
        this.category = category;                
        this.name = DBHelper.getLocalizedFieldFromData("name", map, available_localizations, current_localization);
        this.description = DBHelper.getLocalizedFieldFromData("description", map, available_localizations, current_localization);
    }

    public boolean getHasHdPhone() {
        return hasHdPhone;
    }

    public boolean getHasHdTablet() {
        return hasHdTablet;
    }
}
