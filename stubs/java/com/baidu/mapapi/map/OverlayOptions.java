// Stand-in for the Baidu Map SDK's OverlayOptions, written for this project: describes an overlay that
// BaiduMap.addOverlay turns into a kept Overlay object.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
