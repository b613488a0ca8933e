/*
 * Renders sessions as rows showing the name, the start and end hours, and a colour strip for the
 * session's first track. Track colours come from the _tracks map keyed by track id; each track's
 * colour field is a colour resource name resolved at runtime through getIdentifier. Rows are
 * recycled with a holder kept in each view's tag.
 */
package net.dorsara.caeii.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.dorsara.caeii.R;
import net.dorsara.caeii.models.Session;
import net.dorsara.caeii.models.Track;
import net.dorsara.caeii.utils.DateUtils;

public class SessionAdapter extends BaseAdapter implements View.OnClickListener {

    public static final String TAG = "AttenderSessionsAdapter";
    private LayoutInflater _inflater;
    private List<Session> _sessions;
    /**
     * Maps a track id, as stored in a session's track list, to its Track.
     */
    private HashMap<Integer, Track> _tracks;
    private ViewHolder _viewHolder;
    private Context _context;

    public SessionAdapter(Context context, List<Session> objects, HashMap<Integer, Track> tracks) {
        _sessions = objects;
        _tracks = tracks;
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        _viewHolder = new ViewHolder();

        Session item = getItem(position);

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.fragment_schedule_list_item, parent, false);
            _viewHolder.eventName = (TextView) convertView.findViewById(R.id.fragment_schedule_list_item_event_name);
            _viewHolder.eventHour = (TextView) convertView.findViewById(R.id.fragment_schedule_list_item_event_hour);
            _viewHolder.eventTrack = (LinearLayout) convertView.findViewById(R.id.fragment_schedule_list_item_event_track);
            convertView.setTag(_viewHolder);
        } else {
            _viewHolder = (ViewHolder) convertView.getTag();
        }

        _viewHolder.eventName.setText(item.get_name());
        // Joins the start and end hour strings from DateUtils with a spaced dash between them.
        String eventHour = String.format("%s - %s",
                DateUtils.getHourFromDate(item.get_start()), DateUtils.getHourFromDate(item.get_end()));
        _viewHolder.eventHour.setText(eventHour);
        // Only the first track of a session picks the colour, so a session with several tracks
        // still shows one strip.
        if (item.get_tracks() != null && !item.get_tracks().isEmpty()) {
            // The first track id must be a key in _tracks, and its colour name is looked up among
            // this package's "color" resources.
            int colorId = _context.getResources().getIdentifier(_tracks.get(item.get_tracks().get(0)).get_colour(),
                    "color", _context.getPackageName());
            _viewHolder.eventTrack.setBackgroundColor(_context.getResources().getColor(colorId));
        } else {
            // Sessions without tracks get a transparent strip, which also clears a colour left on
            // a recycled row.
            _viewHolder.eventTrack.setBackgroundColor(_context.getResources().getColor(android.R.color.transparent));
        }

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
        // A null session list counts as empty here, but getItem still needs a non-null list.
        return _sessions != null ? _sessions.size() : 0;
    }

    @Override
    public Session getItem(int i) {
        return _sessions.get(i);
    }

    private class ViewHolder {
        TextView eventName;
        TextView eventHour;
        LinearLayout eventTrack;
    }

}
