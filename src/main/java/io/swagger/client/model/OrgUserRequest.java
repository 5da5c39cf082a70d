/*
 * Carries one request body that pairs a set of organisation fields with a set of user fields and a
 * list of Role values, 27 fields in all, each mapped by Gson to the JSON key in its
 * @SerializedName. No field is flagged required and every field starts null, so a caller sets only
 * what it needs. It does this through the chained methods, which return this, or through the plain
 * setters, which write the same field. The role list can be passed whole or grown one entry at a
 * time with addRolesItem, which creates the list on first use. equals, hashCode and toString each
 * cover all 27 fields in declaration order.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.threeten.bp.OffsetDateTime;

/**
 * The model for OrgUserRequest.
 **/

public class OrgUserRequest {
        /**
         * Gson's built-in UUID adapter reads and writes this as the standard hyphenated string; a
         * malformed string fails during parsing, before any setter is involved.
         */
        @SerializedName("orgId")
        private UUID orgId = null;

        /**
         * Gson has no built-in adapter for the ThreeTen backport's OffsetDateTime, so the JSON
         * form of this field and of the other OffsetDateTime fields depends on the adapter
         * registered with the Gson instance that does the serializing.
         */
        @SerializedName("orgActivated")
        private OffsetDateTime orgActivated = null;

        /**
         * Set independently of orgActivated; nothing here requires either one to be present or one
         * to fall after the other.
         */
        @SerializedName("orgDeactivated")
        private OffsetDateTime orgDeactivated = null;

        /**
         * This and the later name, phone, address and contact fields are plain strings with no
         * length, format or trimming applied. An empty string and null are different values to
         * equals, and toString prints null as the word null.
         */
        @SerializedName("orgName")
        private String orgName = null;

        @SerializedName("orgPhone")
        private String orgPhone = null;

        @SerializedName("orgAddress")
        private String orgAddress = null;

        @SerializedName("orgCity")
        private String orgCity = null;

        @SerializedName("orgProvince")
        private String orgProvince = null;

        @SerializedName("orgPostalCode")
        private String orgPostalCode = null;

        @SerializedName("orgCountry")
        private String orgCountry = null;

        @SerializedName("orgContactFirstName")
        private String orgContactFirstName = null;

        @SerializedName("orgContactLastName")
        private String orgContactLastName = null;

        @SerializedName("orgContactPhone")
        private String orgContactPhone = null;

        @SerializedName("orgContactEmail")
        private String orgContactEmail = null;

        /**
         * Boxed Boolean with three states: true, false, and null when the key was absent or the
         * field was never set.
         */
        @SerializedName("allowImpersonation")
        private Boolean allowImpersonation = null;

        /**
         * userId, initialOrgId and orgId are unrelated fields to this class; nothing requires
         * initialOrgId to match orgId or to be set when userId is.
         */
        @SerializedName("userId")
        private UUID userId = null;

        @SerializedName("initialOrgId")
        private UUID initialOrgId = null;

        @SerializedName("userAcceptedEula")
        private Boolean userAcceptedEula = null;

        @SerializedName("userActivated")
        private OffsetDateTime userActivated = null;

        @SerializedName("userDeactivated")
        private OffsetDateTime userDeactivated = null;

        @SerializedName("userUsername")
        private String userUsername = null;

        @SerializedName("userFirstName")
        private String userFirstName = null;

        @SerializedName("userLastName")
        private String userLastName = null;

        @SerializedName("userDisplayName")
        private String userDisplayName = null;

        @SerializedName("userPhone")
        private String userPhone = null;

        @SerializedName("userImpersonating")
        private Boolean userImpersonating = null;

        /**
         * Starts null rather than empty. Gson omits null fields by default, so a request that
         * never touches roles is sent without the key, while an empty list is sent as an empty
         * JSON array.
         */
        @SerializedName("roles")
        private List<Role> roles = null;

        /**
         * Returns this so calls chain: new OrgUserRequest().orgId(a).userId(b).addRolesItem(r)
         * yields an object with those two ids, a one-element role list and the other 24 fields
         * null.
         */
        public OrgUserRequest orgId(UUID orgId) {
                this.orgId = orgId;
                return this;
         }

         /**
         * Get orgId
         * @return orgId
        **/
        @ApiModelProperty(value = "")
        public UUID getOrgId() {
                return orgId;
        }

        /**
         * Writes the same field as orgId(UUID); it differs only in its void return, the form
         * bean-style tools look for.
         */
        public void setOrgId(UUID orgId) {
                this.orgId = orgId;
        }

        public OrgUserRequest orgActivated(OffsetDateTime orgActivated) {
                this.orgActivated = orgActivated;
                return this;
         }

         /**
         * Get orgActivated
         * @return orgActivated
        **/
        @ApiModelProperty(value = "")
        public OffsetDateTime getOrgActivated() {
                return orgActivated;
        }

        public void setOrgActivated(OffsetDateTime orgActivated) {
                this.orgActivated = orgActivated;
        }

        public OrgUserRequest orgDeactivated(OffsetDateTime orgDeactivated) {
                this.orgDeactivated = orgDeactivated;
                return this;
         }

         /**
         * Get orgDeactivated
         * @return orgDeactivated
        **/
        @ApiModelProperty(value = "")
        public OffsetDateTime getOrgDeactivated() {
                return orgDeactivated;
        }

        public void setOrgDeactivated(OffsetDateTime orgDeactivated) {
                this.orgDeactivated = orgDeactivated;
        }

        public OrgUserRequest orgName(String orgName) {
                this.orgName = orgName;
                return this;
         }

         /**
         * Get orgName
         * @return orgName
        **/
        @ApiModelProperty(value = "")
        public String getOrgName() {
                return orgName;
        }

        public void setOrgName(String orgName) {
                this.orgName = orgName;
        }

        public OrgUserRequest orgPhone(String orgPhone) {
                this.orgPhone = orgPhone;
                return this;
         }

         /**
         * Get orgPhone
         * @return orgPhone
        **/
        @ApiModelProperty(value = "")
        public String getOrgPhone() {
                return orgPhone;
        }

        public void setOrgPhone(String orgPhone) {
                this.orgPhone = orgPhone;
        }

        public OrgUserRequest orgAddress(String orgAddress) {
                this.orgAddress = orgAddress;
                return this;
         }

         /**
         * Get orgAddress
         * @return orgAddress
        **/
        @ApiModelProperty(value = "")
        public String getOrgAddress() {
                return orgAddress;
        }

        public void setOrgAddress(String orgAddress) {
                this.orgAddress = orgAddress;
        }

        public OrgUserRequest orgCity(String orgCity) {
                this.orgCity = orgCity;
                return this;
         }

         /**
         * Get orgCity
         * @return orgCity
        **/
        @ApiModelProperty(value = "")
        public String getOrgCity() {
                return orgCity;
        }

        public void setOrgCity(String orgCity) {
                this.orgCity = orgCity;
        }

        public OrgUserRequest orgProvince(String orgProvince) {
                this.orgProvince = orgProvince;
                return this;
         }

         /**
         * Get orgProvince
         * @return orgProvince
        **/
        @ApiModelProperty(value = "")
        public String getOrgProvince() {
                return orgProvince;
        }

        public void setOrgProvince(String orgProvince) {
                this.orgProvince = orgProvince;
        }

        public OrgUserRequest orgPostalCode(String orgPostalCode) {
                this.orgPostalCode = orgPostalCode;
                return this;
         }

         /**
         * Get orgPostalCode
         * @return orgPostalCode
        **/
        @ApiModelProperty(value = "")
        public String getOrgPostalCode() {
                return orgPostalCode;
        }

        public void setOrgPostalCode(String orgPostalCode) {
                this.orgPostalCode = orgPostalCode;
        }

        public OrgUserRequest orgCountry(String orgCountry) {
                this.orgCountry = orgCountry;
                return this;
         }

         /**
         * Get orgCountry
         * @return orgCountry
        **/
        @ApiModelProperty(value = "")
        public String getOrgCountry() {
                return orgCountry;
        }

        public void setOrgCountry(String orgCountry) {
                this.orgCountry = orgCountry;
        }

        public OrgUserRequest orgContactFirstName(String orgContactFirstName) {
                this.orgContactFirstName = orgContactFirstName;
                return this;
         }

         /**
         * Get orgContactFirstName
         * @return orgContactFirstName
        **/
        @ApiModelProperty(value = "")
        public String getOrgContactFirstName() {
                return orgContactFirstName;
        }

        public void setOrgContactFirstName(String orgContactFirstName) {
                this.orgContactFirstName = orgContactFirstName;
        }

        public OrgUserRequest orgContactLastName(String orgContactLastName) {
                this.orgContactLastName = orgContactLastName;
                return this;
         }

         /**
         * Get orgContactLastName
         * @return orgContactLastName
        **/
        @ApiModelProperty(value = "")
        public String getOrgContactLastName() {
                return orgContactLastName;
        }

        public void setOrgContactLastName(String orgContactLastName) {
                this.orgContactLastName = orgContactLastName;
        }

        public OrgUserRequest orgContactPhone(String orgContactPhone) {
                this.orgContactPhone = orgContactPhone;
                return this;
         }

         /**
         * Get orgContactPhone
         * @return orgContactPhone
        **/
        @ApiModelProperty(value = "")
        public String getOrgContactPhone() {
                return orgContactPhone;
        }

        public void setOrgContactPhone(String orgContactPhone) {
                this.orgContactPhone = orgContactPhone;
        }

        public OrgUserRequest orgContactEmail(String orgContactEmail) {
                this.orgContactEmail = orgContactEmail;
                return this;
         }

         /**
         * Get orgContactEmail
         * @return orgContactEmail
        **/
        @ApiModelProperty(value = "")
        public String getOrgContactEmail() {
                return orgContactEmail;
        }

        public void setOrgContactEmail(String orgContactEmail) {
                this.orgContactEmail = orgContactEmail;
        }

        /**
         * A null argument is stored as given, putting the field back to its third, unset state.
         */
        public OrgUserRequest allowImpersonation(Boolean allowImpersonation) {
                this.allowImpersonation = allowImpersonation;
                return this;
         }

         /**
         * Get allowImpersonation
         * @return allowImpersonation
        **/
        @ApiModelProperty(value = "")
        public Boolean isAllowImpersonation() {
                // Returns the boxed value, so a plain condition such as if
                // (req.isAllowImpersonation()) throws NullPointerException when the field is null;
                // Boolean.TRUE.equals(...) treats null as false.
                return allowImpersonation;
        }

        public void setAllowImpersonation(Boolean allowImpersonation) {
                this.allowImpersonation = allowImpersonation;
        }

        public OrgUserRequest userId(UUID userId) {
                this.userId = userId;
                return this;
         }

         /**
         * Get userId
         * @return userId
        **/
        @ApiModelProperty(value = "")
        public UUID getUserId() {
                return userId;
        }

        public void setUserId(UUID userId) {
                this.userId = userId;
        }

        public OrgUserRequest initialOrgId(UUID initialOrgId) {
                this.initialOrgId = initialOrgId;
                return this;
         }

         /**
         * Get initialOrgId
         * @return initialOrgId
        **/
        @ApiModelProperty(value = "")
        public UUID getInitialOrgId() {
                return initialOrgId;
        }

        public void setInitialOrgId(UUID initialOrgId) {
                this.initialOrgId = initialOrgId;
        }

        public OrgUserRequest userAcceptedEula(Boolean userAcceptedEula) {
                this.userAcceptedEula = userAcceptedEula;
                return this;
         }

         /**
         * Get userAcceptedEula
         * @return userAcceptedEula
        **/
        @ApiModelProperty(value = "")
        public Boolean isUserAcceptedEula() {
                // May be null as well as true or false, with the same unboxing risk as
                // isAllowImpersonation.
                return userAcceptedEula;
        }

        public void setUserAcceptedEula(Boolean userAcceptedEula) {
                this.userAcceptedEula = userAcceptedEula;
        }

        public OrgUserRequest userActivated(OffsetDateTime userActivated) {
                this.userActivated = userActivated;
                return this;
         }

         /**
         * Get userActivated
         * @return userActivated
        **/
        @ApiModelProperty(value = "")
        public OffsetDateTime getUserActivated() {
                return userActivated;
        }

        public void setUserActivated(OffsetDateTime userActivated) {
                this.userActivated = userActivated;
        }

        public OrgUserRequest userDeactivated(OffsetDateTime userDeactivated) {
                this.userDeactivated = userDeactivated;
                return this;
         }

         /**
         * Get userDeactivated
         * @return userDeactivated
        **/
        @ApiModelProperty(value = "")
        public OffsetDateTime getUserDeactivated() {
                return userDeactivated;
        }

        public void setUserDeactivated(OffsetDateTime userDeactivated) {
                this.userDeactivated = userDeactivated;
        }

        public OrgUserRequest userUsername(String userUsername) {
                this.userUsername = userUsername;
                return this;
         }

         /**
         * Get userUsername
         * @return userUsername
        **/
        @ApiModelProperty(value = "")
        public String getUserUsername() {
                return userUsername;
        }

        public void setUserUsername(String userUsername) {
                this.userUsername = userUsername;
        }

        public OrgUserRequest userFirstName(String userFirstName) {
                this.userFirstName = userFirstName;
                return this;
         }

         /**
         * Get userFirstName
         * @return userFirstName
        **/
        @ApiModelProperty(value = "")
        public String getUserFirstName() {
                return userFirstName;
        }

        public void setUserFirstName(String userFirstName) {
                this.userFirstName = userFirstName;
        }

        public OrgUserRequest userLastName(String userLastName) {
                this.userLastName = userLastName;
                return this;
         }

         /**
         * Get userLastName
         * @return userLastName
        **/
        @ApiModelProperty(value = "")
        public String getUserLastName() {
                return userLastName;
        }

        public void setUserLastName(String userLastName) {
                this.userLastName = userLastName;
        }

        public OrgUserRequest userDisplayName(String userDisplayName) {
                this.userDisplayName = userDisplayName;
                return this;
         }

         /**
         * Get userDisplayName
         * @return userDisplayName
        **/
        @ApiModelProperty(value = "")
        public String getUserDisplayName() {
                return userDisplayName;
        }

        public void setUserDisplayName(String userDisplayName) {
                this.userDisplayName = userDisplayName;
        }

        public OrgUserRequest userPhone(String userPhone) {
                this.userPhone = userPhone;
                return this;
         }

         /**
         * Get userPhone
         * @return userPhone
        **/
        @ApiModelProperty(value = "")
        public String getUserPhone() {
                return userPhone;
        }

        public void setUserPhone(String userPhone) {
                this.userPhone = userPhone;
        }

        public OrgUserRequest userImpersonating(Boolean userImpersonating) {
                this.userImpersonating = userImpersonating;
                return this;
         }

         /**
         * Get userImpersonating
         * @return userImpersonating
        **/
        @ApiModelProperty(value = "")
        public Boolean isUserImpersonating() {
                // May be null as well as true or false, with the same unboxing risk as
                // isAllowImpersonation.
                return userImpersonating;
        }

        public void setUserImpersonating(Boolean userImpersonating) {
                this.userImpersonating = userImpersonating;
        }

        /**
         * Stores the caller's list object itself, so later changes the caller makes to that list
         * show up here and in equals and hashCode.
         */
        public OrgUserRequest roles(List<Role> roles) {
                this.roles = roles;
                return this;
         }

        /**
         * Grows the role list one entry at a time: on a fresh object,
         * addRolesItem(r1).addRolesItem(r2) leaves roles as a two-element list [r1, r2], in call
         * order.
         */
        public OrgUserRequest addRolesItem(Role rolesItem) {
                // Creating the list lazily keeps roles null, and so absent from the JSON, until
                // the first add.
                if (this.roles == null) {
                        this.roles = new ArrayList<Role>();
                }
                // ArrayList keeps duplicates and null entries. If roles was earlier set to a
                // fixed-size or unmodifiable list through roles(...) or setRoles, this add throws
                // UnsupportedOperationException.
                this.roles.add(rolesItem);
                return this;
        }

         /**
         * Get roles
         * @return roles
        **/
        @ApiModelProperty(value = "")
        public List<Role> getRoles() {
                // Returns the live list, not a copy, so adding to or removing from the result
                // changes this object.
                return roles;
        }

        /**
         * Passing null resets roles to unset, and the next addRolesItem call then starts a fresh
         * ArrayList.
         */
        public void setRoles(List<Role> roles) {
                this.roles = roles;
        }


        @Override
        public boolean equals(java.lang.Object o) {
                if (this == o) {
                        return true;
                }
                // Using getClass() rather than instanceof means a subclass instance is never equal
                // to a plain OrgUserRequest.
                if (o == null || getClass() != o.getClass()) {
                        return false;
                }
                OrgUserRequest orgUserRequest = (OrgUserRequest) o;
                // All 27 fields must match. roles compares by List.equals, so order counts: [a, b]
                // differs from [b, a]. The OffsetDateTime fields compare date-time and offset
                // together, so 10:00Z and 12:00+02:00 are unequal even though they name the same
                // instant.
                return Objects.equals(this.orgId, orgUserRequest.orgId) &&
                        Objects.equals(this.orgActivated, orgUserRequest.orgActivated) &&
                        Objects.equals(this.orgDeactivated, orgUserRequest.orgDeactivated) &&
                        Objects.equals(this.orgName, orgUserRequest.orgName) &&
                        Objects.equals(this.orgPhone, orgUserRequest.orgPhone) &&
                        Objects.equals(this.orgAddress, orgUserRequest.orgAddress) &&
                        Objects.equals(this.orgCity, orgUserRequest.orgCity) &&
                        Objects.equals(this.orgProvince, orgUserRequest.orgProvince) &&
                        Objects.equals(this.orgPostalCode, orgUserRequest.orgPostalCode) &&
                        Objects.equals(this.orgCountry, orgUserRequest.orgCountry) &&
                        Objects.equals(this.orgContactFirstName, orgUserRequest.orgContactFirstName) &&
                        Objects.equals(this.orgContactLastName, orgUserRequest.orgContactLastName) &&
                        Objects.equals(this.orgContactPhone, orgUserRequest.orgContactPhone) &&
                        Objects.equals(this.orgContactEmail, orgUserRequest.orgContactEmail) &&
                        Objects.equals(this.allowImpersonation, orgUserRequest.allowImpersonation) &&
                        Objects.equals(this.userId, orgUserRequest.userId) &&
                        Objects.equals(this.initialOrgId, orgUserRequest.initialOrgId) &&
                        Objects.equals(this.userAcceptedEula, orgUserRequest.userAcceptedEula) &&
                        Objects.equals(this.userActivated, orgUserRequest.userActivated) &&
                        Objects.equals(this.userDeactivated, orgUserRequest.userDeactivated) &&
                        Objects.equals(this.userUsername, orgUserRequest.userUsername) &&
                        Objects.equals(this.userFirstName, orgUserRequest.userFirstName) &&
                        Objects.equals(this.userLastName, orgUserRequest.userLastName) &&
                        Objects.equals(this.userDisplayName, orgUserRequest.userDisplayName) &&
                        Objects.equals(this.userPhone, orgUserRequest.userPhone) &&
                        Objects.equals(this.userImpersonating, orgUserRequest.userImpersonating) &&
                        Objects.equals(this.roles, orgUserRequest.roles);
        }

        @Override
        public int hashCode() {
                // Covers the same 27 fields equals does, so equal objects hash alike. Because
                // roles is the live list, mutating it after the object is put in a HashSet or used
                // as a HashMap key changes its hash.
                return Objects.hash(orgId, orgActivated, orgDeactivated, orgName, orgPhone, orgAddress, orgCity, orgProvince, orgPostalCode, orgCountry, orgContactFirstName, orgContactLastName, orgContactPhone, orgContactEmail, allowImpersonation, userId, initialOrgId, userAcceptedEula, userActivated, userDeactivated, userUsername, userFirstName, userLastName, userDisplayName, userPhone, userImpersonating, roles);
        }


        @Override
        public String toString()  {
                StringBuilder sb = new StringBuilder();
                sb.append("class OrgUserRequest {\n");

                sb.append("    orgId: ").append(toIndentedString(orgId)).append("\n");
                sb.append("    orgActivated: ").append(toIndentedString(orgActivated)).append("\n");
                sb.append("    orgDeactivated: ").append(toIndentedString(orgDeactivated)).append("\n");
                sb.append("    orgName: ").append(toIndentedString(orgName)).append("\n");
                sb.append("    orgPhone: ").append(toIndentedString(orgPhone)).append("\n");
                sb.append("    orgAddress: ").append(toIndentedString(orgAddress)).append("\n");
                sb.append("    orgCity: ").append(toIndentedString(orgCity)).append("\n");
                sb.append("    orgProvince: ").append(toIndentedString(orgProvince)).append("\n");
                sb.append("    orgPostalCode: ").append(toIndentedString(orgPostalCode)).append("\n");
                sb.append("    orgCountry: ").append(toIndentedString(orgCountry)).append("\n");
                sb.append("    orgContactFirstName: ").append(toIndentedString(orgContactFirstName)).append("\n");
                sb.append("    orgContactLastName: ").append(toIndentedString(orgContactLastName)).append("\n");
                sb.append("    orgContactPhone: ").append(toIndentedString(orgContactPhone)).append("\n");
                sb.append("    orgContactEmail: ").append(toIndentedString(orgContactEmail)).append("\n");
                sb.append("    allowImpersonation: ").append(toIndentedString(allowImpersonation)).append("\n");
                sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
                sb.append("    initialOrgId: ").append(toIndentedString(initialOrgId)).append("\n");
                sb.append("    userAcceptedEula: ").append(toIndentedString(userAcceptedEula)).append("\n");
                sb.append("    userActivated: ").append(toIndentedString(userActivated)).append("\n");
                sb.append("    userDeactivated: ").append(toIndentedString(userDeactivated)).append("\n");
                sb.append("    userUsername: ").append(toIndentedString(userUsername)).append("\n");
                sb.append("    userFirstName: ").append(toIndentedString(userFirstName)).append("\n");
                sb.append("    userLastName: ").append(toIndentedString(userLastName)).append("\n");
                sb.append("    userDisplayName: ").append(toIndentedString(userDisplayName)).append("\n");
                sb.append("    userPhone: ").append(toIndentedString(userPhone)).append("\n");
                sb.append("    userImpersonating: ").append(toIndentedString(userImpersonating)).append("\n");
                // A List prints as [x, y] using each Role's own toString; any line breaks in that
                // output are indented by toIndentedString.
                sb.append("    roles: ").append(toIndentedString(roles)).append("\n");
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
                // Indents nested multi-line text by four spaces: a value printing as "class Role
                // {\n    name: x\n}" becomes "class Role {\n        name: x\n    }", so it lines
                // up under its field label.
                return o.toString().replace("\n", "\n    ");
        }

}
