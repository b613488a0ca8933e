/*
 * Lists a session's speakers, and each row shows a name, a title and a photo loaded through the
 * shared ImageWorker. The photo address is a fixed server prefix plus the speaker's relative photo
 * path, and the worker fills the row's ImageView. Rows are recycled through a holder stored in the
 * view's tag, so the child views are looked up only once per inflated row.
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

public class SessionSpeakersAdapter extends BaseAdapter {

    public static final String TAG = "SessionSpeakersAdapter";
    private LayoutInflater _inflater;
    private ArrayList<Speaker> _speakers;
    private Context _context;
    private ImageWorker _imgWorker;
    private ViewHolder _viewHolder;

    public SessionSpeakersAdapter(Context context, ArrayList<Speaker> objects, ImageWorker imgWorker) {
        this._context = context;
        this._speakers = objects;
        this._imgWorker = imgWorker;
        this._inflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _speakers.size();
    }

    @Override
    public Speaker getItem(int i) {
        return _speakers.get(i);
    }

    @Override
    public long getItemId(int i) {
        Speaker s = _speakers.get(i);
        // Uses the speaker's own id, so ids follow the speaker rather than the position; a null
        // entry gives 0.
        return s != null ? s.getId() : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Inicializo el viewHolder
        _viewHolder = new ViewHolder();

        Speaker s = getItem(i);

        if (view == null) {
            view = this._inflater.inflate(R.layout.fragment_session_speaker_list_item, viewGroup, false);
            _viewHolder.speakerName = (TextView) view.findViewById(R.id.txt_session_speaker_name);
            _viewHolder.speakerTitle = (TextView) view.findViewById(R.id.txt_session_speaker_description);
            _viewHolder.placeholder = (ImageView) view.findViewById(R.id.iv_session_speaker_pic);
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
        _imgWorker.loadImage(speakerThumbURL, _viewHolder.placeholder);
        return view;
    }

    private class ViewHolder {
        TextView speakerName;
        TextView speakerTitle;
        ImageView placeholder;
    }

}
