/*
 * Gson model of a mission as the API returns it. Its fields are filled by Gson using the
 * SerializedName keys and the adapters of io.swagger.client.JSON, and the accessors expose them.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import org.threeten.bp.OffsetDateTime;

/**
 * A mission with its tags and, when the API includes them, its sources.
 **/
public class Mission {
        @SerializedName("id")
        private UUID id = null;

        @SerializedName("name")
        private String name = null;

        @SerializedName("tags")
        private List<Tag> tags = null;

        @SerializedName("createdDate")
        private OffsetDateTime createdDate = null;

        @SerializedName("sources")
        private List<MissionSource> sources = null;

        public UUID getId() {
                return id;
        }

        public String getName() {
                return name;
        }

        public void setName(String name) {
                this.name = name;
        }

        public List<Tag> getTags() {
                return tags;
        }

        public void setTags(List<Tag> tags) {
                this.tags = tags;
        }

        public OffsetDateTime getCreatedDate() {
                return createdDate;
        }

        public List<MissionSource> getSources() {
                return sources;
        }
}
