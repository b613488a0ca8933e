/*
 * Builds one pager page per map. Each page is a new MapFragment that receives its map as a
 * parcelable argument under "MapModel". changeDataSet swaps the list and notifies the pager.
 */
package net.dorsara.caeii.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.dorsara.caeii.fragments.MapFragment;
import net.dorsara.caeii.models.Map;

public class MapsCollectionPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Map> mapsList;

    public MapsCollectionPagerAdapter(FragmentManager fm, ArrayList<Map> maps) {
        super(fm);
        this.mapsList = maps;
    }

    public void changeDataSet(ArrayList<Map> maps) {
        this.mapsList = maps;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new MapFragment();
        Bundle args = new Bundle();
        // The map travels in the fragment's arguments bundle, which the state pager can save and
        // restore along with the fragment.
        args.putParcelable("MapModel", mapsList.get(i));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mapsList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Gives an empty title for an empty list, otherwise the name of the map at that position.
        return mapsList.isEmpty() ? "" : mapsList.get(position).getName();
    }
}
