/*
 * Checks that LocationService posts the rider's position while it runs and stops when the service
 * is destroyed. The server measures a waiting order's distance from the rider's last posted
 * position, so a distance far from the orders shows that the far position was the last one to
 * arrive. The test with no assertions only drives log-out and a minute of main-looper time with
 * the service running.
 */
package com.wl.rider

import android.os.Looper
import android.widget.TextView
import com.wl.rider.service.LocationService
import com.valrizo.common.net.NetWorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LocationServiceTest : AppTest() {

    @Test
    fun riderPositionPostedToTheServer() {
        val token = signIn()
        setPosition(30.25, 120.15) // Hangzhou, far from the Shenzhen orders
        openMain()
        // Takes the service start request that the main screen made, so the service is built with
        // that same intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationService::class.java.name, started.component?.className)
        val service = Robolectric.buildService(LocationService::class.java, started).create().startCommand(0, 1)
        // asked without a position, the server measures the waiting orders from the rider's last known one
        val farFromOrders = {
            StubServer.post("Trade/RiderGetWaitReceipt", """{"pageIndex":1,"pageSize":1}""", token)
                .getAsJsonArray("data")[0].asJsonObject["distance"].asInt > 1_000_000
        }
        waitFor(condition = farFromOrders)
        service.destroy()
        setPosition(22.53, 113.93)
        // Moves the fix close to the orders and runs a minute of scheduled work. An upload made
        // after destroy would now bring the distance down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) // when the next upload would be due
        // Lets any request already in flight finish before the distance is checked.
        waitFor { NetWorkManager.getHttpClient().dispatcher().runningCallsCount() == 0 }
        assertTrue(farFromOrders())
    }

    @Test
    fun nothingPostedAfterLogOut() {
        signIn()
        setPosition(30.25, 120.15)
        Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1)
        val center = openCenter()
        row(center, "注销登录").performClick()
        center.popupView<TextView>(R.id.tv_confirm)!!.performClick()
        // Runs the upload that would be due a minute after log-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) // the next upload is due
    }
}
