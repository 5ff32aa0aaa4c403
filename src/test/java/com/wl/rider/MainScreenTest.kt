package com.wl.rider

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.bikenavi.BikeNavigateHelper
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Polyline
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valrizo.common.cache.ACache
import com.valrizo.common.util.SPUtils
import com.wl.rider.ui.login.LoginActivity
import com.wl.rider.ui.main.BNaviGuideActivity
import com.wl.rider.ui.main.MainActivity
import com.wl.rider.ui.order.OrderSettlementActivity
import com.wl.rider.ui.verified.VerifiedActivity
import com.wl.rider.widget.OrderStateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Server side of a rider's orders, as a test sets them up or reads them back. */
fun waitingOrders(token: String): JsonArray = StubServer.post("Trade/RiderGetWaitReceipt",
    """{"latitude":22.53,"longitude":113.93,"pageIndex":1,"pageSize":15}""", token).getAsJsonArray("data")

fun grabOrder(token: String): JsonObject {
    val order = waitingOrders(token)[0].asJsonObject
    StubServer.post("Trade/RiderHandReceiptTrade", """{"id":"${order["id"].asString}"}""", token)
    return order
}

/** Makes the rider verified, so the main screen shows no verification popup. */
fun verify(token: String) = StubServer.post("RiderAccount/RiderIdCardCheck", """{"realName":"李四",
    "idCardNumber":"44030519900101123X","idCardImg1":"/upload/a.jpg","idCardImg2":"/upload/b.jpg"}""", token)

fun orderCall(path: String, token: String, id: String) = StubServer.post("Trade/$path", """{"id":"$id"}""", token)

fun nowOrder(token: String): JsonObject? =
    StubServer.post("Trade/RiderGetNowTrade", "", token)["data"].takeIf { it.isJsonObject }?.asJsonObject

/** The main screen as the app opens it for the signed-in rider: LoginActivity finds the token and starts it. */
fun AppTest.openMain(latitude: Double = 22.53, longitude: Double = 113.93): ActivityController<MainActivity> {
    setPosition(latitude, longitude)
    Robolectric.buildActivity(LoginActivity::class.java).setup()
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(MainActivity::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/** Waits until the app starts an activity (by class or action) and answers its intent. */
fun AppTest.waitStarted(name: String): Intent {
    var intent: Intent? = null
    waitFor { intent = shadowOf(app).nextStartedActivity; intent?.component?.className == name || intent?.action == name }
    return intent!!
}

val MainActivity.card: OrderStateView get() = findViewById(R.id.stateView)

/** Routes drawn: one per current-order answer in state 10 (at resume and at the first fix), each resetting the card. */
val MainActivity.routes get() = findViewById<MapView>(R.id.bmapView).map.overlays.filterIsInstance<Polyline>()

class MainScreenTest : AppTest() {
    @Test
    fun newRiderSeesPositionGrabButtonAndVerificationPopupWithRulesCached() {
        signIn()
        val main = openMain(22.54, 113.95).get()
        val map = main.findViewById<MapView>(R.id.bmapView).map
        waitFor { main.popupView<TextView>(R.id.tv_content) != null && ACache.get(main).getAsString("SettlementRule") != null }
        assertEquals(22.54, map.locationData.latitude, 1e-9)
        assertEquals(113.95, map.locationData.longitude, 1e-9)
        assertEquals("你还没有实名认证", main.popupView<TextView>(R.id.tv_content)!!.text)
        waitFor { ACache.get(main).getAsString("ResRule") != null }
        assertEquals(6, JsonParser.parseString(ACache.get(main).getAsString("ResRule")).asJsonArray.size())
        assertEquals(10, JsonParser.parseString(ACache.get(main).getAsString("SettlementRule")).asJsonObject["FirstWeight"].asInt)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_grab).visibility)
        assertEquals(View.GONE, main.card.visibility)
        main.popupView<View>(R.id.tv_confirm)!!.performClick()
        assertEquals(VerifiedActivity::class.java.name, nextStarted())
    }

    @Test
    fun orderInState10ShowsPickUpCardWithRouteAndDistanceThenState20OpensSettlement() {
        val token = signIn()
        verify(token)
        val order = grabOrder(token)
        val lat = order["addrLatitude"].asDouble + 0.01
        val lng = order["addrLongitude"].asDouble
        val controller = openMain(lat, lng)
        val main = controller.get()
        waitFor { main.routes.size == 2 && SPUtils.getInstance().getString("cardNum").isNotEmpty() }
        assertNull(main.popupView<View>(R.id.tv_content))
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_grab).visibility)
        assertEquals(order["addrContactName"].asString, main.card.findViewById<TextView>(R.id.tv_name).text)
        assertEquals("距离1.11公里", main.card.findViewById<TextView>(R.id.tv_distance).text.toString())
        val route = main.routes.last().points    // the first answer may come before the first fix
        assertEquals(listOf(lat, lng, order["addrLatitude"].asDouble, order["addrLongitude"].asDouble),
            listOf(route[0].latitude, route[0].longitude, route[1].latitude, route[1].longitude))

        orderCall("RiderArriveTrade", token, order["id"].asString)
        controller.pause().resume()
        assertEquals(order["id"].asString, waitStarted(OrderSettlementActivity::class.java.name).getStringExtra("orderId"))
        orderCall("RiderCancelTrade", token, order["id"].asString)
    }

    @Test
    fun storedPushIdIsSentToTheServer() {
        signIn()
        SPUtils.getInstance().put("pushId", "push-0001")
        openMain()
        waitFor { ShadowLog.getLogs().any { "推送id更新成功" in it.msg } }
    }

    @Test
    fun pickUpCardCallsTheCustomerCancelsAndSlidesToArrival() {
        val token = signIn()
        verify(token)
        var order = grabOrder(token)
        val controller = openMain()
        val main = controller.get()
        waitFor { main.routes.size == 2 }

        main.card.findViewById<View>(R.id.iv_call).performClick()
        assertEquals("您确定拨打${order["addrPhoneNumber"].asString}?", main.popupView<TextView>(R.id.tv_content)!!.text)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        main.popupView<View>(R.id.tv_confirm)!!.performClick()
        val dial = waitStarted(Intent.ACTION_DIAL)
        assertEquals(Uri.parse("tel:" + order["addrPhoneNumber"].asString), dial.data)

        main.card.findViewById<View>(R.id.btn_cancel).performClick()
        waitFor { main.findViewById<View>(R.id.tv_grab).visibility == View.VISIBLE }
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, main.card.visibility)
        assertNull(nowOrder(token))
        assertTrue(waitingOrders(token).any { it.asJsonObject["id"] == order["id"] })

        order = grabOrder(token)
        controller.pause().resume()
        waitFor { main.routes.size == 3 }
        main.card.findViewById<View>(R.id.btn_confirm).performClick()
        val slider = main.card.findViewById<View>(R.id.slv_unlock)
        waitFor { slider.isShown && slider.width > 0 }
        drag(slider, slider.width.toFloat())
        assertEquals(order["id"].asString, waitStarted(OrderSettlementActivity::class.java.name).getStringExtra("orderId"))
        assertEquals(20, nowOrder(token)!!["tradeStateInt"].asInt)
        orderCall("RiderCancelTrade", token, order["id"].asString)
    }

    @Test
    fun slideUnlocksOnlyAtTheEndAndARefusedArrivalBringsTheButtonsBack() {
        val token = signIn()
        verify(token)
        val order = grabOrder(token)
        val main = openMain().get()
        waitFor { main.routes.size == 2 }
        main.card.findViewById<View>(R.id.btn_confirm).performClick()
        val slider = main.card.findViewById<View>(R.id.slv_unlock)
        waitFor { slider.isShown && slider.width > 0 }
        orderCall("RiderCancelTrade", token, order["id"].asString)    // the order is gone meanwhile
        drag(slider, slider.width * 0.8f)
        repeat(20) { waitFor { true }; Thread.sleep(20) }
        assertNull(ShadowToast.getLatestToast())
        drag(slider, slider.width.toFloat())
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, main.card.findViewById<View>(R.id.ll_layout).visibility)
        assertEquals(View.GONE, main.card.findViewById<View>(R.id.fl_slide).visibility)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Drags the knob from the slider's left end to x and lets go. */
    private fun drag(view: View, x: Float) {
        val t = SystemClock.uptimeMillis()
        val y = view.height / 2f
        listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to x, MotionEvent.ACTION_UP to x).forEach { (action, at) ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, y, 0))
        }
        waitFor { true }
    }

    @Test
    fun bikeNavigationPlansTheRouteToTheOrderAddress() {
        val token = signIn()
        val order = grabOrder(token)
        val main = openMain(22.52, 113.92).get()
        waitFor { main.card.visibility == View.VISIBLE }
        main.card.findViewById<View>(R.id.iv_image).performClick()
        val intent = waitStarted(BNaviGuideActivity::class.java.name)
        val plan = BikeNavigateHelper.getInstance().routePlan
        assertEquals(listOf(22.52, 113.92, order["addrLatitude"].asDouble, order["addrLongitude"].asDouble),
            listOf(plan.startNodeInfo.location.latitude, plan.startNodeInfo.location.longitude,
                plan.endNodeInfo.location.latitude, plan.endNodeInfo.location.longitude))
        Robolectric.buildActivity(BNaviGuideActivity::class.java, intent).setup()
        assertTrue(BikeNavigateHelper.getInstance().isNavigating)
        orderCall("RiderCancelTrade", token, order["id"].asString)
    }
}
