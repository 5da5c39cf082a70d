/*
 * Unit tests for how MissionsRepository refreshes its mission list. A dynamic proxy takes the
 * place of MissionsDataSource and answers from the in-memory server map: getMissionEntries gives
 * the current missions, or completes empty when listEnds is set, and getMission gives the stored
 * tuple for an id. Changing the map or its lists between refreshes therefore changes what the
 * repository sees. refresh blocks on the first list emitted, then idles the main looper so the
 * counters and the refreshing flag have settled. Each test compares the repository's cache and
 * counters before and after a refresh.
 */
package com.zaldania.aeryonconnect.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fc.object.FCBoolean;
import com.zaldania.aeryonconnect.datasources.MissionsDataSource;
import com.zaldania.aeryonconnect.datasources.Tuple;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.Source;
import com.zaldania.aeryonconnect.managers.entities.Stream;
import com.zaldania.aeryonconnect.managers.entities.StreamType;
import com.zaldania.android.appdef.AndroidAppDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.bp.OffsetDateTime;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;

/**
 * How MissionsRepository.refreshMissionList merges what the server lists now into its cache: a
 * vanished mission goes with its sources and streams, a new one comes with its own, and the
 * version counters move only when something was added or removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MissionsRefreshRulesTest {

    /** What the server lists, by mission id: the mission, its sources and its streams. */
    private final Map<UUID, Tuple<Mission, List<Source>, List<Stream>>> server = new LinkedHashMap<>();
    private MissionsRepository repository;
    /** When set, the server's list call ends without a list. */
    private boolean listEnds;

    @Before
    public void createRepository() {
        new AndroidAppDef(RuntimeEnvironment.getApplication());
        FCBoolean active = new FCBoolean(true);
        // Any other data-source method throws UnsupportedOperationException naming itself, so a
        // refresh that starts to call something new fails loudly.
        repository = new MissionsRepository((MissionsDataSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MissionsDataSource.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isActive": return active;
                        // listEnds is read at each call, not when the proxy is built, so a test
                        // can set it after setup.
                        case "getMissionEntries": return listEnds ? Observable.empty() : Observable.just(missionsOf(server.values()));
                        // The tuple is looked up fresh for each call, so streams added to its
                        // lists after an earlier refresh are seen.
                        case "getMission": return Observable.just(server.get((UUID) args[0]));
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                }));
    }

    @Test
    public void vanishedMissionGoesAndNewOneComesWithItsSourcesAndStreams() {
        Tuple<Mission, List<Source>, List<Stream>> gone = list("Gone", 1);
        Tuple<Mission, List<Source>, List<Stream>> kept = list("Kept", 2);
        refresh();
        // The version is read after the first refresh, so only the second refresh's changes count:
        // one removal and one addition together must raise missionVersion by exactly 1.
        int version = repository.missionVersion.getValue();

        server.remove(gone.first.missionId);
        Tuple<Mission, List<Source>, List<Stream>> added = list("Added", 3);
        List<Mission> missions = refresh();

        // The map lists Kept before Added, yet the expected order is the reverse, so the order
        // comes from the repository rather than from the data source.
        assertEquals(Arrays.asList("Added", "Kept"), namesOf(missions));
        // The vanished mission's source and stream must be gone from the cache as well, not just
        // the mission.
        assertNull(repository.getMission(gone.first.missionId));
        assertNull(repository.getSourceById(gone.second.get(0).sourceId));
        assertNull(repository.getStream(gone.third.get(0).streamId));
        assertNotNull(repository.getSourceByName(added.first, "app"));
        assertEquals(added.third.get(0).streamId, repository.getStreamsList(added.first).get(0).streamId);
        assertEquals(kept.third.get(0).streamId, repository.getStreamsList(kept.first).get(0).streamId);
        assertEquals(version + 1, (int) repository.missionVersion.getValue());
        assertFalse(repository.refreshing.getValue());
    }

    @Test
    public void unchangedListLeavesTheVersionsAndANewStreamBumpsThem() {
        Tuple<Mission, List<Source>, List<Stream>> mission = list("Rescue", 1);
        refresh();
        int version = repository.streamVersion.getValue();

        // A second refresh with nothing changed must leave streamVersion where it was.
        refresh();
        assertEquals(version, (int) repository.streamVersion.getValue());

        Source source = mission.second.get(0);
        // The tuple's lists are the same objects that getMission serves, so this addition reaches
        // the next refresh without touching the map.
        mission.third.add(new Stream(StreamType.JSON_STREAMING, null, null, UUID.randomUUID(), source.sourceId));
        refresh();
        assertEquals(version + 1, (int) repository.streamVersion.getValue());
        assertEquals(2, repository.getStreamsList(source).size());
    }

    @Test
    public void refreshThatEndsWithoutAListStillClearsRefreshing() {
        listEnds = true;
        // The list call completes without emitting, so blockingFirst would throw
        // NoSuchElementException; blockingSubscribe only waits for completion.
        repository.refreshMissionList().blockingSubscribe();
        ShadowLooper.idleMainLooper();
        assertFalse(repository.refreshing.getValue());
    }

    /** Lists a mission created on the given day, with an "app" source and its video stream. */
    private Tuple<Mission, List<Source>, List<Stream>> list(String name, int day) {
        // The day is appended as a single character, so only 1 to 9 give a valid date; day 3, for
        // example, gives the third of the month.
        Mission mission = new Mission(name, null, UUID.randomUUID(), OffsetDateTime.parse("2020-12-0" + day + "T10:00:00Z"));
        Source source = new Source("app", null, null, UUID.randomUUID(), mission.missionId);
        Stream stream = new Stream(StreamType.VIDEO_STREAMING, null, null, UUID.randomUUID(), source.sourceId);
        // The lists are mutable ArrayLists, so a test can add streams to them later.
        Tuple<Mission, List<Source>, List<Stream>> tuple = new Tuple<>(mission,
                new ArrayList<>(Arrays.asList(source)), new ArrayList<>(Arrays.asList(stream)));
        server.put(mission.missionId, tuple);
        return tuple;
    }

    /** As the mission list's swipe does; the counters move on the main looper. */
    private List<Mission> refresh() {
        List<Mission> missions = repository.refreshMissionList().blockingFirst();
        ShadowLooper.idleMainLooper();
        return missions;
    }

    /**
     * Keeps the map's insertion order, because the server map is a LinkedHashMap.
     */
    private static List<Mission> missionsOf(Iterable<Tuple<Mission, List<Source>, List<Stream>>> tuples) {
        List<Mission> missions = new ArrayList<>();
        for (Tuple<Mission, List<Source>, List<Stream>> tuple : tuples) {
            missions.add(tuple.first);
        }
        return missions;
    }

    private static List<String> namesOf(List<Mission> missions) {
        List<String> names = new ArrayList<>();
        for (Mission mission : missions) {
            names.add(mission.missionName);
        }
        return names;
    }
}
