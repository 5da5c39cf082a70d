/*
 * Sends one thumbnail or full image, given by file path and URI, into a stream and reports whether
 * it succeeded.
 */
package com.zaldania.aeryonconnect.datamodel.imagemanagement;

import android.net.Uri;

import com.zaldania.aeryonconnect.datamodel.database.entities.Image;

import java.util.UUID;

public interface ImageSender {

    boolean sendImage(Image image, String filepath, boolean thumb, Uri imageUri, UUID streamId);
}
