/*
 * Wraps one image download request so an executor can run it. call() asks the ImageFetcher to
 * cache the image and records the outcome in two flags. It then returns itself, so a finished
 * Future yields the same object carrying both the request data and its result.
 */
package com.zaldania.aeryonconnect.datamodel.imagemanagement;

import com.zaldania.aeryonconnect.datamodel.database.entities.Image;

import java.util.concurrent.Callable;

/**
 * Contains image request data and the request to start a fetch task. Implements the
 * Callable interface so it can also be used as the result of the fetch task.
 */
public class DownloadImageTask implements Callable<DownloadImageTask> {

    private final Image mImage;
    private final String mImageUrl;
    private final String mImageName;
    private final boolean mIsThumb;
    private final ImageFetcher mImageFetcher;
    /**
     * Set only when the fetcher reports OK.
     */
    private boolean mImageAvailable;
    /**
     * Set only for ERROR_NOT_FOUND, so callers can tell a missing image apart from other failures.
     */
    private boolean mImageNotFound;

    public DownloadImageTask(Image image, String imageUrl, String imageName, boolean isThumb, ImageFetcher imageFetcher) {
        mImage = image;
        mImageUrl = imageUrl;
        mImageName = imageName;
        mIsThumb = isThumb;
        mImageFetcher = imageFetcher;
    }

    public final Image getImage() {
        return mImage;
    }

    public final String getImageUrl() {
        return mImageUrl;
    }

    public final boolean isThumb() {
        return mIsThumb;
    }

    public final boolean isImageAvailable() {
        return mImageAvailable;
    }

    public final boolean isImageNotFound() {
        return mImageNotFound;
    }

    @Override
    public DownloadImageTask call() {
        ImageFetcher.ImageFetcherResult result =  mImageFetcher.cacheImage(mImage, mImageName, mIsThumb, mImageUrl);

        // ERROR_CANCELED and ERROR_UNKNOWN set neither flag, leaving both false, as they were
        // before call() ran.
        if (result == ImageFetcher.ImageFetcherResult.OK) {
            mImageAvailable = true;
        } else if (result == ImageFetcher.ImageFetcherResult.ERROR_NOT_FOUND) {
            mImageNotFound = true;
        }

        // Returning this lets the Future's result carry the image, URL and thumb flag alongside
        // the outcome.
        return this;
    }
}
