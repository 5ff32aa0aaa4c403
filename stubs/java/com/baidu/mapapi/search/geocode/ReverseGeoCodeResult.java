// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult, written for this project: the district found
// ("province city district" as address, its 6-digit code as adcode).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    String address;
    int adcode;

    public String getAddress() {
        return address;
    }

    public int getAdcode() {
        return adcode;
    }
}
