// Stand-in for the Baidu Map SDK's BikingRouteLine, written for this project: a route as the list of
// points to draw (the stand-in search gives just start and end).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import java.util.List;

public class BikingRouteLine {
    private final List<LatLng> wayPoints;

    BikingRouteLine(List<LatLng> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }
}
