/*
 * Pushes JSON text or image content into a stream by id. Each call returns an Observable that
 * emits whether the send succeeded.
 */
package com.zaldania.aeryonconnect.datasinks;

import android.content.ContentResolver;
import android.net.Uri;

import io.reactivex.Observable;

import java.util.UUID;

public interface MissionStreamSink {
    Observable<Boolean> streamJsonData(UUID streamId, String mimeType, String data);
    Observable<Boolean> streamImageData(UUID streamId, String mimeType, Uri uri, ContentResolver contentResolver, String attributes, boolean thumb);
}
