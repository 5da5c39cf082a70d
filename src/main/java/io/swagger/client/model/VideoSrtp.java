/*
 * Holds six connection and SRTP parameters, four strings for SSRC, key, cipher and auth plus a
 * host and a port, which Gson fills from the JSON keys named in each @SerializedName. The class
 * offers getters only, and no method in it assigns a field. An instance created with new therefore
 * keeps all six null, and values arrive only through reflective field setting such as Gson's
 * deserialization. equals, hashCode and toString cover all six fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Read only description of what SSRC, key, and cipher that the client should use to secure SRTP
 **/
@ApiModel(description = "Read only description of what SSRC, key, and cipher that the client should use to secure SRTP")

public class VideoSrtp {
        /**
         * Kept as a String, so no numeric parsing or range check happens here.
         */
        @SerializedName("ssrc")
        private String ssrc = null;

        @SerializedName("srtpKey")
        private String srtpKey = null;

        @SerializedName("srtpCipher")
        private String srtpCipher = null;

        @SerializedName("srtpAuth")
        private String srtpAuth = null;

        @SerializedName("host")
        private String host = null;

        /**
         * Boxed Integer: null when the key is absent, and no range check is applied to the number
         * received.
         */
        @SerializedName("port")
        private Integer port = null;

         /**
         * Auto Generated
         * @return ssrc
        **/
        @ApiModelProperty(value = "Auto Generated")
        public String getSsrc() {
                // Returns whatever was deserialized, null included; the same holds for every
                // getter below.
                return ssrc;
        }

         /**
         * Auto Generated
         * @return srtpKey
        **/
        @ApiModelProperty(value = "Auto Generated")
        public String getSrtpKey() {
                return srtpKey;
        }

         /**
         * Auto Generated
         * @return srtpCipher
        **/
        @ApiModelProperty(value = "Auto Generated")
        public String getSrtpCipher() {
                return srtpCipher;
        }

         /**
         * Auto Generated
         * @return srtpAuth
        **/
        @ApiModelProperty(value = "Auto Generated")
        public String getSrtpAuth() {
                return srtpAuth;
        }

         /**
         * Auto Generated
         * @return host
        **/
        @ApiModelProperty(value = "Auto Generated")
        public String getHost() {
                return host;
        }

         /**
         * Auto Generated
         * @return port
        **/
        @ApiModelProperty(value = "Auto Generated")
        public Integer getPort() {
                return port;
        }


        @Override
        public boolean equals(java.lang.Object o) {
                if (this == o) {
                        return true;
                }
                if (o == null || getClass() != o.getClass()) {
                        return false;
                }
                // Two instances are equal only when all six fields match, with null equal only to
                // null.
                VideoSrtp videoSrtp = (VideoSrtp) o;
                return Objects.equals(this.ssrc, videoSrtp.ssrc) &&
                        Objects.equals(this.srtpKey, videoSrtp.srtpKey) &&
                        Objects.equals(this.srtpCipher, videoSrtp.srtpCipher) &&
                        Objects.equals(this.srtpAuth, videoSrtp.srtpAuth) &&
                        Objects.equals(this.host, videoSrtp.host) &&
                        Objects.equals(this.port, videoSrtp.port);
        }

        @Override
        public int hashCode() {
                // Hashes the same six fields equals compares, so equal instances always hash
                // alike.
                return Objects.hash(ssrc, srtpKey, srtpCipher, srtpAuth, host, port);
        }


        @Override
        public String toString()  {
                StringBuilder sb = new StringBuilder();
                sb.append("class VideoSrtp {\n");

                sb.append("    ssrc: ").append(toIndentedString(ssrc)).append("\n");
                // toString writes the srtpKey value in full, just like every other field.
                sb.append("    srtpKey: ").append(toIndentedString(srtpKey)).append("\n");
                sb.append("    srtpCipher: ").append(toIndentedString(srtpCipher)).append("\n");
                sb.append("    srtpAuth: ").append(toIndentedString(srtpAuth)).append("\n");
                sb.append("    host: ").append(toIndentedString(host)).append("\n");
                sb.append("    port: ").append(toIndentedString(port)).append("\n");
                sb.append("}");
                return sb.toString();
        }

        /**
         * Convert the given object to string with each line indented by 4 spaces
         * (except the first line).
         */
        private String toIndentedString(java.lang.Object o) {
                // A null field prints as the word null, so toString works on an instance whose
                // fields were never filled.
                if (o == null) {
                        return "null";
                }
                return o.toString().replace("\n", "\n    ");
        }

}
