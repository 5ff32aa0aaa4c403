package com.wl.rider

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.wl.rider.bean.GrabBean
import com.wl.rider.bean.MultiItem
import com.wl.rider.bean.OrderInfo
import com.wl.rider.ui.center.UserCenterActivity
import com.wl.rider.ui.order.MyOrderActivity
import com.wl.rider.ui.order.OrderDetailActivity
import com.wl.rider.ui.order.OrderSettlementActivity
import com.wl.rider.ui.order.OrderStateFragment
import com.wl.rider.ui.order.grab.GrabActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class OrderTest : AppTest() {
    private fun <T> Activity.list(): BaseQuickAdapter<T, *> =
        @Suppress("UNCHECKED_CAST") (findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<T, *>)

    /** Scrolls the list to its last row (as the rider does), which asks for the next page. */
    private fun RecyclerView.scrollToEnd() {
        scrollToPosition(adapter!!.itemCount - 1)
        waitFor { true }
    }

    /** What a pull-down does: the layout calls its refresh listener. */
    private fun SwipeRefreshLayout.pull() =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun riderGrabsTheNearestOrderFromTheWaitingList() {
        val other = signIn()
        val token = signIn()
        verify(token)
        val controller = openMain(22.53, 113.93)
        val main = controller.get()
        waitFor { main.findViewById<View>(R.id.tv_grab).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.tv_grab).performClick()
        val grab = Robolectric.buildActivity(GrabActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = grab.list<GrabBean>()
        val rows = grab.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.data.isNotEmpty() }
        val waiting = waitingOrders(token).map { it.asJsonObject["id"].asString }
        assertEquals(waiting, list.data.map { it.id })
        assertEquals(list.data.map { it.distance }.sorted(), list.data.map { it.distance })
        val first = { rows.findViewHolderForAdapterPosition(0)!!.itemView }
        assertEquals(String.format("%.2fkm", list.data[0].distance / 1000f), first().findViewById<TextView>(R.id.tv_grab_dis).text)

        rows.scrollToEnd()
        val ended = BaseQuickAdapter::class.java.getDeclaredField("loadMoreEnd").apply { isAccessible = true }
        waitFor { ended.getBoolean(list) }    // page 2 came back empty
        assertEquals(waiting, list.data.map { it.id })
        StubServer.post("Trade/RiderHandReceiptTrade", """{"id":"${waiting[0]}"}""", other)
        grab.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
        waitFor { list.data.map { it.id } == waiting.drop(1) }
        orderCall("RiderCancelTrade", other, waiting[0])

        rows.scrollToPosition(0)
        waitFor { true }
        controller.pause()
        first().performClick()
        waitFor { grab.isFinishing }
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast())
        assertEquals(waiting[1], nowOrder(token)!!["id"].asString)
        controller.resume()
        waitFor { main.card.visibility == View.VISIBLE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_grab).visibility)
        orderCall("RiderCancelTrade", token, waiting[1])
    }

    @Test
    fun grabIsRefusedWhileTheRiderHasAnOrder() {
        val token = signIn()
        val order = grabOrder(token)
        val intent = Intent(app, GrabActivity::class.java).putExtra("latitude", 22.53).putExtra("longitude", 113.93)
        val grab = Robolectric.buildActivity(GrabActivity::class.java, intent).setup().get()
        waitFor { grab.list<GrabBean>().data.isNotEmpty() }
        grab.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "您还有未完成的订单" }
        assertFalse(grab.isFinishing)
        assertEquals(order["id"], nowOrder(token)!!["id"])
        orderCall("RiderCancelTrade", token, order["id"].asString)
    }

    /** Types into the input of the settlement row at position. */
    private fun OrderSettlementActivity.type(position: Int, text: String) =
        list<Any>().getViewByPosition(findViewById(R.id.recyclerView), position, R.id.et_text).let { (it as EditText).setText(text) }

    @Test
    fun riderSettlesTheArrivedOrderWithWeightItemsAndPhoto() {
        val token = signIn()
        verify(token)
        val id = grabOrder(token)["id"].asString
        orderCall("RiderArriveTrade", token, id)
        openMain()
        val settle = Robolectric.buildActivity(OrderSettlementActivity::class.java,
            waitStarted(OrderSettlementActivity::class.java.name)).setup().get()
        val rows = settle.list<Any>()
        waitFor { rows.data.size == 11 }
        val photo = File(app.cacheDir, "photo.jpg")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val rowsView = settle.findViewById<RecyclerView>(R.id.recyclerView)
        rowsView.scrollToEnd()
        rowsView.findViewHolderForAdapterPosition(10)!!.itemView.findViewById<View>(R.id.iv_image).performClick()
        val pick = shadowOf(settle).nextStartedActivityForResult
        // The gallery (PictureSelector's host) answers with the picked, compressed photo.
        shadowOf(settle).receiveResult(pick.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = photo.path; compressPath = photo.path; isCompressed = true })))
        waitFor { (rows.data.last() as MultiItem).imageUri!!.startsWith("/upload/") }

        rowsView.scrollToEnd()
        val shown = rowsView.findViewHolderForAdapterPosition(11)!!.itemView.findViewById<ImageView>(R.id.iv_image).drawable
        assertEquals(photo.path, shadowOf((shown as BitmapDrawable).bitmap).createdFromPath)
        rowsView.scrollToPosition(0)
        waitFor { true }
        settle.type(1, "17")    // weight in jin: 8.0 for the first 10, 3.0 for each started 5 more
        settle.type(3, "2")     // the first recovery item
        settle.findViewById<View>(R.id.btn_submit).performClick()
        waitFor { settle.isFinishing }
        assertEquals("结算成功", ShadowToast.getTextOfLatestToast())
        assertEquals(14.0, StubServer.post("RiderAccount/GetDetail", "", token)["data"].asJsonObject["balanceMoney"].asDouble, 0.0)
        val done = StubServer.post("Trade/RiderQueryTradeList", """{"stateForQuery":1,"pageIndex":1,"pageSize":10}""", token)
            .getAsJsonArray("data")[0].asJsonObject
        assertEquals(listOf(id, "14.0", "17.0", "1"), listOf(done["id"].asString, done["totalPrice"].asString,
            done["totalWeigh"].asString, done.getAsJsonArray("imageList").size().toString()))
        assertEquals(2, done.getAsJsonArray("recoveryInfoList")[0].asJsonObject["recoveryCount"].asInt)
    }

    @Test
    fun settlementRefusesAMissingWeightAndShowsTheServersRefusal() {
        val token = signIn()
        val id = grabOrder(token)["id"].asString     // grabbed, not arrived
        val settle = Robolectric.buildActivity(OrderSettlementActivity::class.java,
            Intent(app, OrderSettlementActivity::class.java).putExtra("orderId", id)).setup().get()
        waitFor { settle.list<Any>().data.size == 11 }
        settle.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请输入回收重量", ShadowToast.getTextOfLatestToast())
        settle.type(1, "5")
        settle.findViewById<View>(R.id.btn_submit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != "请输入回收重量" }
        assertEquals("订单状态不正确：已接单", ShadowToast.getTextOfLatestToast())
        assertFalse(settle.isFinishing)
        orderCall("RiderCancelTrade", token, id)
    }

    @Test
    fun myOrdersByStateWithRefreshLoadMoreAndDetail() {
        val token = signIn()
        verify(token)
        repeat(11) { orderCall("RiderCancelTrade", token, grabOrder(token)["id"].asString) }
        val id = grabOrder(token)["id"].asString
        orderCall("RiderArriveTrade", token, id)
        StubServer.post("Trade/RiderCalculateTrade", """{"id":"$id","totalWeight":5,"recoveryInfoList":[]}""", token)

        val main = openMain().get()
        main.findViewById<View>(R.id.iv_image).performClick()
        val centre = Robolectric.buildActivity(UserCenterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { true }
        centre.findViewById<View>(R.id.tv_01).performClick()
        val orders = Robolectric.buildActivity(MyOrderActivity::class.java, waitStarted(MyOrderActivity::class.java.name)).setup().get()
        val pager = orders.findViewById<ViewPager>(R.id.viewPager)
        fun tab(i: Int): Pair<OrderStateFragment, BaseQuickAdapter<OrderInfo, *>> {
            pager.currentItem = i
            val fragment = (pager.adapter as FragmentPagerAdapter).getItem(i) as OrderStateFragment
            @Suppress("UNCHECKED_CAST") val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<OrderInfo, *>
            waitFor { adapter.data.isNotEmpty() && !fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
            return fragment to adapter
        }
        val (allTab, all) = tab(0)
        assertEquals(10, all.data.size)
        allTab.requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToEnd()
        waitFor { all.data.size == 12 }
        allTab.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
        waitFor { all.data.size == 10 }
        val (_, cancelled) = tab(1)
        assertEquals(setOf("已取消"), cancelled.data.map { it.tradeStateName }.toSet())
        val (doneTab, done) = tab(2)
        assertEquals(listOf(id), done.data.map { it.id })
        doneTab.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, waitStarted(OrderDetailActivity::class.java.name)).setup().get()
        assertEquals("已完成", detail.findViewById<TextView>(R.id.tv_state).text)
        assertEquals("8.0元", detail.findViewById<TextView>(R.id.tv_money).text)
    }
}
