/*
 * Holds the FaceDataSource that FaceViewModel calls through dataSource.
 */
package com.wl.rider.ui.face

class FaceRepository(val dataSource: FaceDataSource) {

}
