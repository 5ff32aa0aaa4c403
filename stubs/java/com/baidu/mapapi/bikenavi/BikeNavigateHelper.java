// Stand-in for the Baidu bike navigation SDK's BikeNavigateHelper, written for this project: no
// navigation engine or renderer. Engine init and route planning always succeed (answered on the main
// looper), the planned route is kept as start -> end, and the guide view is a text saying it is a
// stand-in with the start and end coordinates.
package com.baidu.mapapi.bikenavi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;

public class BikeNavigateHelper {
    private static final BikeNavigateHelper INSTANCE = new BikeNavigateHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BikeNaviLaunchParam routePlan;
    private boolean navigating;

    public static BikeNavigateHelper getInstance() {
        return INSTANCE;
    }

    public void initNaviEngine(Activity activity, final IBEngineInitListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.engineInitSuccess();
            }
        });
    }

    public void unInitNaviEngine() {
    }

    public void routePlanWithRouteNode(BikeNaviLaunchParam param, final IBRoutePlanListener listener) {
        routePlan = param;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRoutePlanStart();
                listener.onRoutePlanSuccess();
            }
        });
    }

    /** The last planned route (not part of the real SDK; for reading the destination). */
    public BikeNaviLaunchParam getRoutePlan() {
        return routePlan;
    }

    /** Whether startBikeNavi ran and quit has not (not part of the real SDK). */
    public boolean isNavigating() {
        return navigating;
    }

    public View onCreate(Activity activity) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText("Bike navigation stand-in (no navigation engine)\n" + (routePlan == null ? "no route planned"
                : "from " + routePlan.getStartNodeInfo().getLocation() + "\nto " + routePlan.getEndNodeInfo().getLocation()));
        return view;
    }

    public void startBikeNavi(Activity activity) {
        navigating = true;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void quit() {
        navigating = false;
    }
}
