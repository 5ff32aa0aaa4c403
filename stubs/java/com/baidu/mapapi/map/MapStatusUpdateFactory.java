// Stand-in for the Baidu Map SDK's MapStatusUpdateFactory, written for this project: wraps a MapStatus.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
