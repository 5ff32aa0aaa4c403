// Stand-in for the Baidu Map SDK's GeoCoder, written for this project: no geocoding server; it looks
// districts up in the class-path area data "/area/areas.json" (province > city > district with adcode and
// centre) and answers on the main looper. Geocode finds a district by city and district name; reverse
// geocode gives the district whose centre is nearest.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unlike the SDK, which asks Baidu's servers, it reads the class-path area list once into a cached
 * {province, city, district} list and answers the listener only when the posted task runs, so
 * destroy before then drops the answer. Geocode needs exact city and district names; reverse
 * geocode posts the district whose centre is nearest by haversine distance, and an unreadable list
 * throws IllegalStateException.
 */
public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        for (JSONObject[] d : districts()) {
            if (d[1].optString("name").equals(option.city) && d[2].optString("name").equals(option.address)) {
                result.location = new LatLng(d[2].optDouble("lat"), d[2].optDouble("lng"));
                result.error = SearchResult.ERRORNO.NO_ERROR;
                break;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        double best = Double.MAX_VALUE;
        for (JSONObject[] d : districts()) {
            double dist = DistanceUtil.getDistance(option.location, new LatLng(d[2].optDouble("lat"), d[2].optDouble("lng")));
            if (dist < best) {
                best = dist;
                result.address = d[0].optString("name") + " " + d[1].optString("name") + " " + d[2].optString("name");
                result.adcode = Integer.parseInt(d[2].optString("code"));
                result.error = SearchResult.ERRORNO.NO_ERROR;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static List<JSONObject[]> districts;

    /** Every district of the area data as {province, city, district}. */
    private static synchronized List<JSONObject[]> districts() {
        if (districts != null) return districts;
        List<JSONObject[]> list = new ArrayList<>();
        try (InputStream in = GeoCoder.class.getResourceAsStream("/area/areas.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONArray provinces = new JSONArray(out.toString("UTF-8"));
            for (int p = 0; p < provinces.length(); p++) {
                JSONArray cities = provinces.getJSONObject(p).getJSONArray("cities");
                for (int c = 0; c < cities.length(); c++) {
                    JSONArray areas = cities.getJSONObject(c).getJSONArray("areas");
                    for (int a = 0; a < areas.length(); a++) {
                        list.add(new JSONObject[]{provinces.getJSONObject(p), cities.getJSONObject(c), areas.getJSONObject(a)});
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("area data /area/areas.json unreadable", e);
        }
        return districts = list;
    }
}
