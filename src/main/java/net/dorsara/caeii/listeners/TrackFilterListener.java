package net.dorsara.caeii.listeners;

import java.util.ArrayList;

/**
 * provides a callback method that is called when a track has been
 * added/removed from the filter list.
 */
public interface TrackFilterListener {
    /**
     * called when the filter is done and is time to use the new
     * filter list
     *
     * @param tracksID the list of tracks id
     */
    void onFilterDone(ArrayList<Integer> tracksID);
}
