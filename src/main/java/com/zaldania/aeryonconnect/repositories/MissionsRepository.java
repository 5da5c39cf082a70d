/*
 * Keeps an in-memory cache of missions, their sources and the sources' streams, filled from a
 * MissionsDataSource and read through methods that lock on this object. Sources sit both in an id
 * map and in per-mission lists, and streams both in an id map and in per-source lists, so adding
 * or removing an entry updates both indexes together. Refresh and create methods run data-source
 * observables and merge the results into the maps under the lock. Afterwards they post increments
 * of missionVersion, sourceVersion and streamVersion through invokeLater so observers see that the
 * cache changed. The refreshing flag tracks in-flight full refreshes, and the cache is cleared
 * when the data source reports it is inactive.
 */
package com.zaldania.aeryonconnect.repositories;

import android.util.Log;

import com.zaldania.aeryonconnect.datasources.MissionsDataSource;
import com.zaldania.aeryonconnect.datasources.Pair;
import com.zaldania.aeryonconnect.datasources.Tuple;
import com.zaldania.aeryonconnect.managers.CreateMissionResult;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.Source;
import com.zaldania.aeryonconnect.managers.entities.Stream;
import com.zaldania.aeryonconnect.managers.entities.StreamType;
import com.zaldania.aeryonconnect.managers.entities.Tag;
import com.zaldania.aeryonconnect.managers.entities.VideoSrtpInfo;
import com.zaldania.aeryonconnect.managers.utils.StreamUtils;
import com.fc.app.AppDef;
import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCInteger;
import com.fc.properties.observable.ValueChangeListener;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import retrofit2.HttpException;

/**
 * Central repository to deal with mission, source, and streams
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MissionsRepository extends FCClass {
    private static final String LOG_TAG = "SqVw-MissionsRepository";

    // Source of all mission, source and stream data; also watched for activity changes.
    private final MissionsDataSource dataSource;

    // Missions keyed by missionId.toString().
    private Map<String, Mission> missionMap;
    // Per-mission source lists keyed by the owning mission's id string; kept in step with
    // sourceMap.
    private Map<String, List<Source>> sourceListMap;
    // Sources keyed by sourceId string.
    private Map<String, Source> sourceMap;
    // Per-source stream lists keyed by the owning source's id string; kept in step with streamMap.
    private Map<String, List<Stream>> streamListMap;
    // Streams keyed by streamId string.
    private Map<String, Stream> streamMap;

    // Change counters that are only incremented after cache changes; observers react to the value
    // moving, not to a payload.
    public FCInteger missionVersion;
    public FCInteger sourceVersion;
    public FCInteger streamVersion;
    // True while at least one refreshMissionList run is active, driven by refreshingCount.
    public FCBoolean refreshing;

    // Number of active refreshMissionList runs; only read or written inside the synchronized
    // increment and decrement methods.
    private int refreshingCount;

    public MissionsRepository(MissionsDataSource dataSource) {
        this.dataSource = dataSource;

        missionMap = new HashMap<>();
        sourceListMap = new HashMap<>();
        sourceMap = new HashMap<>();
        streamListMap = new HashMap<>();
        streamMap = new HashMap<>();

        // Clearing on a false value drops every cached mission, source and stream once the data
        // source goes inactive.
        dataSource.isActive().addValueChangeListener(new ValueChangeListener<Boolean>() {
            @Override
            public void valueChanged() {
                if( !newValue ) {
                    clearMissions();
                }
            }
        });

        // Counters start at zero, so the first recorded change makes them 1.
        missionVersion.setValue(0);
        sourceVersion.setValue(0);
        streamVersion.setValue(0);
        refreshing.setValue(false);
    }

    // Returns a fresh list, so callers can modify it without touching the cache.
    public List<Mission> getMissions() {
        List<Mission> entries = new ArrayList<>();
        synchronized(this) {
            for( Mission entry : missionMap.values() ) {
                entries.add(entry);
            }
            // The comparator compares rhs to lhs, giving newest creationDate first: creation dates
            // t1 < t2 < t3 come out as t3, t2, t1.
            Collections.sort(entries, (lhs, rhs) -> rhs.creationDate.compareTo(lhs.creationDate));
        }

        return entries;
    }

    // Linear scan by name. Returns null when nothing matches, and if several missions share a name
    // the first one in HashMap order wins.
    public Mission getMissionByName(String missionName) {
        synchronized(this) {
            for( Mission mission : missionMap.values() ) {
                if( Objects.equals(mission.missionName, missionName) ) {
                    return mission;
                }
            }
        }
        return null;
    }

    public Mission getMission(UUID missionId) {
        return getMission(missionId.toString());
    }

    // The string form is the map key, so the UUID overload must produce the same text as the id
    // used when storing.
    public Mission getMission(String missionId) {
        synchronized(this) {
            return missionMap.get(missionId);
        }
    }

    public Source getSourceByName(Mission mission, String sourceName) {
        // A null mission yields null instead of being dereferenced.
        if( mission == null ) { return null; }
        return getSourceByName(mission.missionId, sourceName);
    }

    public Source getSourceByName(UUID missionId, String sourceName) {
        synchronized(this) {
            // Returns null when no source list was ever recorded for this mission.
            List<Source> sourceList = sourceListMap.get(missionId.toString());
            if( sourceList == null ) { return null; }

            for( Source source : sourceList ) {
                if( Objects.equals(source.sourceName, sourceName) ) {
                    return source;
                }
            }
        }

        return null;
    }

    public Source getSourceById(UUID sourceId) {
        return getSource(sourceId.toString());
    }

    public Source getSource(String sourceId) {
        synchronized(this) {
            return sourceMap.get(sourceId);
        }
    }

    /**
     * Returns a list of sources associated with the mission
     *
     * @param mission The mission to get sources for
     * @param sources List to fill in with sources
     */
    public void getSources(Mission mission, List<Source> sources) {
        getSources(mission.missionId.toString(), sources);
    }

    /**
     * Returns a list of sources associated with a missionId
     *
     * @param missionId ID of mission to get sources for
     * @param sources List to fill in with sources
     */
    public void getSources(String missionId, List<Source> sources) {
        // Appends to the caller's list rather than replacing it. Nothing is added for an unknown
        // mission id.
        synchronized(this) {
            List<Source> sourceList = sourceListMap.get(missionId);
            if( sourceList != null ) {
                sources.addAll(sourceList);
            }
        }
    }

    /**
     * Returns a list of sources associated with a mission
     *
     * @param mission The mission to get sources for
     */
    public List<Source> getSourcesList(Mission mission) {
        return getSourcesList(mission.missionId.toString());
    }

    /**
     * Returns a list of sources associated with a mission
     *
     * @param missionId ID of mission to get sources for
     */
    public List<Source> getSourcesList(String missionId) {
        synchronized(this) {
            List<Source> sourceList = sourceListMap.get(missionId);
            // Unlike getSources, a miss inserts an empty list into sourceListMap for this mission,
            // which addSourceImpl later reuses.
            if( sourceList == null ) {
                sourceList = new ArrayList<>();
                sourceListMap.put(missionId, sourceList);
            }

            // Returns a copy, so the caller cannot alter the cached list.
            return new ArrayList<>(sourceList);
        }
    }

    /**
     * Returns a list of all available sources ever fetched from server,
     * independent of related mission
     */
    public List<Source> getSourcesList() {
        List<Source> entries = new ArrayList<>();

        synchronized(this) {
            // Flattens every per-mission list, so sources of all missions come back grouped by
            // mission in HashMap order.
            for( List<Source> mission : sourceListMap.values() ) {
                entries.addAll(mission);
            }
        }

        return entries;
    }

    public Stream getStream(UUID streamId) {
        return getStream(streamId.toString());
    }

    public Stream getStream(String streamId) {
        synchronized(this) {
            return streamMap.get(streamId);
        }
    }

    /**
     * Returns a list of streams associated with the source
     *
     * @param source The source to get streams for
     * @param streams List to fill in with streams
     */
    public void getStreams(Source source, List<Stream> streams) {
        getStreams(source.sourceId.toString(), streams);
    }

    /**
     * Returns a list of streams associated with a sourceId
     *
     * @param sourceId ID of source to get streams for
     * @param streams List to fill in with streams
     */
    public void getStreams(String sourceId, List<Stream> streams) {
        // Appends to the caller's list. An unknown source id adds nothing.
        synchronized(this) {
            List<Stream> streamList = streamListMap.get(sourceId);
            if( streamList != null ) {
                streams.addAll(streamList);
            }
        }
    }

    /**
     * Returns a list of streams associated with the mission
     *
     * @param mission The mission to get streams for
     */
    public List<Stream> getStreamsList(Mission mission) {
        // Collects through the appending getStreams, so the streams of all the mission's sources
        // end up in one list, in source order.
        List<Stream> streams = new ArrayList<>();

        // This also registers an empty source list for the mission if it had none.
        List<Source> sources = getSourcesList(mission);
        for( Source source : sources ) {
            getStreams(source, streams);
        }

        return streams;
    }

    /**
     * Returns a list of streams associated with the source
     *
     * @param source The source to get streams for
     */
    public List<Stream> getStreamsList(Source source) {
        return getStreamsList(source.sourceId.toString());
    }

    /**
     * Returns a list of streams associated with a source
     *
     * @param sourceId ID of source to get streams for
     */
    public List<Stream> getStreamsList(String sourceId) {
        synchronized(this) {
            List<Stream> streamList = streamListMap.get(sourceId);
            // Same side effect as getSourcesList: a miss registers an empty list for this source
            // id.
            if( streamList == null ) {
                streamList = new ArrayList<>();
                streamListMap.put(sourceId, streamList);
            }

            return new ArrayList<>(streamList);
        }
    }

    public List<Stream> getStreamsList(String missionId, String sourceName) {
        List<Stream> streams = new ArrayList<>();

        synchronized(this) {
            // The stream-list map holds no Source, so each list's owner is found through its first
            // stream's sourceId.
            for( List<Stream> mission : streamListMap.values() ) {
                // Empty lists, such as those created by lookups, have no stream to identify their
                // source, so they are skipped.
                if( mission.isEmpty() ) { continue; }
                // The nested getSource call re-enters this object's monitor, which Java allows for
                // the thread already holding it.
                Source source = getSourceById(mission.get(0).sourceId);
                // Both the mission id string and the source name must match. Lists whose source is
                // not cached are skipped.
                if( source != null && Objects.equals(source.missionId.toString(), missionId) && Objects.equals(source.sourceName, sourceName) ) {
                    streams.addAll(mission);
                }
            }
        }

        return streams;
    }

    /**
     * Returns a list of all available streams ever fetched from server,
     * independent of related source
     */
    public List<Stream> getStreamsList() {
        List<Stream> entries = new ArrayList<>();

        synchronized(this) {
            for( List<Stream> mission : streamListMap.values() ) {
                entries.addAll(mission);
            }
        }

        return entries;
    }

    /**
     * Returns a list of streams associated with a mission, for particular source names
     */
    public List<Stream> getStreamsList(Mission mission, String ... sourceNames) {
        // With no sourceNames the result is empty.
        List<Stream> entries = new ArrayList<>();

        List<Source> sources = getSourcesList(mission);
        for( Source source : sources ) {
            for( String sourceName : sourceNames ) {
                // A source matching several of the given names has its streams appended once per
                // matching name.
                if( StreamUtils.isAdsSource(source, sourceName) ) {
                    getStreams(source, entries);
                }
            }
        }

        return entries;
    }

    // Marks refreshing, fetches the mission entry list, fetches each mission's full detail in
    // turn, replaces the cache contents, unmarks refreshing, then emits the cache's sorted mission
    // list.
    public Observable<List<Mission>> refreshMissionList() {
        return Observable.fromCallable(() -> {
            // Runs inside the callable, so the count rises on subscription, not when the
            // observable is built.
            incrementRefreshingCount();
            return true;
        })
        .flatMap(entry -> streamMissionEntries())
        .map(missions -> {
            List<Tuple<Mission, List<Source>, List<Stream>>> missionEntries = new ArrayList<>();
            for( Mission mission : missions ) {
                Tuple<Mission, List<Source>, List<Stream>> tuple = null;
                try {
                    // blockingSingle waits for each detail fetch in turn, on the thread running
                    // this map step.
                    tuple = dataSource.getMission(mission.missionId).blockingSingle();
                } catch( RuntimeException ignored ) {
                }
                // A mission whose detail fetch threw is left out of missionEntries, so
                // refreshMissions treats it as gone and removes it from the cache.
                if( tuple == null ) { continue; }

                missionEntries.add(tuple);
            }

            try {
                // A failure while merging is logged, and the step still emits what was fetched.
                refreshMissions(missionEntries);
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }

            return missionEntries;
        })
        .doFinally(this::decrementRefreshingCount)
        .map(results -> {
            // Emits the whole sorted cache snapshot, not just the missions fetched in this pass.
            List<Mission> entries = new ArrayList<>();
            entries.addAll(getMissions());
            return entries;
        });
    }

    // The flag is set only when the count goes from 0 to 1 and cleared only when it goes from 1 to
    // 0. Two overlapping refreshes go 0 to 1 (set true), 1 to 2, 2 to 1, then 1 to 0 (set false).
    private synchronized void incrementRefreshingCount() {
        if( refreshingCount == 0 ) {
            // The flag change is posted through invokeLater instead of being applied while this
            // lock is held.
            AppDef.getInstance().invokeLater(() -> refreshing.setValue(true));
        }
        refreshingCount++;
        Log.i(LOG_TAG, "incrementRefreshingCount (" + refreshingCount + ")");
    }

    private synchronized void decrementRefreshingCount() {
        if( refreshingCount == 1 ) {
            AppDef.getInstance().invokeLater(() -> refreshing.setValue(false));
        }
        refreshingCount--;
        Log.i(LOG_TAG, "decrementRefreshingCount (" + refreshingCount + ")");
    }

    // Emits true after merging a non-null result, and false when the result is null.
    public Observable<Boolean> refreshMission(UUID missionId) {
        return streamMission(missionId)
                .doOnNext(result -> {
                    if( result != null ) {
                        // Only merges: unlike refreshMissions, nothing is removed from the cache
                        // here.
                        refreshMission(result);
                    }
                })
                .map(result -> result != null);
    }

    private Observable<List<Mission>> streamMissionEntries() {
        return dataSource.getMissionEntries(false);
    }

    private Observable<List<Tuple<Mission, List<Source>, List<Stream>>>> streamMissions() {
        return dataSource.getMissions(false, true, true);
    }

    private Observable<Tuple<Mission, List<Source>, List<Stream>>> streamMission(UUID missionId) {
        return dataSource.getMission(missionId);
    }

    // Same pattern as the other add and refresh helpers: change the maps under the lock, then post
    // a version increment through invokeLater only if something changed.
    private void addMission(Mission mission) {
        boolean changed;
        synchronized (this) {
            changed = addMissionImpl(mission);
        }

        if( changed ) {
            AppDef.getInstance().invokeLater(() -> {
                missionVersion.setValue(missionVersion.getValue() + 1);
            });
        }
    }

    private void addSource(Source source, List<Stream> streams) {
        boolean changed = false;

        synchronized(this) {
            // The non-short-circuit | makes the streams get stored even when the source alone
            // already reports a change.
            changed |= addSourceImpl(source) |
                       addStreamsImpl(streams);
        }

        // A change in either the source or its streams increments both counters.
        if( changed ) {
            AppDef.getInstance().invokeLater(() -> {
                sourceVersion.setValue(sourceVersion.getValue() + 1);
                streamVersion.setValue(streamVersion.getValue() + 1);
            });
        }
    }

    // Increments only streamVersion, since a single stream leaves missions and sources unchanged.
    private void addStream(Stream stream) {
        boolean changed;

        synchronized(this) {
            changed = addStreamImpl(stream);
        }

        if( changed ) {
            AppDef.getInstance().invokeLater(() -> {
                streamVersion.setValue(streamVersion.getValue() + 1);
            });
        }
    }

    private void refreshMission(Tuple<Mission, List<Source>, List<Stream>> tuple) {
        boolean changed;

        synchronized (this) {
            // The | operators make all three stores run whatever the earlier ones return.
            changed = addMissionImpl(tuple.first) |
                      addSourcesImpl(tuple.second) |
                      addStreamsImpl(tuple.third);
        }

        if( changed ) {
            AppDef.getInstance().invokeLater(() -> {
                missionVersion.setValue(missionVersion.getValue() + 1);
                sourceVersion.setValue(sourceVersion.getValue() + 1);
                streamVersion.setValue(streamVersion.getValue() + 1);
            });
        }
    }

    // The caller must hold the lock. Removes the mission, its source list, each source's id entry
    // and stream list, then each stream's id entry. Returns false, touching nothing, if the
    // mission was not cached.
    private boolean removeMissionSourcesStreams(Mission mission) {
        if( missionMap.remove(mission.missionId.toString()) != null ) {
            List<Source> sources = sourceListMap.remove(mission.missionId.toString());
            if( sources != null ) {
                for( Source source : sources ) {
                    sourceMap.remove(source.sourceId.toString());
                    List<Stream> streams = streamListMap.remove(source.sourceId.toString());
                    if( streams != null ) {
                        for( Stream stream : streams ) {
                            streamMap.remove(stream.streamId.toString());
                        }
                    }
                }
            }
            return true;
        }

        return false;
    }

    private void refreshMissions(List<Tuple<Mission, List<Source>, List<Stream>>> tuples) {
        boolean changed = false;

        synchronized(this) {
            // Every cached mission starts as a removal candidate, and each one found among the
            // tuples is crossed off.
            List<Mission> removable = getMissions();

            for( Tuple<Mission, List<Source>, List<Stream>> tuple : tuples ) {
                for( Mission mission : removable ) {
                    if( Objects.equals(mission.missionId, tuple.first.missionId) ) {
                        removable.remove(mission);
                        // Breaking right after the remove keeps the loop from continuing over the
                        // list it just modified.
                        break;
                    }
                }

                // Incoming entries are stored even when already cached, so the map holds the newly
                // fetched objects.
                changed |= addMissionImpl(tuple.first) |
                           addSourcesImpl(tuple.second) |
                           addStreamsImpl(tuple.third);
               }

            // Missions left here were not in this refresh and are dropped along with their sources
            // and streams.
            for( Mission mission : removable ) {
                changed |= removeMissionSourcesStreams(mission);
            }
        }

        if( changed ) {
            AppDef.getInstance().invokeLater(() -> {
                missionVersion.setValue(missionVersion.getValue() + 1);
                sourceVersion.setValue(sourceVersion.getValue() + 1);
                streamVersion.setValue(streamVersion.getValue() + 1);
            });
        }
    }

    // Versions are incremented even if the cache was already empty.
    public void clearMissions() {
        synchronized (this) {
            missionMap.clear();
            sourceMap.clear();
            streamMap.clear();
            sourceListMap.clear();
            streamListMap.clear();
        }

        AppDef.getInstance().invokeLater(() -> {
            missionVersion.setValue(missionVersion.getValue() + 1);
            sourceVersion.setValue(sourceVersion.getValue() + 1);
            streamVersion.setValue(streamVersion.getValue() + 1);
        });
    }

    private boolean addMissionImpl(Mission mission) {
        // put replaces any mission already stored under the same id.
        Mission oldMission = missionMap.put(mission.missionId.toString(), mission);
        // True only when the key was empty or held a mission with a different missionId. Re-adding
        // a known mission returns false and causes no version increment.
        return (oldMission == null || !Objects.equals(oldMission.missionId, mission.missionId));
    }

    private boolean addSourcesImpl(List<Source> sources) {
        boolean changed = false;

        // A null list counts as no change.
        if( sources == null ) { return changed; }
        for( Source source : sources ) {
            changed |= addSourceImpl(source);
        }

        return changed;
    }

    private boolean addSourcesImpl(Source source, List<Stream> streams) {
        return addSourceImpl(source) || addStreamsImpl(streams);
    }

    private boolean addSourceImpl(Source source) {
        boolean changed = false;

        if( source == null ) { return false; }
        // sourceMap always takes the new object, while the per-mission list keeps an earlier
        // equivalent entry, so the two indexes can hold different instances of one source.
        sourceMap.put(source.sourceId.toString(), source);

        List<Source> sourceList = sourceListMap.get(source.missionId.toString());
        if( sourceList == null ) {
            sourceList = new ArrayList<>();
            sourceListMap.put(source.missionId.toString(), sourceList);
        }
        boolean hasSource = false;
        // sameSource decides duplicates; a matching entry already in the list stays and the new
        // one is not appended.
        for( Source s : sourceList ) {
            if( s.sameSource(source) ) {
                hasSource = true;
            }
        }
        if( !hasSource ) {
            sourceList.add(source);
        }
        // A change is reported only for a source new to its mission's list; replacing the
        // sourceMap entry alone does not count.
        changed = !hasSource;

        return changed;
    }

    private boolean addStreamsImpl(List<Stream> streams) {
        boolean changed = false;

        if( streams == null ) { return changed; }
        for( Stream stream : streams ) {
            changed |= addStreamImpl(stream);
        }

        return changed;
    }

    private boolean addStreamImpl(Stream stream) {
        boolean changed = false;

        if( stream == null ) { return changed; }
        // As with sources, streamMap is overwritten while the per-source list keeps its first
        // matching instance.
        streamMap.put(stream.streamId.toString(), stream);

        List<Stream> streamList = streamListMap.get(stream.sourceId.toString());
        if( streamList == null ) {
            streamList = new ArrayList<>();
            streamListMap.put(stream.sourceId.toString(), streamList);
        }
        boolean hasStream = false;
        for( Stream s : streamList ) {
            if( s.sameStream(stream) ) {
                hasStream = true;
                // The first match settles it, so the scan stops there.
                break;
            }
        }
        if( !hasStream ) {
            streamList.add(stream);
        }
        // True only when the stream was appended to its source's list.
        changed = !hasStream;

        return changed;
    }

    public Observable<Mission> createMission(String missionName, List<Tag> tags) {
        return dataSource.createNewMission(missionName, tags)
                .doOnNext(item -> {
                    if( item != null ) {
                        // Caches the created mission and increments missionVersion; the emitted
                        // value is then looked up again by name from the cache.
                        addMission(item);
                    }
                })
                .map(mission -> getMissionByName(mission.missionName));
    }

    public Observable<Pair<Source, List<Stream>>> createSource(UUID missionId, String sourceName, List<Tag> tags, List<Stream> streams) {
        return dataSource.createNewSource(missionId, sourceName, tags, streams)
                .doOnNext(item -> {
                    if( item != null ) {
                        addSource(item.first, item.second);
                    }
                })
                .map(item -> {
                    // The result is re-read from the cache by mission id and name, together with
                    // the streams now filed under that source.
                    Source source = getSourceByName(missionId, sourceName);
                    List<Stream> s = new ArrayList<>();
                    getStreams(source, s);
                    return Pair.create(source, s);
                });
    }

    public Observable<Stream> createStream(UUID sourceId, StreamType streamType, List<Tag> tags) {
        return dataSource.createNewStream(sourceId, streamType, tags)
                .doOnNext(item -> {
                    if( item != null ) {
                        addStream(item);
                    }
                })
                .map(stream -> getStream(stream.streamId));
    }

    // The protocol, SRTP and close calls pass straight to the data source and leave the cache
    // untouched.
    public Observable<Boolean> createStreamProtocol(UUID streamId, String protocol) {
        return dataSource.createNewStreamProtocol(streamId, protocol);
    }

    public Observable<VideoSrtpInfo> createStreamVideoSrtp(UUID streamId) {
        return dataSource.createNewStreamVideoSrtp(streamId);
    }

    public Observable<Boolean> closeStream(UUID streamId) {
        return dataSource.closeStream(streamId);
    }

    // HTTP 409 gives result code -2. Any other HTTP status, and any non-HTTP throwable, gives -1.
    public static CreateMissionResult getCreateMissionErrorResult(String missionName, Throwable throwable) {
        if( throwable instanceof HttpException ) {
            HttpException httpException = (HttpException) throwable;
            // HTTP 409 Conflict maps to its own result code
            if( httpException.response().code() == 409 ) {
                return new CreateMissionResult(missionName, -2);
            }
            return new CreateMissionResult(missionName, -1);
        }
        return new CreateMissionResult(missionName, -1);
    }
}
