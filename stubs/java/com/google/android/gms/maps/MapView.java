// Stand-in for Google Maps' MapView: an empty frame that draws no map and holds one GoogleMap.
// The lifecycle calls forwarded by AboutFragment do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void onCreate(Bundle savedInstanceState) { }
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }

    /**
     * Never null here, whereas the library's getMap may return null.
     */
    public GoogleMap getMap() { return map; }
}
