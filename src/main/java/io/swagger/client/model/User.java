/*
 * Read-only Gson model of a user. Gson fills the private fields from the JSON keys named in
 * @SerializedName, and the getters return them as read, with null for any absent key.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * A user as the API returns it. There are no setters: values arrive only through Gson.
 **/
public class User {
        @SerializedName("id")
        private UUID id = null;

        @SerializedName("orgId")
        private UUID orgId = null;

        @SerializedName("username")
        private String username = null;

        @SerializedName("firstName")
        private String firstName = null;

        @SerializedName("lastName")
        private String lastName = null;

        /**
         * displayName is read on its own, and nothing here derives it from firstName and lastName.
         */
        @SerializedName("displayName")
        private String displayName = null;

        /**
         * Boxed: null when the key is absent.
         */
        @SerializedName("acceptedEula")
        private Boolean acceptedEula = null;

        public UUID getId() {
                return id;
        }

        public UUID getOrgId() {
                return orgId;
        }

        public String getUsername() {
                return username;
        }

        public String getFirstName() {
                return firstName;
        }

        public String getLastName() {
                return lastName;
        }

        public String getDisplayName() {
                return displayName;
        }

        /**
         * There are three states: true, false, or null when the response had no acceptedEula key.
         * Compare with Boolean.TRUE instead of unboxing.
         */
        public Boolean isAcceptedEula() {
                return acceptedEula;
        }
}
