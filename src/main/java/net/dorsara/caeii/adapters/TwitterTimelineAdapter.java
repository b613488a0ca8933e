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
import net.dorsara.caeii.models.Tweet;

/**
 * Hashtag timeline rows, with avatar, name and message. Starts empty.
 */
public class TwitterTimelineAdapter extends BaseAdapter {

    public static final String TAG = "TwitterTimelineAdapter";
    private LayoutInflater _inflater;
    private ArrayList<Tweet> _tweets;
    private Context _context;
    private ImageWorker _imageWorker;
    private ViewHolder _viewHolder;

    public TwitterTimelineAdapter(Context context, ImageWorker imageWorker) {
        this._context = context;
        this._tweets = new ArrayList<Tweet>();
        this._imageWorker = imageWorker;
        this._inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the rows with the newest tweets. The caller's list is kept by reference.
     */
    public void changeDataSet(ArrayList<Tweet> tweets) {
        this._tweets = tweets;
        notifyDataSetChanged();
    }

    /**
     * Appends an older page of tweets after the current rows.
     */
    public void addMoreTweets(ArrayList<Tweet> tweets) {
        this._tweets.addAll(tweets);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _tweets.size();
    }

    @Override
    public Tweet getItem(int i) {
        return _tweets.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Tweets carry no id, so the row position is used.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        _viewHolder = new ViewHolder();

        Tweet t = getItem(i);

        if (view == null) {
            view = this._inflater.inflate(R.layout.fragment_twitter_timeline_list_item, viewGroup, false);
            _viewHolder.avatar = (ImageView) view.findViewById(R.id.img_tweet_avatar);
            _viewHolder.name = (TextView) view.findViewById(R.id.txt_tweet_name);
            _viewHolder.message = (TextView) view.findViewById(R.id.txt_tweet_message);
            view.setTag(_viewHolder);
        } else {
            _viewHolder = (ViewHolder) view.getTag();
        }

        _viewHolder.name.setText(t.getAvatarName());
        _viewHolder.message.setText(t.getMessage());

        // The avatar URL is already complete, so no host is prepended.
        _imageWorker.loadImage(t.getAvatarImgURL(), _viewHolder.avatar);
        return view;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView message;
    }

}
