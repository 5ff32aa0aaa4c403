// Stand-in for the Baidu Map SDK's MapStatusUpdate, written for this project: carries a new MapStatus.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
