/*
 * Holds a local and a remote list of participants and rebuilds a combined list whenever either one
 * is replaced. The combined participants list contains all local entries, followed by each remote
 * entry that no local entry matches; remote entries that are matched go to mergedParticipants
 * instead. Setters and getters synchronize on the instance, and the getters copy into a list
 * supplied by the caller. Matching goes through two protected methods that subclasses can
 * override; as written, isMyApplicationSource returns false.
 */
package com.zaldania.aeryonconnect.views;

import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Participant;
import com.zaldania.aeryonconnect.managers.entities.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ParticipantsMerge {

    private List<Participant> remoteParticipants;
    private List<Participant> localParticipants;

    /**
     * The same list objects live for the whole instance; each merge clears and refills them, so a
     * reference taken earlier sees the new content.
     */
    public List<Participant> participants;
    /**
     * Remote participants that were dropped because a local participant matched them.
     */
    public List<Participant> mergedParticipants;

    public ParticipantsMerge() {
        remoteParticipants = new ArrayList<>();
        localParticipants = new ArrayList<>();
        participants = new ArrayList<>();
        mergedParticipants = new ArrayList<>();
    }

    public void setRemoteParticipants(List<Participant> remoteParticipants) {
        synchronized (this) {
            // The entries are copied, so later changes to the caller's list do not affect the
            // merge. The argument must not be null, since ArrayList.addAll throws on null.
            this.remoteParticipants.clear();
            this.remoteParticipants.addAll(remoteParticipants);

            mergeParticipantsLocked();
        }
    }

    /**
     * Returns a copy of the remote participants
     */
    public void getRemoteParticipants(List<Participant> participantsCopy) {
        synchronized (this) {
            // Appends to the given list and keeps its existing contents; pass an empty list to get
            // only a copy.
            participantsCopy.addAll(this.remoteParticipants);
        }
    }

    public void setLocalParticipants(List<Participant> localParticipants) {
        synchronized (this) {
            this.localParticipants.clear();
            this.localParticipants.addAll(localParticipants);

            mergeParticipantsLocked();
        }
    }

    /**
     * Returns a copy of the local participants
     */
    public void getLocalParticipants(List<Participant> participantsCopy) {
        synchronized (this) {
            participantsCopy.addAll(this.localParticipants);
        }
    }

    /**
     * Must be called while holding this instance's lock, which both setters do.
     */
    private void mergeParticipantsLocked() {

        mergedParticipants.clear();
        participants.clear();

        // Start the merge with all the local participants
        if (localParticipants != null) {
            participants.addAll(localParticipants);
        }

        // Then on all the remote participants.
        if (remoteParticipants != null) {
            for (Participant remote : remoteParticipants) {

                // A remote participant without a source is left out of both lists.
                if (remote.source == null) {
                    continue;
                }

                boolean skip = false;
                for (Participant local : localParticipants) {

                    // for remote aircraft and other devices, compare aircraft source to source
                    // otherwise check whether the remote source is this application
                    if (local.aircraftSource != null && (remote.isRemoteAircraft() || remote.isRemoteOtherDevice())) {
                        if (isSameAircraftParticipant(local.aircraftSource, remote.source)) {
                            skip = true;
                            break;
                        }
                    } else if (local.local && isMyApplicationSource(remote.source)) {
                        skip = true;
                        break;
                    }
                }

                // Only the first match matters, because the inner loop breaks on it.
                if (!skip) {
                    // we get this participant from the remote because is not in the local list
                    participants.add(remote);
                } else {
                    mergedParticipants.add(remote);
                }
            }
        }
    }

    protected boolean isSameAircraftParticipant(AircraftSource localAircraftSource, Source remote) {
        // Objects.equals also treats two null names as equal.
        return Objects.equals(localAircraftSource.sourceName, remote.sourceName);
    }

    protected boolean isMyApplicationSource(Source remote) {
        return false;
    }

    /**
     * Counts from the combined list, so a remote duplicate of a local device is counted once; RTMP
     * devices are included in the count.
     */
    protected int getOtherDeviceParticipantCount() {
        synchronized (this) {
            int count = 0;
            for (Participant participant : participants) {
                if (participant.isOtherDevice() || participant.isRTMPDevice()) {
                    count++;
                }
            }
            return count;
        }
    }
}
