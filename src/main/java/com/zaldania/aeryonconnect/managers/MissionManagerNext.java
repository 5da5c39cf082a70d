/*
 * Serves as the mission data source and stream sink backed by a generated REST client. Each public
 * method builds request models, calls the MissionApi instance current at call time and maps the
 * response into local Mission, Source, Stream and VideoSrtpInfo entities inside an RxJava
 * Observable. The constructor subscribes to the AdsApiManager token-state and API-path properties
 * so that the service is rebuilt whenever either changes, and isActive follows the token state.
 * Private helpers translate tags and stream formats in both directions between the generated
 * models and the local entities.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.zaldania.ads.api.MissionApi;
import com.zaldania.aeryonconnect.datasinks.MissionStreamSink;
import com.zaldania.aeryonconnect.datasources.MissionsDataSource;
import com.zaldania.aeryonconnect.datasources.Pair;
import com.zaldania.aeryonconnect.datasources.Tuple;
import com.zaldania.aeryonconnect.managers.entities.MissionEntry;
import com.zaldania.aeryonconnect.managers.entities.Source;
import com.zaldania.aeryonconnect.managers.entities.Stream;
import com.zaldania.aeryonconnect.managers.entities.StreamType;
import com.zaldania.aeryonconnect.managers.entities.Tag;
import com.zaldania.aeryonconnect.managers.entities.VideoSrtpInfo;
import com.zaldania.aeryonconnect.managers.utils.RetryOkHttpInterceptor;
import com.fc.object.FCBoolean;
import com.fc.properties.observable.ValueChangeListener;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.swagger.client.ApiClient;
import io.swagger.client.model.Mission;
import io.swagger.client.model.MissionSource;
import io.swagger.client.model.MissionStream;
import io.swagger.client.model.VideoSrtp;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class MissionManagerNext implements MissionsDataSource, MissionStreamSink {
    private static final String LOG_TAG = "SqVw-MissionManager";
    private static final int RETRY_COUNT = 3;
    private static final int RETRY_TIME_MS = 1500;

    /**
     * Observable flag returned by isActive(). It is set in the constructor and by the token
     * listener, and never by the path listener.
     */
    private FCBoolean isActive = new FCBoolean(false);

    /**
     * Replaced when the token state becomes 1 or the API path changes. Each public method reads it
     * when it is called, so an Observable that was already returned keeps the instance it was
     * built from.
     */
    private MissionApi mMissionApi;

    private ValueChangeListener<Integer> mAccessTokenChangeListener;
    private ValueChangeListener<String> mAdsPathChangeListener;

    public MissionManagerNext() {
        Log.i(LOG_TAG, "Initializing MissionManager");
        mAccessTokenChangeListener = new ValueChangeListener<Integer>() {
            @Override
            public void valueChanged() {
                // State 1 rebuilds the service before raising isActive, so observers reacting to
                // the flag find a service built from the current client. States 0 and 3 only clear
                // the flag, and any other value changes nothing.
                if (newValue.intValue() == 1) {
                    Log.i(LOG_TAG, "Token Valid");
                    final ApiClient apiClient = AdsApiManager.getInstance().getApiClient();
                    mMissionApi = createService(apiClient, MissionApi.class);
                    isActive.setValue(true);
                } else if (newValue.intValue() == 0) {
                    Log.i(LOG_TAG, "Token Uninitialized");
                    isActive.setValue(false);
                } else if (newValue.intValue() == 3) {
                    Log.i(LOG_TAG, "Token Expired");
                    isActive.setValue(false);
                }
            }
        };

        mAdsPathChangeListener = new ValueChangeListener<String>() {
            @Override
            public void valueChanged() {
                Log.i(LOG_TAG, "Ads Path Update");
                final ApiClient apiClient = AdsApiManager.getInstance().getApiClient();
                // A path change rebuilds the service but leaves isActive as it is.
                mMissionApi = createService(apiClient, MissionApi.class);
            }
        };

        final AdsApiManager apiManager = AdsApiManager.getInstance();
        // Both listeners are registered before the first service is built, so a change that
        // arrives during construction still triggers a rebuild.
        apiManager.adsApiPath.addValueChangeListener(mAdsPathChangeListener);
        apiManager.accessTokenState.addValueChangeListener(mAccessTokenChangeListener);

        final ApiClient apiClient = apiManager.getApiClient();
        mMissionApi = createService(apiClient, MissionApi.class);
        // The initial active state comes from whether a token value is present, not from the token
        // state the listener checks.
        isActive.setValue(apiManager.accessToken.hasValue());
    }

    /**
     * Builds a Retrofit service whose HTTP client copies the ApiClient's OkHttp settings and adds
     * a 10 s connect, 60 s read and 10 s write timeout plus a RetryOkHttpInterceptor given 3 and
     * 1500 ms. Calling build().newBuilder() keeps these additions off the ApiClient's own OkHttp
     * builder. The RxJava2 call adapter lets the interface methods return Observables.
     */
    protected <S> S createService(final ApiClient apiClient, final Class<S> serviceClass) {
        final OkHttpClient.Builder okBuilder = apiClient.getOkBuilder();
        final Retrofit.Builder adapterBuilder = apiClient.getAdapterBuilder();

        OkHttpClient.Builder builder = okBuilder.build().newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.addInterceptor(new RetryOkHttpInterceptor(RETRY_COUNT, RETRY_TIME_MS));

        OkHttpClient adapterClient = builder.build();

        return adapterBuilder.client(adapterClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(serviceClass);
    }

    /**
     * Builds a MissionEntry from the name, converted tags and id only; sources and streams are not
     * read.
     */
    private MissionEntry createMissionEntry(final Mission mission) {
        final MissionEntry newEntry = new MissionEntry(mission.getName(), createLocalTags(mission.getTags()));
        newEntry.setMissionId(mission.getId());
        return newEntry;
    }

    private com.zaldania.aeryonconnect.managers.entities.Mission createMission(
            final Mission mission, List<Source> sources, List<Stream> streams) {
        // Creates the local Mission from name, tags, id and created date. Sources are appended
        // only when the caller passes a list, and the streams of every source go into the one
        // shared streams list. For a mission with two sources of three active streams each,
        // sources gains 2 entries and streams gains 6.
        final com.zaldania.aeryonconnect.managers.entities.Mission newMission = new com.zaldania.aeryonconnect.managers.entities.Mission(
                mission.getName(), createLocalTags(mission.getTags()), mission.getId(), mission.getCreatedDate());
        if (sources != null) {
            List<MissionSource> missionSources = mission.getSources();
            if ((missionSources != null)) {
                for (MissionSource missionSource : missionSources) {
                    sources.add(createSource(missionSource, streams));
                }
            }
        }
        return newMission;
    }

    /**
     * Converts one source and, when the caller passes a streams list, appends its active streams
     * to it. createStream returns null for inactive streams, and those are skipped here.
     */
    private Source createSource(final MissionSource source, List<Stream> streams) {
        final Source newSource = new Source(source.getName(), createLocalTags(source.getTags()),
                source.getCreatedUserId(), source.getId(), source.getMissionId());
        if (streams != null) {
            List<MissionStream> missionStreams = source.getStreams();
            if (missionStreams != null) {
                for (MissionStream missionStream : missionStreams) {
                    final Stream stream = createStream(missionStream);
                    if (stream != null) {
                        streams.add(stream);
                    }
                }
            }
        }
        return newSource;
    }

    private Stream createStream(final MissionStream stream) {
        // Inactive streams yield null instead of an entity, and the callers that collect streams
        // depend on this to drop them.
        if (!stream.isIsActive()) {
            return null;
        }

        List<com.zaldania.aeryonconnect.managers.entities.Tag> localTags = createLocalTags(stream.getTags());
        return new Stream(createLocalStreamType(stream.getFormat()), localTags, stream.getCreatedUserId(),
                stream.getId(), stream.getSourceId());
    }

    /**
     * Copies the four SRTP fields one to one into a new VideoSrtpInfo.
     */
    private VideoSrtpInfo createVideoSrtp(final VideoSrtp videoSrtp) {
        final VideoSrtpInfo videoSrtpInfo = new VideoSrtpInfo();
        videoSrtpInfo.ssrc = videoSrtp.getSsrc();
        videoSrtpInfo.srtpkey = videoSrtp.getSrtpKey();
        videoSrtpInfo.port = videoSrtp.getPort();
        videoSrtpInfo.host = videoSrtp.getHost();
        return videoSrtpInfo;
    }

    private static io.swagger.client.model.Tag createAdsTag(final String name, final String value) {
        final io.swagger.client.model.Tag adsTag = new io.swagger.client.model.Tag();
        adsTag.setName(name);
        adsTag.setValue(value);
        return adsTag;
    }

    /**
     * A null input returns null rather than an empty list, so an absent tag list stays absent; an
     * empty list yields an empty list.
     */
    private static List<io.swagger.client.model.Tag> createAdsTags(final List<com.zaldania.aeryonconnect.managers.entities.Tag> localTags) {
        if (localTags == null) {
            return null;
        }

        List<io.swagger.client.model.Tag> adsTags = new ArrayList<>();
        for (com.zaldania.aeryonconnect.managers.entities.Tag tag : localTags) {
            adsTags.add(createAdsTag(tag.name, tag.value));
        }

        return adsTags;
    }

    /**
     * The list must be non-null, and the callers check this before calling. Each stream is sent
     * with only its format, tags and source id.
     */
    private List<MissionStream> createAdsStreams(final List<Stream> streams) {
        List<MissionStream> missionStreams = new ArrayList<>();
        for(Stream stream : streams) {
            missionStreams.add(createAdsStream(stream));
        }
        return missionStreams;
    }

    private MissionStream createAdsStream(Stream stream) {
        MissionStream missionStream = new MissionStream();
        missionStream.setFormat(createAdsStreamFormat(stream.type));
        missionStream.setTags(createAdsTags(stream.tags));
        missionStream.setSourceId(stream.sourceId);
        return missionStream;
    }

    /**
     * Maps each StreamType to the FormatEnum constant of the same name. A constant with no case
     * reaches the IllegalArgumentException, and a null type throws NullPointerException at the
     * switch.
     */
    private static MissionStream.FormatEnum createAdsStreamFormat(StreamType type) {
        switch (type) {
            case JSON_STREAMING:
                return MissionStream.FormatEnum.JSON_STREAMING;
            case AVRO_STREAMING:
                return MissionStream.FormatEnum.AVRO_STREAMING;
            case VIDEO_BULK:
                return MissionStream.FormatEnum.VIDEO_BULK;
            case VIDEO_STREAMING:
                return MissionStream.FormatEnum.VIDEO_STREAMING;
            case FILE:
                return MissionStream.FormatEnum.FILE;
            case IMAGE:
                return MissionStream.FormatEnum.IMAGE;
            case ASCII_BULK:
                return MissionStream.FormatEnum.ASCII_BULK;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Same null rule as createAdsTags: null in, null out.
     */
    private static List<com.zaldania.aeryonconnect.managers.entities.Tag> createLocalTags(final List<io.swagger.client.model.Tag> adsTags) {
        if (adsTags == null) {
            return null;
        }

        List<com.zaldania.aeryonconnect.managers.entities.Tag> localTags = new ArrayList<>();
        for (io.swagger.client.model.Tag tag : adsTags) {
            localTags.add(createLocalTag(tag.getName(), tag.getValue()));
        }

        return localTags;
    }

    private static com.zaldania.aeryonconnect.managers.entities.Tag createLocalTag(final String name, final String value) {
        return new Tag(name, value);
    }

    /**
     * Reverse of createAdsStreamFormat, with the same fallthrough to IllegalArgumentException. It
     * runs for every stream read back from the server.
     */
    private static StreamType createLocalStreamType(MissionStream.FormatEnum format) {
        switch (format) {
            case JSON_STREAMING:
                return StreamType.JSON_STREAMING;
            case AVRO_STREAMING:
                return StreamType.AVRO_STREAMING;
            case VIDEO_BULK:
                return StreamType.VIDEO_BULK;
            case VIDEO_STREAMING:
                return StreamType.VIDEO_STREAMING;
            case FILE:
                return StreamType.FILE;
            case IMAGE:
                return StreamType.IMAGE;
            case ASCII_BULK:
                return StreamType.ASCII_BULK;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Logs the error as a warning; socket timeouts are logged without the stack trace.
     */
    private void logError(final String message, final Throwable t) {
        if (t instanceof SocketTimeoutException) {
            Log.w(LOG_TAG, message + " (socket timeout)");
        } else {
            Log.w(LOG_TAG, message, t);
        }
    }

    @Override
    public FCBoolean isActive() {
        return isActive;
    }

    @Override
    public Observable<List<com.zaldania.aeryonconnect.managers.entities.Mission>> getMissionEntries(boolean showInactive) {
        // The second argument is passed as false on every call from here.
        Observable<List<Mission>> missions = mMissionApi.getOnlyMissions(showInactive, false);
        return missions.map(missionList -> {
            List<com.zaldania.aeryonconnect.managers.entities.Mission> missionEntries = new ArrayList<>();
            // Sorts the response in place, newest first by created date. Removing from index 0
            // then keeps that order while it empties the response list. Only the mission fields
            // are converted, because null source and stream lists make createMission skip them.
            Collections.sort(missionList, new NewestFirstEntryComparator(this));
            while (!missionList.isEmpty()) {
                missionEntries.add(createMission(missionList.remove(0), null, null));
            }
            return missionEntries;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<Tuple<com.zaldania.aeryonconnect.managers.entities.Mission, List<Source>, List<Stream>>>> getMissions(
            boolean withSources, boolean withStreams, boolean showInactive) {
        // Whether sources and streams come back depends on the server's answer to these flags. The
        // lists built below are never null, so whatever is returned gets converted.
        Observable<List<Mission>> missions = mMissionApi.getMissions(withSources, withStreams, showInactive);
        return missions.map(missionList -> {
            // Newest first, as in getMissionEntries. Each mission gets its own sources list and
            // one flat streams list covering all of its sources.
            Collections.sort(missionList, new NewestFirstMissionComparator(this));
            List<Tuple<com.zaldania.aeryonconnect.managers.entities.Mission, List<Source>, List<Stream>>> missionEntries = new ArrayList<>();
            while (!missionList.isEmpty()) {
                final Mission mission = missionList.remove(0);
                final List<Source> sources = new ArrayList<>();
                final List<Stream> streams = new ArrayList<>();
                missionEntries.add(Tuple.create(createMission(mission, sources, streams),
                        sources, streams));
            }
            return missionEntries;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Tuple<com.zaldania.aeryonconnect.managers.entities.Mission, List<Source>, List<Stream>>> getMission(final UUID missionId) {
        // Same conversion as one element of getMissions, applied to a single mission fetched by
        // id.
        return mMissionApi.getMissionById(missionId).map(mission -> {
            final List<Source> sources = new ArrayList<>();
            final List<Stream> streams = new ArrayList<>();
            return Tuple.create(createMission(mission, sources, streams), sources, streams);
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<com.zaldania.aeryonconnect.managers.entities.Mission> createNewMission(final String name,
            final List<com.zaldania.aeryonconnect.managers.entities.Tag> localTags) {
        Mission newMission = new Mission();
        newMission.setName(name);
        // Tags are set only when given, so a null list leaves the request's tags unset instead of
        // sending an empty list.
        if (localTags != null) {
            newMission.setTags(createAdsTags(localTags));
        }
        return createNewMission(newMission);
    }

    private Observable<com.zaldania.aeryonconnect.managers.entities.Mission> createNewMission(Mission mission) {
        // Converts the mission returned by the save call, not the request object, so the result
        // shows the fields as the response carries them.
        return mMissionApi.saveMission(mission).map(mission1 -> {
            return createMission(mission1, null, null);
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Pair<Source, List<Stream>>> createNewSource(UUID missionId, String name,
            List<Tag> localTags, List<Stream> localStreams) {
        // Builds the source request with its mission id and name; tags and streams are attached
        // only when they are non-null.
        final MissionSource newSource = new MissionSource();
        newSource.setMissionId(missionId);
        newSource.setName(name);
        if (localTags != null) {
            newSource.setTags(createAdsTags(localTags));
        }
        if (localStreams != null) {
            newSource.setStreams(createAdsStreams(localStreams));
        }
        return createNewSource(newSource);
    }

    private Observable<Pair<Source, List<Stream>>> createNewSource(MissionSource source) {
        // The active streams of the returned source are gathered into a new list and paired with
        // the converted source.
        return mMissionApi.saveSource(source).map(source1 -> {
            final List<Stream> streams = new ArrayList<>();
            return Pair.create(createSource(source1, streams), streams);
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Stream> createNewStream(UUID sourceId, StreamType type, List<Tag> tags) {
        final MissionStream newStream = new MissionStream();
        newStream.setSourceId(sourceId);
        // The type is converted before the request is built, so an unmapped type throws here on
        // the calling thread rather than inside the Observable.
        newStream.setFormat(createAdsStreamFormat(type));
        if (tags != null) {
            newStream.setTags(createAdsTags(tags));
        }
        return createNewStream(newStream);
    }

    private Observable<Stream> createNewStream(MissionStream adsStream) {
        return mMissionApi.saveStream(adsStream).map(stream -> createStream(stream))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Boolean> createNewStreamProtocol(UUID streamId, String protocol) {
        // The response content is dropped: success maps to true, and failures reach subscribers
        // through onError.
        return mMissionApi.saveStreamProtocol(streamId, protocol).map(withHttpInfo -> true)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<VideoSrtpInfo> createNewStreamVideoSrtp(UUID streamId) {
        return mMissionApi.getVideoSrtpByStreamId(streamId).map(videoSrtp -> createVideoSrtp(videoSrtp))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Boolean> streamJsonData(UUID streamId, String sequenceNumber, String jsonData) {
        // No subscribeOn is applied, so the request runs on whatever thread subscribes, unlike
        // most methods here.
        return mMissionApi.streamJsonData(streamId, sequenceNumber, jsonData)
                .map(withHttpInfo -> true);
    }

    /**
     * Sends the content behind a content Uri as a request body, streaming it from the resolver
     * instead of holding it in memory.
     */
    private static class UriRequestBody extends RequestBody {
        private final MediaType mediaType;
        private final Uri uri;
        private final ContentResolver contentResolver;

        private UriRequestBody(MediaType mediaType, Uri uri, ContentResolver contentResolver) {
            this.mediaType = mediaType;
            this.uri = uri;
            this.contentResolver = contentResolver;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The input stream is opened anew on each write and closed afterwards, so a repeated
            // write, such as on a retried request, reads the content from the start.
            try(okio.Source source = Okio.source(contentResolver.openInputStream(uri))) {
                sink.writeAll(source);
            }
        }

        @Override
        public long contentLength() {
            // -1 tells OkHttp the length is unknown, so the body is sent without a Content-Length
            // header.
            return -1;
        }
    }

    @Override
    public Observable<Boolean> streamImageData(UUID streamId, String mimeType, Uri uri,
            ContentResolver contentResolver, String sequenceNumber, boolean finalSequence) {
        // MediaType.parse returns null for a mimeType it cannot parse, and the body then has no
        // content type.
        final RequestBody requestBody = new UriRequestBody(MediaType.parse(mimeType), uri, contentResolver);
        // As with streamJsonData, there is no subscribeOn, so the upload runs on the subscribing
        // thread.
        return mMissionApi.streamImageData(streamId, requestBody, sequenceNumber, finalSequence)
                .map(withHttpInfo -> true);
    }

    @Override
    public Observable<Boolean> closeStream(UUID streamId) {
        // The empty result of closing the stream is replaced by true.
        return mMissionApi.closeStream(streamId).map(aVoid -> true)
                .subscribeOn(Schedulers.io());
    }
}
