/*
 * Keeps one LiveData of Participants per Mission, built from the mission's sources that
 * StreamUtils accepts as mission participants. getParticipants creates a mission's entry with an
 * empty set and fills it through setParticipants; updateParticipants rebuilds it later. Each
 * rebuild clears the set, then fetches each participating source's full user from UsersRepository,
 * observes the result on the Android main thread and adds or replaces a Participant. A failed
 * fetch still adds the source, without user or avatar. shouldSourceParticipate is checked again
 * inside each callback, because stream state can change while a fetch is pending.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.Participant;
import com.zaldania.aeryonconnect.managers.entities.Participants;
import com.zaldania.aeryonconnect.managers.entities.Source;
import com.zaldania.aeryonconnect.managers.entities.User;
import com.zaldania.aeryonconnect.managers.entities.UserAvatar;
import com.zaldania.aeryonconnect.managers.utils.StreamUtils;
import com.zaldania.aeryonconnect.repositories.MissionsRepository;
import com.zaldania.aeryonconnect.repositories.UsersRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ParticipantViewModel extends ViewModel {

    //region MEMBER VARIABLES

    private HashMap<Mission, MutableLiveData<Participants>> participants = null;

    /**
     * Both repositories are taken from the SourceStreamManager singleton once, at construction.
     */
    private final UsersRepository usersRepository;
    private final MissionsRepository missionsRepository;
    //endregion

    //region CONSTRUCTOR
    public ParticipantViewModel() {
        participants = new HashMap<>();
        usersRepository = SourceStreamManager.getInstance().getUsersRepository();
        missionsRepository = SourceStreamManager.getInstance().getMissionsRepository();
    }
    //endregion

    //region PRIVATE METHODS
    @UiThread
    private void updateParticipant(Mission mission, Participant inParticipant) {
        // Missions with no entry are ignored. The stored Participants object is changed in place
        // and then posted again so that observers are notified of the change.
        MutableLiveData<Participants> tmpParticipants = participants.get(mission);
        if(tmpParticipants != null) {
            Participants tmpParticipantSet = tmpParticipants.getValue();
            tmpParticipantSet.addOrReplaceParticipant(inParticipant);
            tmpParticipants.postValue(tmpParticipantSet);
        }
    }

    @UiThread
    public void clearParticipants(Mission mission) {
        // Missions with no entry are ignored. The set is emptied in place, and observers hear of
        // it only when the posted value is delivered on the main thread.
        MutableLiveData<Participants> tmpParticipants = participants.get(mission);
        if(tmpParticipants != null) {
            Participants tmpParticipantSet = tmpParticipants.getValue();
            tmpParticipantSet.clearParticipants();
            tmpParticipants.postValue(tmpParticipantSet);
        }
    }

    @UiThread
    private void setParticipants(Mission mission) {
        SourceStreamManager streamManager = SourceStreamManager.getInstance();
        List<Source> tmpSources = new ArrayList<>();
        // getSources fills the list that is passed in rather than returning one.
        missionsRepository.getSources(mission, tmpSources);

        if(tmpSources.isEmpty()) {
            clearParticipants(mission);
            return;
        }

        // Clear out our set and add what we got
        clearParticipants(mission);

        // Sources that are not mission participants are skipped before any user fetch starts.
        for(final Source source : tmpSources) {
            if(!StreamUtils.isMissionParticipant(source)) {
                continue;
            }

            // Each fetch yields a pair whose first item is the User and second the UserAvatar.
            // Observing on the main thread satisfies the @UiThread requirement of
            // updateParticipant.
            usersRepository.getFullUser(source.createdUserId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(user -> {
                        // Recheck that this source should be showing
                        if (shouldSourceParticipate(source)) {
                            updateParticipant(mission, createParticipant(source, user.first, user.second));
                        }
                    }, throwable -> {
                        // Even when the user lookup fails, a source that still qualifies is shown,
                        // with null user and avatar.
                        if (shouldSourceParticipate(source)) {
                            updateParticipant(mission, createParticipant(source, null, null));
                        }
                    });
        }
    }

    @UiThread
    public void updateParticipants(Mission mission) {
        // Works like setParticipants, but with a null mission no sources are read, so the method
        // only clears. It also posts the set once more after the last fetch finishes.
        // tmpParticipantSet is read before the clear. It is the same object that clearParticipants
        // and updateParticipant change, as long as no other value has been set on that LiveData.
        SourceStreamManager streamManager = SourceStreamManager.getInstance();
        MutableLiveData<Participants> tmpParticipants = participants.get(mission);
        Participants tmpParticipantSet = tmpParticipants != null ? tmpParticipants.getValue() : null;
        List<Source> tmpSources = new ArrayList<>();
        if(mission != null) {
            missionsRepository.getSources(mission, tmpSources);
        }

        // AtomicInteger gives the lambdas a counter they can change while the local variable stays
        // effectively final.
        AtomicInteger numParticipants = new AtomicInteger(0);
        AtomicInteger numVisited = new AtomicInteger(0);

        if(tmpSources.isEmpty()) {
            clearParticipants(mission);
            return;
        }

        // Clear out our set and add what we got
        clearParticipants(mission);

        // First , Establish who is participating
        for(Source source : tmpSources) {
            // Counting first means the final post can tell which callback is the last. For
            // example, 3 sources of which 2 participate give numParticipants 2, so the second
            // callback to finish, success or failure, posts the set.
            if(StreamUtils.isMissionParticipant(source)) {
                numParticipants.incrementAndGet();
            }
        }

        for(final Source source : tmpSources) {
            if(!StreamUtils.isMissionParticipant(source)) {
                continue;
            }

            usersRepository.getFullUser(source.createdUserId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(user -> {
                        // Recheck that this source should be showing
                        if (shouldSourceParticipate(source)) {
                            updateParticipant(mission, createParticipant(source, user.first, user.second));
                        }

                        // Success and error paths both count as visited, so the final post still
                        // happens when some lookups fail.
                        if(numVisited.incrementAndGet() == numParticipants.get() && tmpParticipants != null) {
                            tmpParticipants.postValue(tmpParticipantSet);
                        }
                    }, throwable -> {
                        if (shouldSourceParticipate(source)) {
                            updateParticipant(mission, createParticipant(source, null, null));
                        }

                        if(numVisited.incrementAndGet() == numParticipants.get() && tmpParticipants != null) {
                            tmpParticipants.postValue(tmpParticipantSet);
                        }
                    });
        }
    }

    private boolean shouldSourceParticipate(Source aSource) {
        SourceStreamManager streamManager = SourceStreamManager.getInstance();

        // Two cases return true. A source that is neither an app source nor named like a local
        // source qualifies when shouldSourceParticipateInMission is false. An app source qualifies
        // when it is true. For example, an app source for which that call is false falls through
        // to false.
        if(!streamManager.isAppSource(aSource) && !streamManager.hasLocalSourceNamed(aSource.sourceName)) {
            // Has no local source, should be displayed
            if(!streamManager.shouldSourceParticipateInMission(aSource.sourceName)) {
                return true;
            }
        } else if(streamManager.isAppSource(aSource) && streamManager.shouldSourceParticipateInMission(aSource.sourceName)) {
            // Is a local source that should participate
            return true;
        }

        return false;
    }

    private Participant createParticipant(Source source, User user, UserAvatar userAvatar) {
        // user and userAvatar are null on the fetch-error path.
        Participant tmpParticipant = new Participant(false, user,userAvatar);
        tmpParticipant.setSource(source);
        return tmpParticipant;
    }
    //endregion

    //region PUBLIC METHODS

    @UiThread
    public LiveData<Participants> getParticipants(Mission mission) {
        // The initial value is an empty Participants for the mission. Observers therefore get a
        // set at once, and later getValue calls on this entry return that instance for
        // clearParticipants and updateParticipant to change. setParticipants then fills it
        // asynchronously.
        MutableLiveData<Participants> tmpParticipants = participants.get(mission);
        if(tmpParticipants == null) {
            tmpParticipants = new MutableLiveData<>(new Participants(mission));
            participants.put(mission, tmpParticipants);

            setParticipants(mission);
        }

        return tmpParticipants;
    }
    //endregion
}
