/*
 * Holds one record made of an id, two name strings, a nested ComplianceInfo and a list of Flight
 * entries, each mapped by Gson to the JSON key in its @SerializedName. Fields are filled through
 * chained methods that return this or through plain setters that write the same field, and the
 * flight list can also be grown one entry at a time. equals, hashCode and toString cover all five
 * fields and rely on the nested types' own methods for compliance and for each flight.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class PilotResponse {
        @SerializedName("id")
        private UUID id = null;

        @SerializedName("name")
        private String name = null;

        @SerializedName("username")
        private String username = null;

        /**
         * Nested object: Gson reads the JSON object under this key into a ComplianceInfo, and
         * equality, hashing and printing here rely on that class's own equals, hashCode and
         * toString.
         */
        @SerializedName("compliance")
        private ComplianceInfo compliance = null;

        /**
         * Starts null, not empty. Gson omits null fields by default, so an unset list leaves the
         * key out of the JSON, while an empty list is written as an empty array.
         */
        @SerializedName("flightList")
        private List<Flight> flightList = null;

        public PilotResponse id(UUID id) {
                this.id = id;
                return this;
         }

         /**
         * Get id
         * @return id
        **/
        @ApiModelProperty(value = "")
        public UUID getId() {
                return id;
        }

        public void setId(UUID id) {
                this.id = id;
        }

        public PilotResponse name(String name) {
                this.name = name;
                return this;
         }

         /**
         * Get name
         * @return name
        **/
        @ApiModelProperty(value = "")
        public String getName() {
                return name;
        }

        public void setName(String name) {
                this.name = name;
        }

        public PilotResponse username(String username) {
                this.username = username;
                return this;
         }

         /**
         * Get username
         * @return username
        **/
        @ApiModelProperty(value = "")
        public String getUsername() {
                return username;
        }

        public void setUsername(String username) {
                this.username = username;
        }

        public PilotResponse compliance(ComplianceInfo compliance) {
                this.compliance = compliance;
                return this;
         }

         /**
         * Get compliance
         * @return compliance
        **/
        @ApiModelProperty(value = "")
        public ComplianceInfo getCompliance() {
                return compliance;
        }

        public void setCompliance(ComplianceInfo compliance) {
                this.compliance = compliance;
        }

        /**
         * Stores the caller's list object itself, so later changes the caller makes to that list
         * are seen here.
         */
        public PilotResponse flightList(List<Flight> flightList) {
                this.flightList = flightList;
                return this;
         }

        /**
         * On a fresh object, addFlightListItem(f1).addFlightListItem(f2) creates an ArrayList and
         * leaves flightList as [f1, f2] in call order; duplicates and nulls are kept.
         */
        public PilotResponse addFlightListItem(Flight flightListItem) {
                if (this.flightList == null) {
                        this.flightList = new ArrayList<Flight>();
                }
                this.flightList.add(flightListItem);
                return this;
        }

         /**
         * Get flightList
         * @return flightList
        **/
        @ApiModelProperty(value = "")
        public List<Flight> getFlightList() {
                // Returns the live list, so changes made through the result alter this object and
                // its hashCode.
                return flightList;
        }

        public void setFlightList(List<Flight> flightList) {
                this.flightList = flightList;
        }


        @Override
        public boolean equals(java.lang.Object o) {
                if (this == o) {
                        return true;
                }
                if (o == null || getClass() != o.getClass()) {
                        return false;
                }
                PilotResponse pilotResponse = (PilotResponse) o;
                // flightList compares element by element in order, so the same flights listed in a
                // different order make two responses unequal.
                return Objects.equals(this.id, pilotResponse.id) &&
                        Objects.equals(this.name, pilotResponse.name) &&
                        Objects.equals(this.username, pilotResponse.username) &&
                        Objects.equals(this.compliance, pilotResponse.compliance) &&
                        Objects.equals(this.flightList, pilotResponse.flightList);
        }

        @Override
        public int hashCode() {
                return Objects.hash(id, name, username, compliance, flightList);
        }


        @Override
        public String toString()  {
                StringBuilder sb = new StringBuilder();
                sb.append("class PilotResponse {\n");

                sb.append("    id: ").append(toIndentedString(id)).append("\n");
                sb.append("    name: ").append(toIndentedString(name)).append("\n");
                sb.append("    username: ").append(toIndentedString(username)).append("\n");
                sb.append("    compliance: ").append(toIndentedString(compliance)).append("\n");
                // The list prints as [x, y] with each Flight's own toString, and any line breaks
                // in that text get the extra indent.
                sb.append("    flightList: ").append(toIndentedString(flightList)).append("\n");
                sb.append("}");
                return sb.toString();
        }

        /**
         * Convert the given object to string with each line indented by 4 spaces
         * (except the first line).
         */
        private String toIndentedString(java.lang.Object o) {
                if (o == null) {
                        return "null";
                }
                // A multi-line nested value such as the compliance object gets four more spaces
                // after each line break, so its inner lines sit under the compliance label.
                return o.toString().replace("\n", "\n    ");
        }

}
