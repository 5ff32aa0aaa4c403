package com.wl.rider.ui.main

import android.graphics.Color
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.search.route.BikingRouteLine

/**
 * Draws one cycling route on the map: the route's points as a polyline, then a marker at its start
 * and one at its end.
 */
class BikingRouteOverlay(private val baiduMap: BaiduMap) {
    private var route: BikingRouteLine? = null

    fun setData(route: BikingRouteLine) {
        this.route = route
    }

    fun addToMap() {
        val points = route?.wayPoints ?: return
        if (points.size < 2) return
        baiduMap.addOverlay(PolylineOptions().points(points).color(Color.parseColor("#4497F5")))
        baiduMap.addOverlay(MarkerOptions().position(points.first()))
        baiduMap.addOverlay(MarkerOptions().position(points.last()))
    }
}
