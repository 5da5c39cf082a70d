/*
 * Gson model of a name/value tag. Both strings stay null when their key is absent, and the setters
 * let tags be built for writing.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * A name/value pair attached to missions, sources and streams.
 **/
public class Tag {
        @SerializedName("name")
        private String name = null;

        @SerializedName("value")
        private String value = null;

        public String getName() {
                return name;
        }

        public void setName(String name) {
                this.name = name;
        }

        public String getValue() {
                return value;
        }

        public void setValue(String value) {
                this.value = value;
        }
}
