/*
 * Shows a list of module name strings as navigation rows, each inflated from a layout with a text
 * view and an icon. getView looks up the child views once per inflated row and stores them in the
 * row's tag, so recycled rows skip the findViewById calls. Only the text is set on each bind; the
 * icon view is held but left as the layout defines it.
 */
package net.dorsara.caeii.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.dorsara.caeii.R;

public class ModulesNavigationAdapter extends ArrayAdapter<String> {

    public static final String TAG = "AttenderSessionsAdapter";
    private List<String> _modules;
    private Context _context;
    private LayoutInflater _inflater;
    private ViewHolder _viewHolder;

    /**
     * The same list goes to ArrayAdapter and into _modules; getItem reads _modules directly
     * instead of using the ArrayAdapter's own item lookup.
     */
    public ModulesNavigationAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        _context = context;
        _modules = objects;
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        _viewHolder = new ViewHolder();

        // Fetched before the view is resolved; it is applied once the holder for either a new or a
        // recycled row is in hand.
        String item = getItem(position);

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.modules_navigation_list_item, parent, false);
            _viewHolder.moduleName = (TextView) convertView.findViewById(R.id.navigation_item_text);
            _viewHolder.moduleIcon = (ImageView) convertView.findViewById(R.id.navigation_item_icon);
            convertView.setTag(_viewHolder);
        } else {
            _viewHolder = (ViewHolder) convertView.getTag();
        }

        _viewHolder.moduleName.setText(item);

        return convertView;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public String getItem(int i) {
        return _modules.get(i);
    }

    private class ViewHolder {
        TextView moduleName;
        ImageView moduleIcon;
    }

}
