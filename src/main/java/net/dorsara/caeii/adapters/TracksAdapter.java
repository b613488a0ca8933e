/*
 * Lists tracks as filter rows, each with a name, a colour swatch and a checkbox. Every checkbox
 * carries its track id as its tag and shares the click listener passed in, so a click can be
 * traced back to its track. The checked state is rebuilt on every bind from _appliedFilters.
 * Colours are colour resource names resolved through getIdentifier in this package.
 */
package net.dorsara.caeii.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.models.Track;

public class TracksAdapter extends BaseAdapter implements View.OnClickListener {

    public static final String TAG = "AttenderTracksAdapter";
    private LayoutInflater _inflater;
    private ArrayList<Track> _tracks;
    private Context _context;
    private ViewHolder _viewHolder;
    private View.OnClickListener _checkChangeListener;
    /**
     * Track ids in this list are shown unchecked; all other tracks are shown checked.
     */
    private ArrayList<Integer> _appliedFilters;

    public TracksAdapter(Context context, ArrayList<Track> objects, View.OnClickListener listener, ArrayList<Integer> appliedFilters) {
        _tracks = objects;
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _context = context;
        _checkChangeListener = listener;
        _appliedFilters = appliedFilters;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        _viewHolder = new ViewHolder();

        Track item = getItem(position);

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.fragment_filter_tracks_list_item, parent, false);
            _viewHolder.trackName = (TextView) convertView.findViewById(R.id.fragment_filer_tracks_list_item_name);
            _viewHolder.trackCheckBox = (CheckBox) convertView.findViewById(R.id.fragment_filter_tracks_list_item_checkbox);
            _viewHolder.trackColor = (LinearLayout) convertView.findViewById(R.id.fragment_filer_tracks_list_item_color);
            convertView.setTag(_viewHolder);
        } else {
            _viewHolder = (ViewHolder) convertView.getTag();
        }

        _viewHolder.trackName.setText(item.get_name());
        // The tag carries the track id so the shared listener can tell from the clicked view which
        // track it belongs to.
        _viewHolder.trackCheckBox.setTag(item.get_id());
        _viewHolder.trackCheckBox.setOnClickListener(_checkChangeListener);
        // With filters [2], track 2 is unchecked and track 5 checked; both branches set the state
        // because a recycled checkbox keeps its last value.
        if (_appliedFilters.contains(item.get_id())) {
            _viewHolder.trackCheckBox.setChecked(false);
        } else {
            _viewHolder.trackCheckBox.setChecked(true);
        }
        // The track's colour must name a color resource in this package; getIdentifier returns 0
        // when no resource has that name.
        int colorId = _context.getResources().getIdentifier(item.get_colour(), "color", _context.getPackageName());
        _viewHolder.trackColor.setBackgroundColor(_context.getResources().getColor(colorId));

        return convertView;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return _tracks.size();
    }

    @Override
    public Track getItem(int i) {
        return _tracks.get(i);
    }

    private class ViewHolder {
        TextView trackName;
        LinearLayout trackColor;
        CheckBox trackCheckBox;
    }

}
