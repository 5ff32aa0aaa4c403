// Stand-in for the Baidu bike navigation SDK's BikeNaviLaunchParam, written for this project: start and
// end of the ride to navigate.
package com.baidu.mapapi.bikenavi.params;

public class BikeNaviLaunchParam {
    private BikeRouteNodeInfo startNodeInfo;
    private BikeRouteNodeInfo endNodeInfo;

    public BikeNaviLaunchParam startNodeInfo(BikeRouteNodeInfo info) {
        startNodeInfo = info;
        return this;
    }

    public BikeNaviLaunchParam endNodeInfo(BikeRouteNodeInfo info) {
        endNodeInfo = info;
        return this;
    }

    public BikeRouteNodeInfo getStartNodeInfo() {
        return startNodeInfo;
    }

    public BikeRouteNodeInfo getEndNodeInfo() {
        return endNodeInfo;
    }
}
