// Stand-in for the Baidu Location SDK's BDAbstractLocationListener, written for this project: receives
// the positions the stand-in LocationClient reports.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
