/*
 * Turns a JSONObject into typed required values, so a configuration loader can ask for each field
 * by name and get either a usable value or an InvalidJsonDocumentException whose message names the
 * field. getRequiredHttpsUri builds on getRequiredString, so a missing field fails with the
 * "missing or empty" message before any URI check.
 */
package com.zaldania.auth.android.json;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Reads required values out of a JSON configuration document. Every missing or unusable value is
 * reported as InvalidJsonDocumentException naming the field.
 */
public class JsonParser
{
    private final JSONObject json;

    private JsonParser(JSONObject json)
    {
        this.json = json;
    }

    public static JsonParser forJson(JSONObject json)
    {
        return new JsonParser(json);
    }

    /**
     * The value must be present, not JSON null and not empty.
     */
    public String getRequiredString(String field) throws InvalidJsonDocumentException
    {
        // isNull is true both for an absent key and for a JSON null, so both become "" and fail
        // the empty check; without it optString would turn a JSON null into the text "null". A
        // number such as 42 comes back as the text "42".
        String value = json.isNull(field) ? "" : json.optString(field);
        if (value.isEmpty())
        {
            throw new InvalidJsonDocumentException(field + " is missing or empty");
        }
        return value;
    }

    /**
     * The value must be an https URI with a host.
     */
    public Uri getRequiredHttpsUri(String field) throws InvalidJsonDocumentException
    {
        Uri uri = Uri.parse(getRequiredString(field));
        if (!"https".equals(uri.getScheme()) || uri.getHost() == null)
        {
            throw new InvalidJsonDocumentException(field + " must be an https URI");
        }
        return uri;
    }
}
