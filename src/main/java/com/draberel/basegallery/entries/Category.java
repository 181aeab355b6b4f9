/*
 * Holds one category row read from a string map: its type tag, file path, numeric id and
 * per-localization name and description maps, which the getters index by localization key.
 */
package com.draberel.basegallery.entries;

import com.draberel.dbcommon.DBHelper;

import java.util.Map;

public class Category extends LocalizedEntry
{
    private String type;
    Map<String, String> name;
    Map<String, String> description;
    private String filePath;
    int index;
    
    public int getIndex()
    {
        return this.index;
    }
    
    public String getType()
    {
        return type;
    }
    
    public String getFilePath()
    {
        return filePath;
    }
    
    /**
     * The map must hold category_id as decimal text, or Integer.parseInt throws
     * NumberFormatException; filePath may be absent and is then null.
     */
    public Category(String catType, Map<String, String> map,
                    String[] available_localizations,
                    String current_localization)
    {
        super(available_localizations);
        this.name = DBHelper.getLocalizedFieldFromData("name", map, available_localizations, current_localization);
        this.description = DBHelper.getLocalizedFieldFromData("description", map, available_localizations, current_localization);
        type = catType;
        filePath = map.get("filePath");
        index = Integer.parseInt(map.get("category_id"));
    }
    
    /**
     * Trims the stored name; the key must be one the name map holds.
     */
    public String getName(String localisation)
    {
        String n = name.get(localisation);
        return n.trim();
    }
    
    public String getDescription(String localisation)
    {
        String d = description.get(localisation);
        return d;
    }
}
