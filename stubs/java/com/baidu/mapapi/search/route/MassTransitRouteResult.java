// Stand-in for the Baidu Map SDK's MassTransitRouteResult, written for this project: only a parameter type of
// OnGetRoutePlanResultListener; the stand-in RoutePlanSearch never produces one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
