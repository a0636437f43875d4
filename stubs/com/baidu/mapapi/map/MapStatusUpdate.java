// Stand-in for the Baidu map SDK's camera change (not the real SDK).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    final LatLng target;  // null: keep the center
    final float zoom;     // NaN: keep the zoom

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
