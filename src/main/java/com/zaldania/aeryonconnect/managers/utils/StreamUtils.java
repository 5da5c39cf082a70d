/*
 * Builds the tag lists that label sources and streams, wraps stream tags into Stream objects of a
 * fixed StreamType, and classifies existing streams and sources by testing their type, tags and
 * creator. Creation and recognition pair up: the create methods write the tag names and values
 * that the matching predicates later look for, so changing a tag here without changing its
 * predicate breaks detection. Most tag tests go through TagUtils, which compares names and values
 * exactly and treats a null list as having no tags. getStreams is the one collector, returning
 * distinct stream ids filtered by type.
 */
package com.zaldania.aeryonconnect.managers.utils;

import com.zaldania.aeryonconnect.managers.entities.AdsDeviceType;
import com.zaldania.aeryonconnect.managers.entities.AdsTagNames;
import com.zaldania.aeryonconnect.managers.entities.AdsTagValues;
import com.zaldania.aeryonconnect.managers.entities.Aircraft;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.managers.entities.LocalTags;
import com.zaldania.aeryonconnect.managers.entities.Source;
import com.zaldania.aeryonconnect.managers.entities.Stream;
import com.zaldania.aeryonconnect.managers.entities.StreamType;
import com.zaldania.aeryonconnect.managers.entities.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class StreamUtils {

    /**
     * The camera stream is an IMAGE stream; passing a null videoStreamId leaves out the
     * related-stream tag, as handled in createAdsCameraStreamTags.
     */
    public static Stream createCameraStream(Camera camera, boolean thumbnails, UUID videoStreamId) {
        List<Tag> tags = createAdsCameraStreamTags(camera, thumbnails, videoStreamId);
        return new Stream(StreamType.IMAGE, tags);
    }

    /** Streams **/

    public static Stream createApplicationTelemetryStream(String applicationId) {
        List<Tag> tags = createAdsApplicationTelemetryStreamTags(applicationId);
        return new Stream(StreamType.JSON_STREAMING, tags);
    }

    public static Stream createApplicationEventStream(String applicationId) {
        List<Tag> tags = createAdsApplicationEventStreamTags(applicationId);
        return new Stream(StreamType.JSON_STREAMING, tags);
    }

    public static Stream createApplicationVideoStream(String applicationId) {
        List<Tag> tags = createAdsApplicationVideoStreamTags(applicationId);
        return new Stream(StreamType.VIDEO_STREAMING, tags);
    }

    /**
     * Checks only the type, so any video stream counts, whatever its tags or creator;
     * isMyAdsVideoStream adds the ownership tests.
     */
    public static boolean isAdsVideoStream(Stream stream) {
        return (stream.type == StreamType.VIDEO_STREAMING);
    }

    /**
     * Ownership needs both an APPLICATION_ID tag equal to hostID and a creator equal to myUserID.
     * Objects.equals makes a null myUserID match a stream with no creator, and a null hostID
     * matches any APPLICATION_ID value because TagUtils treats a null value as a wildcard.
     */
    public static boolean isMyAdsVideoStream(Stream stream, String hostID, UUID myUserID) {
        return (stream.type == StreamType.VIDEO_STREAMING &&
                TagUtils.hasTag(stream.tags, LocalTags.APPLICATION_ID, hostID) &&
                Objects.equals(stream.createdUserId, myUserID));
    }

    /**
     * The telemetry, manifest and events checks differ only in the FORMAT value they require on a
     * JSON_STREAMING stream.
     */
    public static boolean isAdsTelemetryStream(Stream stream) {
        return (stream.type == StreamType.JSON_STREAMING &&
                TagUtils.hasTag(stream.tags, LocalTags.FORMAT, LocalTags.TELEMETRY.str));
    }

    public static boolean isAdsManifestStream(Stream stream) {
        return (stream.type == StreamType.JSON_STREAMING &&
                TagUtils.hasTag(stream.tags, LocalTags.FORMAT, LocalTags.MANIFEST.str));
    }

    public static boolean isAdsEventsStream(Stream stream) {
        return (stream.type == StreamType.JSON_STREAMING &&
                TagUtils.hasTag(stream.tags, LocalTags.FORMAT, LocalTags.EVENTS.str));
    }

    /**
     * Lenient because it skips the APPLICATION_ID tag test and checks only the type and the
     * creator.
     */
    public static boolean isMyVideoStreamLenient(Stream stream, UUID myUserID) {
        return (stream.type == StreamType.VIDEO_STREAMING &&
                Objects.equals(stream.createdUserId, myUserID));
    }

    public static boolean isMyAdsTelemetryStream(Stream stream, String hostID, UUID myUserID) {
        return (stream.type == StreamType.JSON_STREAMING &&
                TagUtils.hasTag(stream.tags, LocalTags.FORMAT, LocalTags.TELEMETRY.str) &&
                TagUtils.hasTag(stream.tags, LocalTags.APPLICATION_ID, hostID) &&
                Objects.equals(stream.createdUserId, myUserID));
    }

    /**
     * Returns the first VIDEO_METADATA tag value, or null when the stream has no such tag.
     */
    public static String getVideoMetadataStreamId(Stream stream) {
        return TagUtils.getTag(stream.tags, AdsTagNames.VIDEO_METADATA);
    }

    /** Source * */

    public static String getDisplayName(Source source) {
        return TagUtils.getTag(source.tags, AdsTagNames.DISPLAY_NAME);
    }

    public static boolean isAdsSource(Source source, String deviceType) {
        return TagUtils.hasTag(source.tags, AdsTagNames.DEVICE_TYPE, deviceType);
    }

    public static boolean isAdsSourceFlyerSource(Source source) {
        return isAdsSource(source, AdsDeviceType.AIRCRAFT.str);
    }

    public static boolean isAdsSourceOtherSource(Source source) {
        return isAdsSource(source, AdsDeviceType.OTHER.str);
    }

    /**
     * The presence of the RTMP_URL tag name alone decides the result; its value is ignored, and
     * the name is compared ignoring case, unlike the exact TagUtils checks. Because the loop reads
     * source.tags and each tag name directly, both must be non-null here.
     */
    public static boolean isAdsSourceRTMPSource(Source source) {
        boolean isRtmp = false;

        for (Tag tag : source.tags) {
            if (tag.name.equalsIgnoreCase(AdsTagNames.RTMP_URL.str)) {
                return true;
            }
        }

        return isRtmp;
    }

    public static boolean isAdsSourceApplicationSource(Source source) {
        return isAdsSource(source, AdsDeviceType.APPLICATION.str);
    }

    /**
     * Same three-part ownership test as isMyAdsVideoStream, applied to a source tagged as an
     * application device.
     */
    public static boolean isMyAdsSourceApplicationSource(Source source, String hostID, UUID myUserID) {
        return TagUtils.hasTag(source.tags, AdsTagNames.DEVICE_TYPE, AdsDeviceType.APPLICATION.str) &&
                TagUtils.hasTag(source.tags, LocalTags.APPLICATION_ID, hostID) &&
                Objects.equals(source.createdUserId, myUserID);
    }

    public static boolean isAdsCommunicationSource(Source source) {
        return TagUtils.hasTag(source.tags, AdsTagNames.SOURCE_TYPE, AdsTagValues.COMMUNICATION);
    }

    public static boolean isAdsCommunicationStream(Stream stream) {
        return (stream.type == StreamType.JSON_STREAMING &&
                TagUtils.hasTag(stream.tags, AdsTagNames.STREAM_TYPE, AdsTagValues.COMMUNICATION));
    }

    /**
     * Any source not tagged SOURCE_TYPE=COMMUNICATION counts as a participant, including one with
     * no tags at all.
     */
    public static boolean isMissionParticipant(Source source) {
        return !isAdsCommunicationSource(source);
    }

    /** Tags * */

    public static List<Tag> createAdsApplicationSourceTags(String applicationId, String displayName, String description) {

        List<Tag> tags = new ArrayList<>();

        tags.add(new Tag(LocalTags.APPLICATION_ID.str, applicationId));
        tags.add(new Tag(AdsTagNames.DEVICE_DESCRIPTION.str, description));
        tags.add(new Tag(AdsTagNames.DISPLAY_NAME.str, displayName));
        tags.add(new Tag(AdsTagNames.DEVICE_TYPE.str, AdsDeviceType.APPLICATION.str));

        return tags;
    }

    public static List<Tag> createAdsAircraftSourceTags(Aircraft aircraft) {
        List<Tag> tags = new ArrayList<>();

        tags.add(new Tag(AdsTagNames.DISPLAY_NAME.str, aircraft.name.getValue()));
        tags.add(new Tag(AdsTagNames.DEVICE_TYPE.str, AdsDeviceType.AIRCRAFT.str));

        return tags;
    }

    public static List<Tag> createAdsOtherSourceTags(String displayName) {
        List<Tag> tags = new ArrayList<>();

        tags.add(new Tag(AdsTagNames.DISPLAY_NAME.str, displayName));
        tags.add(new Tag(AdsTagNames.DEVICE_TYPE.str, AdsDeviceType.OTHER.str));

        return tags;
    }

    public static List<Tag> createAdsCameraStreamTags(Camera camera, boolean thumbnails, UUID videoStreamID) {

        List<Tag> tags = new ArrayList<>();

        // String.valueOf stores the flag as "true" or "false", the same text isAdsCameraStream
        // compares against.
        tags.add(new Tag(AdsTagNames.THUMBNAILS.str, String.valueOf(thumbnails)));
        tags.add(new Tag(AdsTagNames.DISPLAY_NAME.str, camera.displayCameraName.getValue()));
        tags.add(new Tag(AdsTagNames.CAMERA_TYPE.str, camera.cameraType.getValue()));

        // The related-stream tag is optional, so callers without a video stream id still get a
        // usable tag list.
        if (videoStreamID != null) {
            tags.add(new Tag(AdsTagNames.RELATED_STREAM.str, videoStreamID.toString()));
        }

        return tags;
    }

    public static boolean isAdsCameraStream(Stream stream, Camera camera, boolean thumbnails) {
        return isAdsCameraStream(stream, camera.displayCameraName.getValue(), thumbnails);
    }

    /**
     * Matches a stream whose CAMERA_TYPE tag is either "EO" or "IR"; it does not check the stream
     * type or display name.
     */
    public static boolean isAdsR60EOIRCameraStream(Stream stream) {
        List<Tag> tags = stream.tags;
        return (TagUtils.hasTag(tags, AdsTagNames.CAMERA_TYPE, "EO") ||
                   TagUtils.hasTag(tags, AdsTagNames.CAMERA_TYPE, "IR"));
    }

    /**
     * A stream matches when it carries both a THUMBNAILS tag equal to the requested flag and a
     * DISPLAY_NAME tag equal to displayName; other tags such as CAMERA_TYPE are ignored. For
     * example, tags thumbnails="true" and display name "Front" match ("Front", true) but not
     * ("Front", false). A null displayName matches any display name tag.
     */
    public static boolean isAdsCameraStream(Stream stream, String displayName, boolean thumbnails) {
        boolean matched = true;
        boolean hasThumbnails = false;
        boolean hasDisplayName = false;

        for (Tag tag : stream.tags) {
            if (TagUtils.isTag(tag, AdsTagNames.THUMBNAILS, String.valueOf(thumbnails))) {
                hasThumbnails = true;
                // A tag that passed the thumbnail test is not tested again as a display name tag.
                continue;
            }
            if (TagUtils.isTag(tag, AdsTagNames.DISPLAY_NAME, displayName)) {
                hasDisplayName = true;
            }

        }

        if (hasDisplayName && hasThumbnails) {
            return matched;
        }
        return false;
    }

    public static List<Tag> createAdsApplicationTelemetryStreamTags(String applicationId) {
        List<Tag> tags = new ArrayList<>();

        tags.add(new Tag(LocalTags.APPLICATION_ID.str, applicationId));
        tags.add(new Tag(LocalTags.FORMAT.str, LocalTags.TELEMETRY.str));

        return tags;
    }

    public static List<Tag> createAdsApplicationEventStreamTags(String applicationId) {
        List<Tag> tags = new ArrayList<>();

        tags.add(new Tag(LocalTags.APPLICATION_ID.str, applicationId));
        tags.add(new Tag(LocalTags.FORMAT.str, LocalTags.EVENTS.str));

        return tags;
    }

    /**
     * Unlike the telemetry and event tag sets, this one has no FORMAT tag; the stream is told
     * apart by its VIDEO_STREAMING type.
     */
    public static List<Tag> createAdsApplicationVideoStreamTags(String applicationId) {
        List<Tag> tags = new ArrayList<>();

        tags.add(new Tag(LocalTags.APPLICATION_ID.str, applicationId));

        return tags;
    }

    /** General * */

    public static List<String> getStreams(List<Stream> streams, StreamType... streamType) {
        ArrayList<String> list = new ArrayList<>();

        // A null input yields an empty, modifiable list rather than null.
        if (streams == null) {
            return list;
        }

        // Calling with no StreamType arguments leaves the list empty, since the inner loop then
        // has nothing to match.
        addStreamsOfType(list, streams, streamType);

        return list;
    }

    /** Private * */

    private static void addStreamsOfType(List<String> list, List<Stream> streams, StreamType... streamType) {
        // Ids keep the order of their first appearance in streams; list.contains makes duplicate
        // removal a linear scan per match.
        for (Stream stream : streams) {
            // XXX: use HashMap or custom class.
            for (StreamType requestedType : streamType) {
                if (stream.type == requestedType) {
                    String id = stream.streamId.toString();
                    // For streams A(VIDEO), B(JSON), A(VIDEO) with both types requested, the
                    // result is [A, B], because the second A is already present.
                    if (!list.contains(id)) {
                        list.add(id);
                    }
                    // Once a type matches, the remaining requested types need not be checked for
                    // this stream.
                    break;
                }
            }
        }
    }
}
