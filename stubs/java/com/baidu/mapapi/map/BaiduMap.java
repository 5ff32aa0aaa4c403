// Stand-in for the Baidu Map SDK's BaiduMap, written for this project: draws nothing, it keeps what the
// app sets (my-location layer and data, map status, overlays, drag listener) so it can be read back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MapStatus mapStatus;
    private final List<Overlay> overlays = new ArrayList<>();
    private OnMarkerDragListener markerDragListener;

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.mapStatus;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        return overlay;
    }

    /** Overlays added so far, in order (not part of the real SDK; for reading what the map shows). */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public OnMarkerDragListener getOnMarkerDragListener() {
        return markerDragListener;
    }
}
