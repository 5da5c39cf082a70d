package com.zaldania.aeryonconnect.datamodel.imagemanagement;

import android.net.Uri;

import com.zaldania.aeryonconnect.datamodel.database.entities.Image;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Contains image send request data and the request to start a send task. Implements the
 * Callable interface so it can also be used as the result of the send task.
 */
public class SendImageTask implements Callable<SendImageTask> {

    private final Image mImage;
    private final String mFilepath;
    private final Uri mImageUri;
    private final boolean mIsThumb;
    private final UUID mStreamId;
    private final ImageSender mImageSender;
    /**
     * Stays false until call() runs, so a task that has not run yet reads the same as a failed
     * send.
     */
    private boolean mSendSuccess;

    public SendImageTask(Image image, String filepath, Uri imageUri, boolean isThumb, UUID streamId, ImageSender imageSender) {
        mImage = image;
        mFilepath = filepath;
        mImageUri = imageUri;
        mIsThumb = isThumb;
        mStreamId = streamId;
        mImageSender = imageSender;
    }

    public final Image getImage() {
        return mImage;
    }

    public final boolean isThumb() {
        return mIsThumb;
    }

    public final boolean isSendSuccess() {
        return mSendSuccess;
    }

    @Override
    public SendImageTask call() {
        mSendSuccess =  mImageSender.sendImage(mImage, mFilepath, mIsThumb, mImageUri, mStreamId);

        // Returns itself so the finished future carries the image and thumb flag along with the
        // outcome.
        return this;
    }
}
