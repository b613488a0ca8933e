/*
 * Lists sponsors as rows with a logo image and a text line. Each logo loads through the
 * ImageWorker from a fixed server prefix plus the sponsor's logo path. The text shows the
 * sponsor's name only when the logo path is null or empty, so each sponsor appears as either its
 * logo or its name. changeDataSet swaps the list and notifies the view, and rows are recycled
 * through a holder stored in each view's tag.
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
import net.dorsara.caeii.models.Sponsor;

public class SponsorsAdapter extends BaseAdapter {

    public static final String TAG = "AttenderSponsorsAdapter";
    private Context context;
    private LayoutInflater _inflater;
    private ViewHolder _viewHolder;
    private ImageWorker _imageWorker;
    private ArrayList<Sponsor> sponsors;

    public SponsorsAdapter(Context context, ArrayList<Sponsor> sponsors,
                           ImageWorker imageWorker) {
        this.context = context;
        this._inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sponsors = sponsors;
        this._imageWorker = imageWorker;
    }

    /**
     * The list passed in becomes the adapter's data by reference; notifying makes the view re-read
     * count and rows.
     */
    public void changeDataSet(ArrayList<Sponsor> sponsors) {
        this.sponsors = sponsors;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sponsors.size();
    }

    @Override
    public Sponsor getItem(int i) {
        return sponsors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from Sponsor.hashCode rather than the position.
        return sponsors.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Inicializo el viewHolder
        _viewHolder = new ViewHolder();

        Sponsor s = getItem(i);

        if (view == null) {
            view = this._inflater.inflate(R.layout.fragment_sponsors_list_item, viewGroup, false);
            _viewHolder.placeholder = (ImageView) view.findViewById(R.id.img_sponsor_logo);
            _viewHolder.sponsorText = (TextView) view.findViewById(R.id.txt_sponsor);
            view.setTag(_viewHolder);
        } else {
            _viewHolder = (ViewHolder) view.getTag();
        }

        String sponsorThumbURL = "http://app.conference.example" + s.getCompanyLogo();

        // Runs on every bind before the text check, for rows with a logo and rows without one.
        _imageWorker.loadImage(sponsorThumbURL, _viewHolder.placeholder);
        // Show the sponsor name when there is no logo
        if (s.getCompanyLogo() == null || s.getCompanyLogo().equals("")) {
            _viewHolder.sponsorText.setText(s.getName());
        } else {
            // Clearing the text matters for recycled rows, which may still show a previous
            // sponsor's name.
            _viewHolder.sponsorText.setText("");
        }
        return view;
    }

    private class ViewHolder {
        TextView sponsorText;
        ImageView placeholder;
    }

}
