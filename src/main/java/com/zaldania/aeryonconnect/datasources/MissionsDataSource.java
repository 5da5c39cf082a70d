/*
 * Reads and creates missions, their sources and their streams. Each call returns an RxJava
 * Observable, and isActive exposes an FCBoolean state flag. Creation works top down:
 * createNewMission, then sources and streams under it by id, then stream setup.
 */
package com.zaldania.aeryonconnect.datasources;

import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.Source;
import com.zaldania.aeryonconnect.managers.entities.Stream;
import com.zaldania.aeryonconnect.managers.entities.StreamType;
import com.zaldania.aeryonconnect.managers.entities.Tag;
import com.zaldania.aeryonconnect.managers.entities.VideoSrtpInfo;
import com.fc.object.FCBoolean;

import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

public interface MissionsDataSource {
    FCBoolean isActive();

    Observable<List<Mission>> getMissionEntries(boolean includeInactive);
    /**
     * Each Tuple holds a Mission together with its Source list and Stream list, in the same form
     * that getMission returns for a single id.
     */
    Observable<List<Tuple<Mission,List<Source>,List<Stream>>>> getMissions(
            boolean activeOnly,
            boolean includeSources,
            boolean includeStreams);
    Observable<Tuple<Mission,List<Source>,List<Stream>>> getMission(UUID id);

    /**
     * Creates a source under the given mission together with its streams. The Pair returns the new
     * Source and its Stream list.
     */
    Observable<Pair<Source,List<Stream>>> createNewSource(
            UUID missionId,
            String handle,
            List<Tag> tags,
            List<Stream> streams);

    Observable<Mission> createNewMission(String handle, List<Tag> tags);
    Observable<Stream> createNewStream(UUID sourceId, StreamType streamType, List<Tag> tags);
    /**
     * Acts on a stream by id, so it follows createNewStream or createNewSource for that stream.
     */
    Observable<VideoSrtpInfo> createNewStreamVideoSrtp(UUID streamId);
    Observable<Boolean> createNewStreamProtocol(UUID streamId, String password);
    Observable<Boolean> closeStream(UUID streamId);
}
