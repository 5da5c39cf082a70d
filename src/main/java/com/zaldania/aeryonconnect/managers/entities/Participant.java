/*
 * Wraps a mission member, either the local device or a remote one, and derives its names and
 * device kind from whichever of source and aircraftSource is set. For local participants the
 * aircraft source takes precedence. Remote participants depend on StreamUtils checks of their
 * source. The model checks feed hasForwardFacingCamera.
 */
package com.zaldania.aeryonconnect.managers.entities;

import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.utils.StreamUtils;

public class Participant {
    public final boolean     local;
    public final User        user;
    public final UserAvatar  avatar;
    /**
     * Both source fields are assigned after construction through setters or directly, and either
     * may be null.
     */
    public Source            source;
    public AircraftSource    aircraftSource;

    public Participant(boolean local, User user, UserAvatar avatar) {
        this.local = local;
        this.user = user;
        this.avatar = avatar;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public void setAircraftSource(AircraftSource aircraftSource) {
        this.aircraftSource = aircraftSource;
    }

    /**
     * For a local participant, the aircraft name takes precedence over the source name. For a
     * remote one, the name is returned only for the three source kinds checked, and any other case
     * gives an empty string.
     */
    public String getSourceName() {
        if(local) {
            if(aircraftSource != null) {
                return aircraftSource.sourceName;
            } else if(source != null) {
                return source.sourceName;
            } else {
                return "";
            }
        } else {
            if(source != null && (StreamUtils.isAdsSourceFlyerSource(source)
                    || StreamUtils.isAdsSourceOtherSource(source)
                    || StreamUtils.isAdsSourceRTMPSource(source)) ) {
                return source.sourceName;
            } else {
                return "";
            }
        }
    }

    /**
     * Falls back in steps: a remote source of none of the three kinds, or a missing source, drops
     * through to the user's display name, then the source name, then "?". A local participant
     * never reaches that fallback and ends at "You".
     */
    public String getDisplayName() {
        if(local) {
            if(aircraftSource != null && aircraftSource.aircraft.getValue() != null) {
                return aircraftSource.aircraft.getValue().name.getValue();
            } else if(user != null) {
                return user.displayName;
            } else {
                return "You";
            }
        } else if(source != null) {
            if(StreamUtils.isAdsSourceFlyerSource(source) || StreamUtils.isAdsSourceOtherSource(source)) {
                return StreamUtils.getDisplayName(source);
            } else if(StreamUtils.isAdsSourceRTMPSource(source)) {
                return source.sourceName;
            }
        }
        if(user != null) {
            return user.displayName;
        } else if(source != null) {
            return source.sourceName;
        } else {
            return "?";
        }
    }

    /**
     * Any participant with an aircraftSource counts as a local aircraft, whatever the local flag
     * says.
     */
    public boolean isLocalAircraft() {
        return (aircraftSource != null);
    }

    /**
     * Remote kinds require that no aircraftSource is set, so a participant holding both sources is
     * classed as a local aircraft instead.
     */
    public boolean isRemoteAircraft() {
        return (aircraftSource == null) && (source != null) && StreamUtils.isAdsSourceFlyerSource(source);
    }

    public boolean isRemoteOtherDevice() {
        return (aircraftSource == null) && (source != null) && StreamUtils.isAdsSourceOtherSource(source);
    }

    public boolean isAircraft() {
        return isLocalAircraft() || isRemoteAircraft();
    }

    /**
     * A set source decides on its own. The aircraft tags are consulted only when source is null,
     * and both the device-type tag name and its value must match exactly, including case.
     */
    public boolean isOtherDevice() {

        if(source != null) {
            return StreamUtils.isAdsSourceOtherSource(source);
        } else if(aircraftSource != null) {
            for (Tag tag : aircraftSource.tags) {
                if( tag.name.equals(AdsTagNames.DEVICE_TYPE.str) &&
                        tag.value.equals(AdsDeviceType.OTHER.str)) {

                    return true;
                }
            }
        }

        return false;
    }

    public boolean isLocalOtherDevice() {return local && isOtherDevice();}

    /**
     * Unlike isOtherDevice, the RTMP URL tag name is matched ignoring case, and its value is not
     * checked at all.
     */
    public boolean isRTMPDevice() {
        if(source != null) {
            return StreamUtils.isAdsSourceRTMPSource(source);
        } else if(aircraftSource != null) {
            for (Tag tag : aircraftSource.tags) {
                if( tag.name.equalsIgnoreCase(AdsTagNames.RTMP_URL.str) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A local aircraft is identified by its reported type, a remote one only by a prefix of its
     * source name. A remote name starting with SN counts, while the empty string from
     * getSourceName never does.
     */
    public boolean isR60() {
        if(!isAircraft()) return false;

        if(local) {
            return aircraftSource.aircraft.getValue() != null
                    && aircraftSource.aircraft.getValue().type.getValue().equals("R60");
        } else {
            return getSourceName().startsWith("SN");
        }
    }

    public boolean isR80() {
        if(!isAircraft()) return false;

        if(local) {
            return aircraftSource.aircraft.getValue() != null
                    && aircraftSource.aircraft.getValue().type.getValue().equals("R80");
        } else {
            return getSourceName().startsWith("SRH");
        }
    }

    /**
     * Any participant that is not an R60 is reported as having the camera, including non-aircraft.
     * For a remote R60, the answer comes from SourceStreamManager.
     */
    public boolean hasForwardFacingCamera() {
        if(isR60()) {
            if(local) {
                return aircraftSource.aircraft.getValue().hasForwardFacingCamera();
            } else {
                return SourceStreamManager.getInstance().sourceHasForwardFacingCamera(source);
            }
        } else {
            return true;
        }
    }

    /**
     * A local participant with a source set counts as a phone, even when an aircraftSource is also
     * set.
     */
    public boolean isLocalPhone() {
        return local && (source != null);
    }
}
