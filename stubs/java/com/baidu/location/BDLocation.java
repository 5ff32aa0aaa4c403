// Stand-in for the Baidu Location SDK's BDLocation, written for this project: a position taken from
// Android's LocationManager (not converted to Baidu coordinates).
package com.baidu.location;

public class BDLocation {
    /** Location types as the SDK reports them: a GPS fix, a network fix. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String coorType;
    private final int locType;

    BDLocation(double latitude, double longitude, float radius, float direction, String coorType, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.coorType = coorType;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getCoorType() {
        return coorType;
    }

    public int getLocType() {
        return locType;
    }
}
