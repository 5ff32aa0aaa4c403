package com.wl.rider.ui.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.baidu.mapapi.bikenavi.BikeNavigateHelper

/**
 * Bike navigation screen, opened by OrderStateView once the route to the order address is planned.
 * It shows the navigation helper's guide view and forwards the life cycle to the helper.
 */
class BNaviGuideActivity : AppCompatActivity() {
    private val helper = BikeNavigateHelper.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(helper.onCreate(this))
        helper.startBikeNavi(this)
    }

    override fun onResume() {
        super.onResume()
        helper.resume()
    }

    override fun onPause() {
        super.onPause()
        helper.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        helper.quit()
    }
}
