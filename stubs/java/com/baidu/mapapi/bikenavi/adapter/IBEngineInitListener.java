// Stand-in for the Baidu bike navigation SDK's IBEngineInitListener, written for this project: the
// answer to BikeNavigateHelper.initNaviEngine (the stand-in always succeeds).
package com.baidu.mapapi.bikenavi.adapter;

public interface IBEngineInitListener {
    void engineInitSuccess();

    void engineInitFail();
}
