// Stand-in for the Baidu Map SDK's RoutePlanSearch, written for this project: no route server; a cycling
// search answers on the main looper with one route that is the straight line from start to end.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.model.LatLng;
import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        final BikingRouteResult result = new BikingRouteResult(Collections.singletonList(
                new BikingRouteLine(Arrays.<LatLng>asList(option.from.getLocation(), option.to.getLocation()))));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetBikingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
