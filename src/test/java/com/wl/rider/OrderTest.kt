/*
 * Drives the rider's order flow against the server: MainScreenTest covers the main screen's card,
 * route, popup and slider, and OrderTest covers the grab list, settlement and the order history.
 * The top-level helpers set up or read server state directly. openMainAsRider reaches the main
 * screen through LoginActivity with a chosen position, so the location fix is known. Most tests
 * that grab an order cancel it at the end, which returns it to the waiting list that all tests
 * draw from.
 */
package com.wl.rider

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.baidu.mapapi.bikenavi.BikeNavigateHelper
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Polyline
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.valrizo.common.cache.ACache
import com.valrizo.common.util.SPUtils
import com.wl.rider.bean.GrabBean
import com.wl.rider.bean.MultiItem
import com.wl.rider.bean.OrderInfo
import com.wl.rider.ui.center.UserCenterActivity
import com.wl.rider.ui.login.LoginActivity
import com.wl.rider.ui.main.BNaviGuideActivity
import com.wl.rider.ui.main.MainActivity
import com.wl.rider.ui.order.MyOrderActivity
import com.wl.rider.ui.order.OrderDetailActivity
import com.wl.rider.ui.order.OrderSettlementActivity
import com.wl.rider.ui.order.OrderStateFragment
import com.wl.rider.ui.order.grab.GrabActivity
import com.wl.rider.ui.verified.VerifiedActivity
import com.wl.rider.widget.OrderStateView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Server side of a rider's orders, as a test sets them up or reads them back. */
private fun serverWaiting(token: String): JsonArray = StubServer.post("Trade/RiderGetWaitReceipt",
    """{"latitude":22.53,"longitude":113.93,"pageIndex":1,"pageSize":15}""", token).getAsJsonArray("data")

/**
 * Grabs the waiting order nearest to the fixed point in serverWaiting, without checking the
 * server's answer, and returns that order as it was listed.
 */
private fun serverGrab(token: String): JsonObject {
    val order = serverWaiting(token)[0].asJsonObject
    StubServer.post("Trade/RiderHandReceiptTrade", """{"id":"${order["id"].asString}"}""", token)
    return order
}

/** Makes the rider verified, so the main screen shows no verification popup. */
private fun serverVerify(token: String) = StubServer.post("RiderAccount/RiderIdCardCheck", """{"realName":"李四",
    "idCardNumber":"44030519900101123X","idCardImg1":"/upload/a.jpg","idCardImg2":"/upload/b.jpg"}""", token)

private fun tradeCall(path: String, token: String, id: String) = StubServer.post("Trade/$path", """{"id":"$id"}""", token)

/**
 * Returns null when the server's data is not a JSON object, which is the case when the rider has
 * no current order.
 */
private fun serverNowOrder(token: String): JsonObject? =
    StubServer.post("Trade/RiderGetNowTrade", "", token)["data"].takeIf { it.isJsonObject }?.asJsonObject

/** The main screen as the app opens it for the signed-in rider: LoginActivity finds the token and starts it. */
private fun AppTest.openMainAsRider(latitude: Double = 22.53, longitude: Double = 113.93): ActivityController<MainActivity> {
    // The position is set before the screens start, so the first fix the main screen receives is
    // this one.
    setPosition(latitude, longitude)
    Robolectric.buildActivity(LoginActivity::class.java).setup()
    val intent = shadowOf(app).nextStartedActivity
    // Confirms that a stored token makes LoginActivity start MainActivity, then builds
    // MainActivity from that same intent.
    assertEquals(MainActivity::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * The card that shows the current order.
 */
private val MainActivity.orderCard: OrderStateView get() = findViewById(R.id.stateView)

/** Routes drawn: one per current-order answer in state 10 (at resume and at the first fix), each resetting the card. */
private val MainActivity.drawnRoutes get() = findViewById<MapView>(R.id.bmapView).map.overlays.filterIsInstance<Polyline>()

class MainScreenTest : AppTest() {
    @Test
    fun newRiderSeesPositionGrabButtonAndVerificationPopupWithRulesCached() {
        signIn()
        val main = openMainAsRider(22.54, 113.95).get()
        val map = main.findViewById<MapView>(R.id.bmapView).map
        // Waits both for the verification popup and for the cached rules, since these come from
        // separate requests.
        waitFor { main.popupView<TextView>(R.id.tv_content) != null && ACache.get(main).getAsString("SettlementRule") != null }
        assertEquals(22.54, map.locationData.latitude, 1e-9)
        assertEquals(113.95, map.locationData.longitude, 1e-9)
        assertEquals("你还没有实名认证", main.popupView<TextView>(R.id.tv_content)!!.text)
        waitFor { ACache.get(main).getAsString("ResRule") != null }
        // The cached recovery rules are the server's six entries, and the settlement rule has a
        // first weight of 10.
        assertEquals(6, JsonParser.parseString(ACache.get(main).getAsString("ResRule")).asJsonArray.size())
        assertEquals(10, JsonParser.parseString(ACache.get(main).getAsString("SettlementRule")).asJsonObject["FirstWeight"].asInt)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_grab).visibility)
        assertEquals(View.GONE, main.orderCard.visibility)
        // Confirming the popup starts VerifiedActivity.
        main.popupView<View>(R.id.tv_confirm)!!.performClick()
        assertEquals(VerifiedActivity::class.java.name, nextStarted())
    }

    @Test
    fun orderInState10ShowsPickUpCardWithRouteAndDistanceThenState20OpensSettlement() {
        val token = signIn()
        serverVerify(token)
        val order = serverGrab(token)
        // 0.01 degrees of latitude north of the order is about 1.11 km (one degree is about 111
        // km), which is the distance the card must show.
        val lat = order["addrLatitude"].asDouble + 0.01
        val lng = order["addrLongitude"].asDouble
        val controller = openMainAsRider(lat, lng)
        val main = controller.get()
        // Two routes means both current-order answers have arrived.
        waitFor { main.drawnRoutes.size == 2 && SPUtils.getInstance().getString("cardNum").isNotEmpty() }
        // The rider was verified through the server, so no popup appears.
        assertNull(main.popupView<View>(R.id.tv_content))
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_grab).visibility)
        assertEquals(order["addrContactName"].asString, main.orderCard.findViewById<TextView>(R.id.tv_name).text)
        assertEquals("距离1.11公里", main.orderCard.findViewById<TextView>(R.id.tv_distance).text.toString())
        val route = main.drawnRoutes.last().points    // the first answer may come before the first fix
        assertEquals(listOf(lat, lng, order["addrLatitude"].asDouble, order["addrLongitude"].asDouble),
            listOf(route[0].latitude, route[0].longitude, route[1].latitude, route[1].longitude))

        // After arrival the order is in state 20, and a pause followed by a resume fetches it
        // again, which opens settlement for it.
        tradeCall("RiderArriveTrade", token, order["id"].asString)
        controller.pause().resume()
        assertEquals(order["id"].asString, startedIntent(OrderSettlementActivity::class.java.name).getStringExtra("orderId"))
        // Puts the order back in the waiting list for later tests.
        tradeCall("RiderCancelTrade", token, order["id"].asString)
    }

    @Test
    fun storedPushIdIsSentToTheServer() {
        signIn()
        // The push id is stored before the main screen opens, so the screen finds it and sends it.
        // The success is seen only in the log.
        SPUtils.getInstance().put("pushId", "push-0001")
        openMainAsRider()
        waitFor { ShadowLog.getLogs().any { "推送id更新成功" in it.msg } }
    }

    @Test
    fun pickUpCardCallsTheCustomerCancelsAndSlidesToArrival() {
        val token = signIn()
        serverVerify(token)
        var order = serverGrab(token)
        val controller = openMainAsRider()
        val main = controller.get()
        waitFor { main.drawnRoutes.size == 2 }

        main.orderCard.findViewById<View>(R.id.iv_call).performClick()
        // The call button first asks for confirmation, showing the customer's number.
        assertEquals("您确定拨打${order["addrPhoneNumber"].asString}?", main.popupView<TextView>(R.id.tv_content)!!.text)
        // Granting the permission before confirming lets the dial intent go out.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        main.popupView<View>(R.id.tv_confirm)!!.performClick()
        val dial = startedIntent(Intent.ACTION_DIAL)
        assertEquals(Uri.parse("tel:" + order["addrPhoneNumber"].asString), dial.data)

        // Cancelling hides the card, shows the grab button again, clears the current order, and
        // returns the order to the waiting list.
        main.orderCard.findViewById<View>(R.id.btn_cancel).performClick()
        waitFor { main.findViewById<View>(R.id.tv_grab).visibility == View.VISIBLE }
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, main.orderCard.visibility)
        assertNull(serverNowOrder(token))
        assertTrue(serverWaiting(token).any { it.asJsonObject["id"] == order["id"] })

        // A second order is grabbed. Resuming fetches it, and its answer draws a third route.
        order = serverGrab(token)
        controller.pause().resume()
        waitFor { main.drawnRoutes.size == 3 }
        // The confirm button swaps the card's buttons for the slider.
        main.orderCard.findViewById<View>(R.id.btn_confirm).performClick()
        val slider = main.orderCard.findViewById<View>(R.id.slv_unlock)
        waitFor { slider.isShown && slider.width > 0 }
        // Dragging to the full width clamps the knob to the right end, so releasing it unlocks and
        // reports arrival.
        drag(slider, slider.width.toFloat())
        assertEquals(order["id"].asString, startedIntent(OrderSettlementActivity::class.java.name).getStringExtra("orderId"))
        // The server now holds the order in state 20, meaning it has arrived.
        assertEquals(20, serverNowOrder(token)!!["tradeStateInt"].asInt)
        tradeCall("RiderCancelTrade", token, order["id"].asString)
    }

    @Test
    fun slideUnlocksOnlyAtTheEndAndARefusedArrivalBringsTheButtonsBack() {
        val token = signIn()
        serverVerify(token)
        val order = serverGrab(token)
        val main = openMainAsRider().get()
        waitFor { main.drawnRoutes.size == 2 }
        main.orderCard.findViewById<View>(R.id.btn_confirm).performClick()
        val slider = main.orderCard.findViewById<View>(R.id.slv_unlock)
        waitFor { slider.isShown && slider.width > 0 }
        // The order is cancelled on the server while the slider is showing, so the arrival request
        // that follows must fail.
        tradeCall("RiderCancelTrade", token, order["id"].asString)    // the order is gone meanwhile
        // A drag to 80% of the width does not reach the end as long as the height is under 40% of
        // the width, so the knob goes back and nothing is sent.
        drag(slider, slider.width * 0.8f)
        // Gives any request time to answer. No toast means the short drag sent nothing.
        repeat(20) { waitFor { true }; Thread.sleep(20) }
        assertNull(ShadowToast.getLatestToast())
        // A full drag sends the arrival request, and the server refuses it because the order no
        // longer exists.
        drag(slider, slider.width.toFloat())
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast())
        // After the refusal the card shows its buttons again and hides the slider, and no screen
        // is started.
        assertEquals(View.VISIBLE, main.orderCard.findViewById<View>(R.id.ll_layout).visibility)
        assertEquals(View.GONE, main.orderCard.findViewById<View>(R.id.fl_slide).visibility)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Drags the knob from the slider's left end to x and lets go. */
    private fun drag(view: View, x: Float) {
        // All three events share one timestamp. DOWN lands at x 1, inside the knob, which is at
        // offset 0.
        val t = SystemClock.uptimeMillis()
        val y = view.height / 2f
        listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to x, MotionEvent.ACTION_UP to x).forEach { (action, at) ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, y, 0))
        }
        // Runs the work the events posted to the main looper.
        waitFor { true }
    }

    @Test
    fun bikeNavigationPlansTheRouteToTheOrderAddress() {
        val token = signIn()
        val order = serverGrab(token)
        // The start position differs from the default, so the plan's start can be told apart from
        // it.
        val main = openMainAsRider(22.52, 113.92).get()
        waitFor { main.orderCard.visibility == View.VISIBLE }
        main.orderCard.findViewById<View>(R.id.iv_image).performClick()
        val intent = startedIntent(BNaviGuideActivity::class.java.name)
        // The navigation plan is checked before the navigation screen is built. It must start at
        // the rider's fix and end at the order's address.
        val plan = BikeNavigateHelper.getInstance().routePlan
        assertEquals(listOf(22.52, 113.92, order["addrLatitude"].asDouble, order["addrLongitude"].asDouble),
            listOf(plan.startNodeInfo.location.latitude, plan.startNodeInfo.location.longitude,
                plan.endNodeInfo.location.latitude, plan.endNodeInfo.location.longitude))
        // Building the navigation screen is what starts bike navigation.
        Robolectric.buildActivity(BNaviGuideActivity::class.java, intent).setup()
        assertTrue(BikeNavigateHelper.getInstance().isNavigating)
        tradeCall("RiderCancelTrade", token, order["id"].asString)
    }
}

/**
 * Order flows outside the main screen: the grab list, grabbing while holding an order, settlement
 * with a photo, settlement refusals, and the order history by state.
 */
class OrderTest : AppTest() {
    /**
     * The row adapter of an activity's recyclerView, with its item type given by the caller.
     */
    private fun <T> Activity.list(): BaseQuickAdapter<T, *> =
        @Suppress("UNCHECKED_CAST") (findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<T, *>)

    /** Whether the list was told that no further page exists. */
    private val BaseQuickAdapter<*, *>.ended: Boolean
        get() = BaseQuickAdapter::class.java.getDeclaredField("loadMoreEnd").apply { isAccessible = true }.getBoolean(this)

    /** Scrolls the list to its last row (as the rider does), which asks for the next page. */
    private fun RecyclerView.scrollToEnd() {
        // Showing the last row makes the adapter ask for the next page. The wait lets the posted
        // work run.
        scrollToPosition(adapter!!.itemCount - 1)
        waitFor { true }
    }

    /** What a pull-down does: the layout calls its refresh listener. */
    private fun SwipeRefreshLayout.pull() =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun riderGrabsTheNearestOrderFromTheWaitingList() {
        // A second rider grabs an order from under this one later on.
        val other = signIn()
        val token = signIn()
        serverVerify(token)
        val controller = openMainAsRider(22.53, 113.93)
        val main = controller.get()
        waitFor { main.findViewById<View>(R.id.tv_grab).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.tv_grab).performClick()
        // GrabActivity is built from the intent the main screen started, so it gets the rider's
        // position from that intent.
        val grab = Robolectric.buildActivity(GrabActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = grab.list<GrabBean>()
        val rows = grab.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.data.isNotEmpty() }
        val waiting = serverWaiting(token).map { it.asJsonObject["id"].asString }
        assertEquals(waiting, list.data.map { it.id })
        // The list is sorted by distance, nearest first.
        assertEquals(list.data.map { it.distance }.sorted(), list.data.map { it.distance })
        val first = { rows.findViewHolderForAdapterPosition(0)!!.itemView }
        // The distance is in metres and shown in km with two decimals: 1234 becomes "1.23km".
        assertEquals(String.format("%.2fkm", list.data[0].distance / 1000f), first().findViewById<TextView>(R.id.tv_grab_dis).text)

        rows.scrollToEnd()
        // Page 2 is empty, so the list ends without changing.
        waitFor { list.ended }    // page 2 came back empty
        assertEquals(waiting, list.data.map { it.id })
        StubServer.post("Trade/RiderHandReceiptTrade", """{"id":"${waiting[0]}"}""", other)
        // After the other rider takes the first order, a refresh drops it from the list.
        grab.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
        waitFor { list.data.map { it.id } == waiting.drop(1) }
        tradeCall("RiderCancelTrade", other, waiting[0])

        rows.scrollToPosition(0)
        waitFor { true }
        // The main screen is paused, so resuming it later fetches the grabbed order.
        controller.pause()
        // Row 0 is now the order that was second, which is why waiting[1] is the one expected.
        first().performClick()
        waitFor { grab.isFinishing }
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast())
        assertEquals(waiting[1], serverNowOrder(token)!!["id"].asString)
        controller.resume()
        waitFor { main.orderCard.visibility == View.VISIBLE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_grab).visibility)
        tradeCall("RiderCancelTrade", token, waiting[1])
    }

    @Test
    fun grabIsRefusedWhileTheRiderHasAnOrder() {
        val token = signIn()
        val order = serverGrab(token)
        // Opens the grab list directly with the position extras, without going through the main
        // screen.
        val intent = Intent(app, GrabActivity::class.java).putExtra("latitude", 22.53).putExtra("longitude", 113.93)
        val grab = Robolectric.buildActivity(GrabActivity::class.java, intent).setup().get()
        waitFor { grab.list<GrabBean>().data.isNotEmpty() }
        // The rider already holds an order, so the server refuses, and the screen stays open with
        // the current order unchanged.
        grab.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "您还有未完成的订单" }
        assertFalse(grab.isFinishing)
        assertEquals(order["id"], serverNowOrder(token)!!["id"])
        tradeCall("RiderCancelTrade", token, order["id"].asString)
    }

    /** Types into the input of the settlement row at position. */
    private fun OrderSettlementActivity.type(position: Int, text: String) =
        findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<EditText>(R.id.et_text).setText(text)

    /**
     * Arrival is set on the server before the main screen opens, so the main screen starts
     * OrderSettlementActivity.
     */
    @Test
    fun riderSettlesTheArrivedOrderWithWeightItemsAndPhoto() {
        val token = signIn()
        serverVerify(token)
        val id = serverGrab(token)["id"].asString
        tradeCall("RiderArriveTrade", token, id)
        openMainAsRider()
        val settle = Robolectric.buildActivity(OrderSettlementActivity::class.java,
            startedIntent(OrderSettlementActivity::class.java.name)).setup().get()
        val rows = settle.list<Any>()
        // The settlement form has 11 rows once the order and rules have loaded. Row 1 is the
        // weight and row 3 is the first recovery item.
        waitFor { rows.data.size == 11 }
        // 17 jin costs 8.0 for the first 10 kg-equivalent units, and the remaining 7 start two
        // blocks of 5 at 3.0 each: 8.0 + 6.0 = 14.0.
        settle.type(1, "17")    // weight in jin: 8.0 for the first 10, 3.0 for each started 5 more
        settle.type(3, "2")     // the first recovery item
        val photo = File(app.cacheDir, "photo.jpg")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val rowsView = settle.findViewById<RecyclerView>(R.id.recyclerView)
        rowsView.scrollToEnd()
        // Row 10 holds the picker. Tapping it starts the gallery for a result.
        rowsView.findViewHolderForAdapterPosition(10)!!.itemView.findViewById<View>(R.id.iv_image).performClick()
        val pick = shadowOf(settle).nextStartedActivityForResult
        // The gallery (PictureSelector's host) answers with the picked, compressed photo.
        shadowOf(settle).receiveResult(pick.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = photo.path; compressPath = photo.path; isCompressed = true })))
        // The photo is uploaded, and the row keeps the server path that the upload returned.
        waitFor { (rows.data.last() as MultiItem).imageUri!!.startsWith("/upload/") }

        rowsView.scrollToEnd()
        // With a photo added, row 11 shows it, loaded from the picked file.
        val shown = rowsView.findViewHolderForAdapterPosition(11)!!.itemView.findViewById<ImageView>(R.id.iv_image).drawable
        assertEquals(photo.path, shadowOf((shown as BitmapDrawable).bitmap).createdFromPath)
        // The submit below must still send the weight typed into this row, even though its view is
        // gone.
        assertNull(rowsView.findViewHolderForAdapterPosition(1))    // the weight row is off screen
        settle.findViewById<View>(R.id.btn_submit).performClick()
        waitFor { settle.isFinishing }
        assertEquals("结算成功", ShadowToast.getTextOfLatestToast())
        // The rider is new, so the balance is exactly the 14.0 from this settlement.
        assertEquals(14.0, StubServer.post("RiderAccount/GetDetail", "", token)["data"].asJsonObject["balanceMoney"].asDouble, 0.0)
        val done = StubServer.post("Trade/RiderQueryTradeList", """{"stateForQuery":1,"pageIndex":1,"pageSize":10}""", token)
            .getAsJsonArray("data")[0].asJsonObject
        // The settled order records its price, the 17 jin and the one uploaded image.
        assertEquals(listOf(id, "14.0", "17.0", "1"), listOf(done["id"].asString, done["totalPrice"].asString,
            done["totalWeigh"].asString, done.getAsJsonArray("imageList").size().toString()))
        assertEquals(2, done.getAsJsonArray("recoveryInfoList")[0].asJsonObject["recoveryCount"].asInt)
    }

    @Test
    fun settlementRefusesAMissingWeightAndShowsTheServersRefusal() {
        val token = signIn()
        // The order was never arrived, so the server refuses to settle it.
        val id = serverGrab(token)["id"].asString     // grabbed, not arrived
        val controller = Robolectric.buildActivity(OrderSettlementActivity::class.java,
            Intent(app, OrderSettlementActivity::class.java).putExtra("orderId", id)).setup()
        val settle = controller.get()
        waitFor { settle.list<Any>().data.size == 11 }
        // A second intent for the same order must not add rows again.
        controller.newIntent(Intent(app, OrderSettlementActivity::class.java).putExtra("orderId", id))
        waitFor { true }
        assertEquals(11, settle.list<Any>().data.size)
        settle.findViewById<View>(R.id.btn_submit).performClick()
        // An empty weight is refused without asking the server.
        assertEquals("请输入回收重量", ShadowToast.getTextOfLatestToast())
        settle.type(1, ".")
        // "." is refused with the same text. The reset makes the assertion need a new toast.
        ShadowToast.reset()
        settle.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请输入回收重量", ShadowToast.getTextOfLatestToast())
        // 5 passes the local check, so this refusal is the server's, and the screen stays open.
        settle.type(1, "5")
        settle.findViewById<View>(R.id.btn_submit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != "请输入回收重量" }
        assertEquals("订单状态不正确：已接单", ShadowToast.getTextOfLatestToast())
        assertFalse(settle.isFinishing)
        tradeCall("RiderCancelTrade", token, id)
    }

    @Test
    fun myOrdersByStateWithRefreshLoadMoreAndDetail() {
        val token = signIn()
        serverVerify(token)
        // Eleven grabbed and cancelled orders plus the settled one below give 12 orders, more than
        // the history's first page of 10.
        repeat(11) { tradeCall("RiderCancelTrade", token, serverGrab(token)["id"].asString) }
        val id = serverGrab(token)["id"].asString
        tradeCall("RiderArriveTrade", token, id)
        // A weight of 5 is within the first 10, so the price is 8.0, the value the detail screen
        // shows.
        StubServer.post("Trade/RiderCalculateTrade", """{"id":"$id","totalWeight":5,"recoveryInfoList":[]}""", token)

        val main = openMainAsRider().get()
        main.findViewById<View>(R.id.iv_image).performClick()
        val centre = Robolectric.buildActivity(UserCenterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { true }
        // tv_01 on the user centre opens the order history.
        centre.findViewById<View>(R.id.tv_01).performClick()
        val orders = Robolectric.buildActivity(MyOrderActivity::class.java, startedIntent(MyOrderActivity::class.java.name)).setup().get()
        val pager = orders.findViewById<ViewPager>(R.id.viewPager)
        // Selects the tab, then waits until its list has data and its refresh has ended.
        fun tab(i: Int): Pair<OrderStateFragment, BaseQuickAdapter<OrderInfo, *>> {
            pager.setCurrentItem(i, false)
            val fragment = (pager.adapter as FragmentPagerAdapter).getItem(i) as OrderStateFragment
            @Suppress("UNCHECKED_CAST") val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<OrderInfo, *>
            waitFor { adapter.data.isNotEmpty() && !fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
            return fragment to adapter
        }
        // Going to tab 2 and back rebuilds tab 0's view, so its list must load again.
        tab(2)
        val (allTab, all) = tab(0)     // its view made again
        assertEquals(10, all.data.size)
        val allRows = allTab.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // With the token swapped out, loading page 2 fails and shows a toast.
        ACache.get(app.cacheDir).put("token", "expired") // the session ends meanwhile: page 2 fails
        ShadowToast.reset()
        allRows.scrollToEnd()
        waitFor { ShadowToast.getLatestToast() != null }
        ACache.get(app.cacheDir).put("token", token)
        // After the token is restored, scrolling up and back down asks for page 2 again.
        allRows.scrollToPosition(0)
        waitFor { true }
        allRows.scrollToEnd()          // page 2 asked again
        waitFor { all.data.size == 12 }
        allRows.scrollToEnd()
        // Page 3 is empty, so the list ends at 12.
        waitFor { all.ended }    // page 3 came back empty
        assertEquals(12, all.data.size)
        // A pull reloads only the first page of 10.
        allTab.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
        waitFor { all.data.size == 10 }
        val (_, cancelled) = tab(1)
        // The cancelled tab holds only cancelled orders.
        assertEquals(setOf("已取消"), cancelled.data.map { it.tradeStateName }.toSet())
        val (doneTab, done) = tab(2)
        assertEquals(listOf(id), done.data.map { it.id })
        // Tapping the settled order opens its detail, which shows its state and price.
        doneTab.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, startedIntent(OrderDetailActivity::class.java.name)).setup().get()
        assertEquals("已完成", detail.findViewById<TextView>(R.id.tv_state).text)
        assertEquals("8.0元", detail.findViewById<TextView>(R.id.tv_money).text)
    }
}
