/*
 * Drives the remote display of DisplayBroadcastManager. Construction binds the inherited player
 * info properties to the manager's remotePlayerInfo. startDisplay renders the named source into
 * the given surface, and stopDisplay ends it.
 */
package com.zaldania.aeryonconnect.viewmodels;

import com.zaldania.aeryonconnect.managers.DisplayBroadcastManager;
import com.zaldania.aeryonconnect.views.surfaceview.SurfaceViewRenderer;

public class RemoteDisplayViewModel extends DisplayBroadcastViewModel {
    //region CONSTRUCTORS
    public RemoteDisplayViewModel() {
        initPlayerInfoProps(DisplayBroadcastManager.getInstance().remotePlayerInfo);
    }
    //endregion

    //region PUBLIC METHODS
    public void startDisplay(String aSourceName, SurfaceViewRenderer aSurface) {
        DisplayBroadcastManager.getInstance().startRemoteDisplay(aSourceName, aSurface);
    }

    public void stopDisplay() {
        DisplayBroadcastManager.getInstance().stopRemoteDisplay();
    }
    //endregion
}
