/*
 * Holds the participants known locally and the one chosen as video source, with every method
 * synchronized on the store so callers on different threads see one consistent list. Participants
 * are added and removed by equals, looked up by aircraft source or source name, and the local
 * phone is the entry that is flagged local and has no aircraft source. The video source is kept
 * apart from the list and is reset only by clear or a new selection.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Participant;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LocalParticipantStore {
    private final List<Participant> localPList = new ArrayList<>();
    private Participant videoSource;

    //start thread safe wrappers on localPList
    public synchronized List<Participant> get() {
        // A copy is returned so callers can iterate without holding the lock and without altering
        // the store.
        return new ArrayList<>(localPList);
    }

    /**
     * A participant already present by equals is rejected and false is returned.
     */
    public synchronized boolean add(Participant p) {
        if (!localPList.contains(p)) {
            localPList.add(p);
            return true;
        }
        return false;
    }

    public synchronized boolean remove(Participant p) {
        return localPList.remove(p);
    }

    /**
     * Objects.equals lets a null source match a participant with no aircraft source; at most one
     * entry is removed, the last match in list order.
     */
    public synchronized boolean remove(AircraftSource ts) {
        boolean ret = false;
        for (int i = localPList.size() - 1; i >= 0; --i) {
            Participant p = localPList.get(i);
            if (Objects.equals(p.aircraftSource, ts)) {
                localPList.remove(p);
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Removes at most one local phone entry, the last one found.
     */
    public synchronized boolean removeLocalPhone() {
        boolean ret = false;
        for (int i = localPList.size() - 1; i >= 0; --i) {
            Participant p = localPList.get(i);
            if (p.aircraftSource == null && p.local) {
                localPList.remove(p);
                ret = true;
                break;
            }
        }
        return ret;
    }

    public synchronized Participant getLocalPhone() {
        Participant ret = null;
        for (int i = localPList.size() - 1; i >= 0; --i) {
            Participant p = localPList.get(i);
            if (p.aircraftSource == null && p.local) {
                ret = p;
                break;
            }
        }
        return ret;
    }

    /**
     * Resets the video source too, so a stale selection does not outlive the list.
     */
    public synchronized void clear() {
        videoSource = null;
        localPList.clear();
    }

    /**
     * The participant is not required to be in the list.
     */
    public synchronized void setVideoSource(Participant videoSource) {
        this.videoSource = videoSource;
    }

    /**
     * Matches aircraft sources by reference, unlike remove(AircraftSource); returns true only when
     * the selection actually changed, and false when nothing matches or the match is already the
     * video source.
     */
    public synchronized boolean setVideoSource(AircraftSource aircraftSource) {
        boolean ret = false;
        for (Participant p : localPList) {
            if (p.aircraftSource == aircraftSource) {
                if (p != videoSource) {
                    setVideoSource(p);
                    ret = true;
                }
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the first participant whose source name equals the argument, or null.
     */
    public synchronized Participant getParticipantNamed(String sourceName){
        Participant ret = null;
        for(Participant p : localPList){
            if(p.getSourceName().equals(sourceName)){
                ret = p;
                break;
            }
        }
        return ret;
    }

    public synchronized boolean hasParticipantNamed(String sourceName){
        return getParticipantNamed(sourceName) != null;
    }
    // end thread safe wrappers

    public synchronized Participant getVideoSource() {
        return videoSource;
    }
}
