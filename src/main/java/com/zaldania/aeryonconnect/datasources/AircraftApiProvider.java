/*
 * Builds a MediaApi client for a given Aircraft entry.
 */
package com.zaldania.aeryonconnect.datasources;

import com.zaldania.aeryonconnect.managers.entities.Aircraft;
import com.zaldania.aircraft.api.MediaApi;

public interface AircraftApiProvider {

    MediaApi createMediaApi(Aircraft entry);
}
