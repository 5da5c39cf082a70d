/*
 * Abstracts caching a thumbnail or full image from a URI, and finding or checking the cached
 * files. cacheImage reports its outcome as an ImageFetcherResult.
 */
package com.zaldania.aeryonconnect.datamodel.imagemanagement;

import com.zaldania.aeryonconnect.datamodel.database.entities.Image;

import java.io.File;

public interface ImageFetcher {

    enum ImageFetcherResult {
        OK,
        ERROR_CANCELED,
        ERROR_NOT_FOUND,
        ERROR_UNKNOWN
    }

    ImageFetcherResult cacheImage(Image image, String imageName, boolean isThumb, String uri);

    File getThumbImageLocation(Image image);

    File getFullImageLocation(Image image);

    boolean hasThumbImage(Image image);

    boolean hasFullImage(Image image);
}
