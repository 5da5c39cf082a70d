/*
 * Comparator for generated Mission models that sorts newest first by comparing created dates in
 * reverse; getMissions sorts with it before converting.
 */
package com.zaldania.aeryonconnect.managers;

import io.swagger.client.model.Mission;

import java.util.Comparator;

class NewestFirstMissionComparator implements Comparator<Mission> {
    final MissionManagerNext manager;

    NewestFirstMissionComparator(final MissionManagerNext manager) {
        this.manager = manager;
    }

    @Override
    public int compare(final Mission t, final Mission t1) {
        return t1.getCreatedDate().compareTo(t.getCreatedDate());
    }
}
