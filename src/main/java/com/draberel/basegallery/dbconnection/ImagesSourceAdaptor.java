/*
 * Read access to images: all of them, one by identifier, a search in a given localization, or
 * several by identifiers given as strings or ints.
 */
package com.draberel.basegallery.dbconnection;

import com.draberel.basegallery.entries.Image;

import java.util.List;

public interface ImagesSourceAdaptor {
    List<Image> imagesList();
    Image imageWithIdentifier(int index);
    List<Image> imagesListSearch(String searchTerm, String localization);
    List<Image> imageListWithIdentifiers(List<String> identifiers);
    List<Image> imageListWithIdentifiers(int[] identifiers);
}
