// Stand-in for the Baidu Map SDK's MarkerOptions, written for this project: only the marker position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    @Override
    Overlay create() {
        return new Marker(position);
    }
}
