/*
 * Gson model of one stream of a mission source. It is linked to its source by sourceId and carries
 * a FormatEnum format and its own tags. id, createdUserId and isActive have only getters, so only
 * Gson reading the JSON sets them.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

/**
 * A stream of one source. format tells what kind of data it carries.
 **/
public class MissionStream {
        /**
         * Gson writes and reads these by constant name.
         */
        public enum FormatEnum {
                /**
                 * Gson's default enum handling matches the JSON string to the constant name
                 * exactly, so a lowercase or unknown format reads as null rather than failing the
                 * parse.
                 */
                JSON_STREAMING,
                AVRO_STREAMING,
                VIDEO_BULK,
                VIDEO_STREAMING,
                FILE,
                IMAGE,
                ASCII_BULK
        }

        @SerializedName("id")
        private UUID id = null;

        @SerializedName("sourceId")
        private UUID sourceId = null;

        @SerializedName("createdUserId")
        private UUID createdUserId = null;

        /**
         * Boxed: null when the key is absent.
         */
        @SerializedName("isActive")
        private Boolean isActive = null;

        @SerializedName("format")
        private FormatEnum format = null;

        @SerializedName("tags")
        private List<Tag> tags = null;

        public UUID getId() {
                return id;
        }

        public UUID getSourceId() {
                return sourceId;
        }

        public void setSourceId(UUID sourceId) {
                this.sourceId = sourceId;
        }

        public UUID getCreatedUserId() {
                return createdUserId;
        }

        /**
         * Returns the boxed value, so unboxing it straight into a boolean throws
         * NullPointerException when the key was absent.
         */
        public Boolean isIsActive() {
                return isActive;
        }

        public FormatEnum getFormat() {
                return format;
        }

        public void setFormat(FormatEnum format) {
                this.format = format;
        }

        public List<Tag> getTags() {
                return tags;
        }

        public void setTags(List<Tag> tags) {
                this.tags = tags;
        }
}
