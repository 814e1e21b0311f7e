// Stand-in for Google Maps' GoogleMap: draws nothing, but keeps the markers added to it so they
// can be read back with getMarkers(). Camera moves have nothing to move and are ignored.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    GoogleMap() {
    }

    /**
     * Returns no Marker here, unlike Google Maps.
     */
    public void addMarker(MarkerOptions markerOptions) {
        markers.add(markerOptions);
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(CameraUpdate update) {
    }
}
