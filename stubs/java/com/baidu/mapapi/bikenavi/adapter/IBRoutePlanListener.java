// Stand-in for the Baidu bike navigation SDK's IBRoutePlanListener, written for this project: the
// answers to BikeNavigateHelper.routePlanWithRouteNode (the stand-in never fails).
package com.baidu.mapapi.bikenavi.adapter;

import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;

public interface IBRoutePlanListener {
    void onRoutePlanStart();

    void onRoutePlanSuccess();

    void onRoutePlanFail(BikeRoutePlanError error);
}
