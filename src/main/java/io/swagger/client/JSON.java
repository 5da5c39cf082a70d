/*
 * Builds the Gson used by the API client, adding a type adapter that carries OffsetDateTime values
 * as ISO-8601 text. ApiClient passes getGson to GsonCustomConverterFactory, so this adapter
 * handles every date in request and response bodies.
 */
package io.swagger.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * The Gson used for the API models. UUIDs use Gson's own adapter; OffsetDateTime is read and
 * written as ISO-8601 text with an offset.
 */
public class JSON {
    /**
     * Built once per JSON instance and shared by every converter that receives it.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(OffsetDateTime.class, new OffsetDateTimeTypeAdapter())
            .create();

    public Gson getGson() {
        return gson;
    }

    private static class OffsetDateTimeTypeAdapter extends TypeAdapter<OffsetDateTime> {
        @Override
        public void write(JsonWriter out, OffsetDateTime date) throws IOException {
            if (date == null) {
                // The adapter sees nulls itself, because it is registered without nullSafe().
                out.nullValue();
            } else {
                // The text keeps the value's own offset, written as Z for UTC or as a form such as
                // +02:00.
                out.value(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(date));
            }
        }

        @Override
        public OffsetDateTime read(JsonReader in) throws IOException {
            // JSON null is consumed here, so the reader moves on correctly before returning null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Text without an offset, or otherwise not ISO-8601, throws DateTimeParseException,
            // and deserialization of the whole body fails.
            return OffsetDateTime.parse(in.nextString(), DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        }
    }
}
