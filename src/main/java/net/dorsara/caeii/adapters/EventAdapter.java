/*
 * Feeds a list of events to a list widget, showing only each event's name in a single text row.
 * changeData swaps the backing list and triggers a redraw. getView keeps a holder in each row's
 * tag, so the holder made when a row is first inflated is found again when that row is recycled.
 */
package net.dorsara.caeii.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.models.Event;

public class EventAdapter extends BaseAdapter {
    private LayoutInflater _inflater;
    private ArrayList<Event> eventArrayList;
    private ViewHolder _viewHolder;

    public EventAdapter(Context context, ArrayList<Event> events) {
        this.eventArrayList = events;
        this._inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference rather than its contents, then notifies observers so the list
     * re-reads the count and rows.
     */
    public void changeData(ArrayList<Event> data) {
        this.eventArrayList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return eventArrayList.size();
    }

    @Override
    public String getItem(int i) {
        // Returns the name, not the event, so getView can pass it straight to setText.
        return eventArrayList.get(i).getName();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids are not tied to a particular event once the list is
        // replaced.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        _viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = this._inflater.inflate(R.layout.dashboard_list_item, parent, false);
            // The inflated layout root is cast directly to TextView, so the item layout must be a
            // bare TextView.
            _viewHolder.eventName = (TextView) convertView;
            convertView.setTag(_viewHolder);
        } else {
            _viewHolder = (ViewHolder) convertView.getTag();
        }
        _viewHolder.eventName.setText(getItem(position));
        return convertView;
    }

    private class ViewHolder {
        TextView eventName;
    }
}
