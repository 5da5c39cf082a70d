/*
 * Hands an image file to another app through the system share chooser, after turning its path into
 * a FileProvider content URI that the receiver may read.
 */
package com.zaldania.aeryonconnect.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareUtil {
    /**
     * fileUri is a file:// URI. It is handed out as a content:// URI of the app's FileProvider,
     * since file URIs may not leave the app. The context may be the application context, so the
     * chooser starts in a new task.
     */
    public static void shareImage(Context context, Uri fileUri) {
        // A FileProvider registered under this authority must cover the file's directory, or
        // getUriForFile throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(fileUri.getPath()));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // Without this flag the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
