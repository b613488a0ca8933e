/*
 * Shows all speakers in a list with a name, a title and a thumbnail that the ImageWorker fetches
 * from a fixed server prefix plus each speaker's photo path. changeDataSet replaces the backing
 * list and notifies the view, which then calls getCount and getView again against the new list.
 * Rows are recycled through a holder kept in each view's tag, so the child lookups run only when a
 * row is first inflated.
 */
package net.dorsara.caeii.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.cache.ImageWorker;
import net.dorsara.caeii.models.Speaker;

public class SpeakersAdapter extends BaseAdapter {

    public static final String TAG = "AttenderSpeakersAdapter";
    private LayoutInflater _inflater;
    private ArrayList<Speaker> speakerArrayList;
    private Context context;
    private ImageWorker _imageWorker;
    private ViewHolder _viewHolder;

    public SpeakersAdapter(Context context, ArrayList<Speaker> speakers, ImageWorker imageWorker) {
        this.context = context;
        this.speakerArrayList = speakers;
        this._imageWorker = imageWorker;
        this._inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list passed in becomes the adapter's data by reference, so later edits to it appear
     * after the next notify.
     */
    public void changeDataSet(ArrayList<Speaker> list) {
        this.speakerArrayList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return speakerArrayList.size();
    }

    @Override
    public Speaker getItem(int i) {
        return speakerArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        Speaker s = speakerArrayList.get(i);
        // The speaker's id keeps ids tied to the speaker rather than the row; null entries give 0.
        return s != null ? s.getId() : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Inicializo el viewHolder
        _viewHolder = new ViewHolder();

        Speaker s = getItem(i);

        if (view == null) {
            view = this._inflater.inflate(R.layout.fragment_speakers_list_item, viewGroup, false);
            _viewHolder.speakerName = (TextView) view.findViewById(R.id.list_speaker_text);
            _viewHolder.speakerTitle = (TextView) view.findViewById(R.id.list_speaker_title);
            _viewHolder.placeholder = (ImageView) view.findViewById(R.id.list_speaker_thumb);
            view.setTag(_viewHolder);
        } else {
            _viewHolder = (ViewHolder) view.getTag();
        }

        // getPhotoURL is treated as a path relative to the fixed server prefix.
        String speakerThumbURL = "http://app.conference.example" + s.getPhotoURL();

        _viewHolder.speakerName.setText(s.getName());
        _viewHolder.speakerTitle.setText(s.getTitle());

        // Runs on every bind with the current row's address, so a recycled ImageView is handed the
        // current speaker's image.
        _imageWorker.loadImage(speakerThumbURL, _viewHolder.placeholder);
        return view;
    }

    private class ViewHolder {
        TextView speakerName;
        TextView speakerTitle;
        ImageView placeholder;
    }

}
