// Stand-in for the Baidu Map SDK's PolylineOptions, written for this project: the line's points and colour.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int color;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    @Override
    Overlay create() {
        return new Polyline(points, color);
    }
}
