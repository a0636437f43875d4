// Stand-in for the Baidu map SDK's map controller (not the real SDK): it keeps the center, zoom,
// markers and info window that its MapView draws.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView view;
    LatLng center = new LatLng(0, 0);
    float zoom = 12;
    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    InfoWindow infoWindow;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            center = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    /**
     * Returns nothing here, unlike the real SDK, which returns the added Overlay.
     */
    public void addOverlay(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        view.invalidate();
    }

    /** Removes the markers and the info window. */
    public void clear() {
        markers.clear();
        infoWindow = null;
        view.invalidate();
    }
}
