// Stand-in for Google Maps' GoogleMap: draws nothing, keeps the markers added and the last camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraPosition cameraPosition;

    GoogleMap() { }

    /**
     * Returns nothing, unlike the library's addMarker, which returns a Marker.
     */
    public void addMarker(MarkerOptions options) { markers.add(options); }

    /**
     * Sets the position at once, while the library moves the camera there in an animation.
     */
    public void animateCamera(CameraUpdate update) { cameraPosition = update.position; }

    /** Markers added so far, in order. */
    public List<MarkerOptions> getMarkers() { return markers; }

    /** Position of the last animateCamera call, or null. */
    public CameraPosition getCameraPosition() { return cameraPosition; }
}
