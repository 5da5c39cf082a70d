/*
 * Gson model of a mission source. The @SerializedName keys map the API's JSON onto the fields.
 * Tags and streams nest Tag and MissionStream objects, which the same Gson pass reads and writes.
 * id and createdUserId have only getters, so they get values only from parsed JSON.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

/**
 * A source (a device or application) in a mission, with its streams.
 **/
public class MissionSource {
        /**
         * Every field starts null, so a getter returns null for any key the JSON lacked, and
         * callers must check before using it.
         */
        @SerializedName("id")
        private UUID id = null;

        @SerializedName("name")
        private String name = null;

        @SerializedName("missionId")
        private UUID missionId = null;

        @SerializedName("createdUserId")
        private UUID createdUserId = null;

        @SerializedName("tags")
        private List<Tag> tags = null;

        @SerializedName("streams")
        private List<MissionStream> streams = null;

        public UUID getId() {
                return id;
        }

        public String getName() {
                return name;
        }

        public void setName(String name) {
                this.name = name;
        }

        public UUID getMissionId() {
                return missionId;
        }

        public void setMissionId(UUID missionId) {
                this.missionId = missionId;
        }

        public UUID getCreatedUserId() {
                return createdUserId;
        }

        public List<Tag> getTags() {
                return tags;
        }

        public void setTags(List<Tag> tags) {
                this.tags = tags;
        }

        public List<MissionStream> getStreams() {
                return streams;
        }

        public void setStreams(List<MissionStream> streams) {
                this.streams = streams;
        }
}
