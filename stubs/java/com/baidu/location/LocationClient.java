// Stand-in for the Baidu Location SDK's LocationClient, written for this project: no Baidu positioning;
// start() reports the position Android's LocationManager last knows (GPS if openGps, then network, fused,
// passive) to the listeners on the main looper, and again every scanSpan ms (if >= 1000) until stop().
// When no position is known (or permission is missing) nothing is reported.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            report();
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void report() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {option.openGps ? LocationManager.GPS_PROVIDER : null, LocationManager.NETWORK_PROVIDER,
                "fused", LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            Location l;
            try {
                l = provider == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                l = null;
            }
            if (l == null) continue;
            BDLocation location = new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy(), l.getBearing(),
                    option.coorType, LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(location);
            return;
        }
    }
}
