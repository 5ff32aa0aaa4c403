// Stand-in for the Baidu bike navigation SDK's BikeRoutePlanError, written for this project: only the
// parameter type of IBRoutePlanListener.onRoutePlanFail, which the stand-in never calls.
package com.baidu.mapapi.bikenavi.model;

public class BikeRoutePlanError {
}
