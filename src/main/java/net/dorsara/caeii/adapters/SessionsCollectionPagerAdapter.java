/*
 * Gives a pager one page per day of sessions. The days are the keys of a LinkedHashMap, so page
 * order follows insertion order. Each page is a new SessionsListFragment whose arguments carry
 * that day's sessions, all tracks and the owner string. getItemPosition returns POSITION_NONE, so
 * every page is rebuilt when the data set is notified as changed.
 */
package net.dorsara.caeii.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.dorsara.caeii.fragments.SessionsListFragment;
import net.dorsara.caeii.models.Session;
import net.dorsara.caeii.models.Track;
import net.dorsara.caeii.utils.DateUtils;

public class SessionsCollectionPagerAdapter extends FragmentStatePagerAdapter {

    private String[] _keys;
    private LinkedHashMap<String, List<Session>> _sessions;
    private ArrayList<Track> _tracks;
    private String _owner;

    public SessionsCollectionPagerAdapter(FragmentManager fm, LinkedHashMap<String, List<Session>> sessions,
                                          ArrayList<Track> tracks, String owner) {
        super(fm);
        this._sessions = sessions;
        this._tracks = tracks;
        // Snapshot of the day keys in the map's insertion order.
        this._keys = this._sessions.keySet().toArray(new String[this._sessions.keySet().size()]);
        this._owner = owner;
    }

    @Override
    public Fragment getItem(int i) {
        ListFragment fragment = new SessionsListFragment();
        Bundle args = new Bundle();
        // Turns the position into its day key by converting the key set to an array on each call;
        // with keys day A then day B, position 1 gives day B's list.
        List<Session> list = this._sessions.get(
                this._sessions.keySet().toArray(new String[this._sessions.keySet().size()])[i]);
        // The raw cast needs the stored value to really be an ArrayList of parcelable sessions at
        // runtime, or it throws.
        args.putParcelableArrayList("List", (ArrayList) list);
        args.putParcelableArrayList("Tracks", this._tracks);
        args.putString("Owner", this._owner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // to update a list
    }

    @Override
    public int getCount() {
        return _sessions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the same key order as getItem, and DateUtils turns the day key string into a
        // day name.
        return _sessions != null && _sessions.keySet().size() > 0 ?
                DateUtils.getDayNameFromDateString(this._sessions.keySet().toArray(
                        new String[this._sessions.keySet().size()])[position]) : "";
    }
}
