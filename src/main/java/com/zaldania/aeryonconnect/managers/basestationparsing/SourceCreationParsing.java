/*
 * Turns a raw JSON source-creation message into an AircraftSource with an attached Aircraft and
 * one Stream per listed stream. The static create method decodes the bytes as UTF-8, reads the
 * required fields, takes the display name from the flyerName tag, and tags the source with its
 * base source id and that name. Any parsing failure is logged and becomes a null return, so
 * callers must handle null.
 */
package com.zaldania.aeryonconnect.managers.basestationparsing;

import android.util.Log;

import com.zaldania.aeryonconnect.managers.entities.AdsTagNames;
import com.zaldania.aeryonconnect.managers.entities.Aircraft;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.LocalTags;
import com.zaldania.aeryonconnect.managers.entities.Stream;
import com.zaldania.aeryonconnect.managers.entities.StreamType;
import com.zaldania.aeryonconnect.managers.entities.Tag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SourceCreationParsing {

    private static final String LOG_TAG = "SqVw-SourceCreationPars";

    /**
     * Private constructor: the class offers only the static create.
     */
    private SourceCreationParsing() {}

    // {
    // "data": "",
    // "streams": [
    // {
    // "id":
    // "c5f04d98-2997-4e08-b6f8-f7af4cf4f3bb",
    // "format":
    // "json"
    // }
    // ],
    // "sourceType":
    // "R80D",
    // "sourceData": "",
    // "baseSourceId":
    // "543cb99d-9863-4734-843c-38fdb5b79c80",
    // "sourceIp":
    // "192.168.186.1",
    // "sourceName":
    // "FlyerSerial044",
    // "messageHeader":
    // "SourceCreated",
    // "tags": [
    // {
    // "name": "flyerSerial",
    // "value": "R80D0028",
    // "isSystemTag": false
    // },
    // {
    // "name": "flyerName",
    // "value": "Camel",
    // "isSystemTag": false
    // }
    // ]
    // }
    public static AircraftSource create(byte[] data) {
        try {
            // getString and getJSONArray throw when a key is missing, so a message lacking
            // sourceName, baseSourceId, sourceType, sourceIp, tags or streams ends in the catch
            // and returns null.
            JSONObject sourceObject = new JSONObject(new String(data, "UTF-8"));
            Log.i(LOG_TAG, sourceObject.toString());
            final String sourceName = sourceObject.getString("sourceName");
            final String baseSourceId = sourceObject.getString("baseSourceId");
            final String sourceType = sourceObject.getString("sourceType");
            final String sourceIP = sourceObject.getString("sourceIp");
            final JSONArray tags = sourceObject.getJSONArray("tags");
            // Stays empty when no tag is named flyerName; with the sample tags it becomes Camel.
            String displayName = "";
            for (int i = 0; i < tags.length(); ++i) {
                JSONObject tag = tags.getJSONObject(i);
                if ("flyerName".equals(tag.getString("name"))) {
                    displayName = tag.getString("value");
                    // Only the first flyerName tag counts.
                    break;
                }
            }
            List<Tag> sourceTags = new ArrayList<>();
            sourceTags.add(new Tag(LocalTags.BASE_SOURCE_ID.str, baseSourceId));
            sourceTags.add(new Tag(AdsTagNames.DISPLAY_NAME.str, displayName));
            // The source is named by sourceName (FlyerSerial044 in the sample), while baseSourceId
            // travels only as a tag.
            AircraftSource source = new AircraftSource(sourceName, sourceTags);

            Aircraft aircraft = new Aircraft();
            aircraft.type.setValue(sourceType);
            aircraft.name.setValue(displayName);
            // Setting serial fires the change listener Aircraft registers in its constructor,
            // which binds shareLocation and shareImages to preferences keyed by this value.
            aircraft.serial.setValue(sourceName);
            aircraft.ip.setValue(sourceIP);
            source.aircraft.setValue(aircraft);

            JSONArray streams = sourceObject.getJSONArray("streams");
            List<Stream> streamsList = new ArrayList<>();
            for (int i = 0; i < streams.length(); ++i) {
                List<Tag> streamTags = new ArrayList<>();
                JSONObject streamObject = streams.getJSONObject(i);
                // A missing id or format makes getString throw, which aborts the whole parse
                // instead of skipping this entry.
                String baseStreamId = streamObject.getString("id");
                if (baseStreamId != null) {
                    String streamFormat = streamObject.getString("format");
                    if (streamFormat != null) {
                        streamTags.add(new Tag(LocalTags.BASE_STREAM_ID.str, baseStreamId));
                        streamTags.add(new Tag(LocalTags.FORMAT.str, streamFormat));
                        // Every stream is typed JSON_STREAMING whatever its format value, which is
                        // kept only as a tag.
                        streamsList.add(new Stream(StreamType.JSON_STREAMING, streamTags));
                    }
                }
            }
            // Replaces any streams the source held; for this new source that is just the parsed
            // list.
            source.setStreams(streamsList);
            return source;
        }
        catch (Exception ex) {
            // Catching Exception covers malformed JSON, missing keys, wrong element types and the
            // encoding exception alike.
            Log.w(LOG_TAG, ex);
        }
        return null;
    }

}
