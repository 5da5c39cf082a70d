/*
 * Holds four numeric settings, three whole-number counts and one fractional warning threshold,
 * which Gson maps to and from the JSON keys named in each @SerializedName. A caller fills it with
 * the chained methods, which set one field and return the same instance, or with the plain
 * setters. Both kinds write the same field, so whichever call runs last wins. equals, hashCode and
 * toString all read the same four fields, so two instances holding identical values compare equal,
 * hash alike and print alike.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * The model for OrgPreferencesCurrency.
 **/
@ApiModel(description = "The model for OrgPreferencesCurrency.")

public class OrgPreferencesCurrency {
        /**
         * Boxed Integer, so a key absent from the JSON leaves null here instead of 0. The required
         * flag on the getter below is documentation metadata only, and nothing in this class
         * rejects or replaces null.
         */
        @SerializedName("days")
        private Integer days = null;

        @SerializedName("hours")
        private Integer hours = null;

        @SerializedName("flights")
        private Integer flights = null;

        /**
         * Equality on this Double goes through Double.equals, so two NaN values count as equal
         * while 0.0 and -0.0 do not.
         */
        @SerializedName("warningThreshold")
        private Double warningThreshold = null;

        /**
         * Returns this so calls chain: new OrgPreferencesCurrency().days(30).flights(3) yields
         * days 30 and flights 3, with hours and warningThreshold still null.
         */
        public OrgPreferencesCurrency days(Integer days) {
                this.days = days;
                return this;
         }

         /**
         * Get days
         * @return days
        **/
        @ApiModelProperty(required = true, value = "")
        public Integer getDays() {
                return days;
        }

        public void setDays(Integer days) {
                this.days = days;
        }

        public OrgPreferencesCurrency hours(Integer hours) {
                this.hours = hours;
                return this;
         }

         /**
         * Get hours
         * @return hours
        **/
        @ApiModelProperty(required = true, value = "")
        public Integer getHours() {
                return hours;
        }

        public void setHours(Integer hours) {
                this.hours = hours;
        }

        public OrgPreferencesCurrency flights(Integer flights) {
                this.flights = flights;
                return this;
         }

         /**
         * Get flights
         * @return flights
        **/
        @ApiModelProperty(required = true, value = "")
        public Integer getFlights() {
                return flights;
        }

        public void setFlights(Integer flights) {
                this.flights = flights;
        }

        /**
         * Accepts null like every other setter here, which puts this field back in its unset
         * state.
         */
        public OrgPreferencesCurrency warningThreshold(Double warningThreshold) {
                this.warningThreshold = warningThreshold;
                return this;
         }

         /**
         * Get warningThreshold
         * @return warningThreshold
        **/
        @ApiModelProperty(required = true, value = "")
        public Double getWarningThreshold() {
                return warningThreshold;
        }

        public void setWarningThreshold(Double warningThreshold) {
                this.warningThreshold = warningThreshold;
        }


        @Override
        public boolean equals(java.lang.Object o) {
                if (this == o) {
                        return true;
                }
                // Comparing getClass() rather than using instanceof means an instance of a
                // subclass is never equal to a plain OrgPreferencesCurrency, which keeps equals
                // symmetric.
                if (o == null || getClass() != o.getClass()) {
                        return false;
                }
                OrgPreferencesCurrency orgPreferencesCurrency = (OrgPreferencesCurrency) o;
                return Objects.equals(this.days, orgPreferencesCurrency.days) &&
                        Objects.equals(this.hours, orgPreferencesCurrency.hours) &&
                        Objects.equals(this.flights, orgPreferencesCurrency.flights) &&
                        Objects.equals(this.warningThreshold, orgPreferencesCurrency.warningThreshold);
        }

        @Override
        public int hashCode() {
                // Hashes exactly the fields equals compares, so equal objects always give equal
                // hashes; a null field contributes 0 inside Objects.hash rather than throwing.
                return Objects.hash(days, hours, flights, warningThreshold);
        }


        @Override
        public String toString()  {
                StringBuilder sb = new StringBuilder();
                sb.append("class OrgPreferencesCurrency {\n");

                sb.append("    days: ").append(toIndentedString(days)).append("\n");
                sb.append("    hours: ").append(toIndentedString(hours)).append("\n");
                sb.append("    flights: ").append(toIndentedString(flights)).append("\n");
                sb.append("    warningThreshold: ").append(toIndentedString(warningThreshold)).append("\n");
                sb.append("}");
                return sb.toString();
        }

        /**
         * Convert the given object to string with each line indented by 4 spaces
         * (except the first line).
         */
        private String toIndentedString(java.lang.Object o) {
                // A null field prints as the word null instead of throwing, so toString works on a
                // partly filled object.
                if (o == null) {
                        return "null";
                }
                // The Integer and Double fields here print without line breaks, so the replace
                // leaves them unchanged; it only alters multi-line text.
                return o.toString().replace("\n", "\n    ");
        }

}
