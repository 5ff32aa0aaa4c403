/*
 * Checks the rider's earnings screens: the performance header and its paged list, the weekly
 * evaluation, applying for a withdrawal and seeing it in the records, and amounts the withdraw
 * screen refuses. Each test sets up or reads server state through StubServer.post, then opens
 * screens the way the rider reaches them and compares what they show with the server's answers.
 * Tests that need a balance share one rider through the companion field, so the first such test to
 * run pays for one settled order.
 */
package com.wl.rider

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrizo.common.util.SPUtils
import com.wl.rider.ui.center.UserCenterActivity
import com.wl.rider.ui.evaluate.EvaluationActivity
import com.wl.rider.ui.performance.PerformanceActivity
import com.wl.rider.ui.performance.PerformanceAdapter
import com.wl.rider.ui.withdraw.WithdrawActivity
import com.wl.rider.ui.withdraw.WithdrawRecordActivity
import com.wl.rider.ui.withdraw.adapter.WithdrawAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class EarningsTest : AppTest() {
    companion object {
        /**
         * Phone number of the rider who already has a settled order. It lives in the companion
         * object, so it persists across test methods of this class.
         */
        private var earner: String? = null
    }

    /**
     * Signs in a rider who has settled one order (grab, arrive, settle through the server API). One rider
     * for the class: each settled order uses up one of the waiting orders all tests share.
     */
    private fun signInEarner(): String {
        // Later calls sign the same phone in again and get a fresh token, without settling another
        // order.
        earner?.let { return signIn(it) }
        val phone = newPhone()
        val token = signIn(phone)
        val waiting = StubServer.post("Trade/RiderGetWaitReceipt", """{"pageIndex":1,"pageSize":20}""", token).getAsJsonArray("data")
        // Tries the waiting orders in list order and keeps the first one the server lets this
        // rider take (code 200). If none is accepted, first throws NoSuchElementException.
        val id = waiting.map { it.asJsonObject["id"].asString }
            .first { StubServer.post("Trade/RiderHandReceiptTrade", """{"id":"$it"}""", token)["code"].asInt == 200 }
        StubServer.post("Trade/RiderArriveTrade", """{"id":"$id"}""", token)
        // Settling gives the rider a positive balance, which the withdrawal tests draw on.
        StubServer.post("Trade/RiderCalculateTrade",
            """{"id":"$id","recoveryInfoList":[{"pairKey":"rc01","pairValue":3}],"totalWeight":10,"imageList":[]}""", token)
        earner = phone
        return token
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun performanceHeaderTotalsListRefreshAndLoadMore() {
        val token = signIn("13800000001") // the seed rider, with earnings from an earlier month
        val main = openMain()
        waitFor { SPUtils.getInstance().getString("cardNum").isNotEmpty() } // the main screen has the rider's details
        main.findViewById<View>(R.id.iv_image).performClick()
        row(started(UserCenterActivity::class.java), "我的业绩").performClick()
        val screen = started(PerformanceActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as PerformanceAdapter
        val rider = detail(token)
        // Formats a money field the way the header shows it, with two decimals and the yuan sign;
        // 12.5 becomes "12.50元". String.format uses the default locale.
        fun yuan(key: String) = String.format("%.2f元", rider[key].asFloat)
        assertEquals(yuan("tradeTotalMoney"), adapter.headerLayout.findViewById<TextView>(R.id.tv_total).text.toString())
        assertEquals(yuan("tradeMonthMoney"), adapter.headerLayout.findViewById<TextView>(R.id.tv_month).text.toString())
        assertEquals(yuan("balanceMoney"), adapter.headerLayout.findViewById<TextView>(R.id.tv_withdraw).text.toString())

        // Asking for 100 rows in a single page returns the whole list, in the order the screen
        // must match.
        val all = StubServer.post("RiderAccount/GetPerformanceList", """{"pageIndex":1,"pageSize":100}""", token).getAsJsonArray("data")
        // The screen's first page holds 10 rows, so this wait also checks that more records are
        // still on the server.
        waitFor { adapter.data.size == 10 }
        assertEquals(all[0].asJsonObject["createTime"].asString, adapter.data[0].createTime)
        // Binding the last row asks for the next page. The wait lasts until every server record
        // has been loaded.
        layOutTall(list) // the rider scrolls to the end
        waitFor { adapter.data.size == all.size() }
        assertEquals(all.last().asJsonObject["id"].asString, adapter.data.last().id)
        // A refresh reloads only the first page, so the list drops back to 10 rows.
        screen.onRefresh() // pulled down
        waitFor { adapter.data.size == 10 }
    }

    @Test
    fun weeklyEvaluationShowsTheCustomersComments() {
        val token = signInEarner()
        val week = StubServer.post("RiderAccount/RiderGetWeekComment", "{}", token).getAsJsonObject("data")
        val screen = openFromCenter("我的周评", EvaluationActivity::class.java)
        // The screen puts each comment on its own line: ["a", "b"] is expected as "a\nb\n".
        val comments = week["commentList"].asJsonArray.joinToString("") { it.asString + "\n" }
        waitFor { screen.text(R.id.tv_content) == comments }
        assertEquals(week["commentValue"].asFloat, screen.findViewById<RatingBar>(R.id.ratingBar).rating)
    }

    /** The withdraw screen, from the performance screen's button. */
    private fun openWithdraw(): WithdrawActivity {
        // The performance screen is opened from the user centre, and its withdraw button starts
        // the withdraw screen.
        openFromCenter("我的业绩", PerformanceActivity::class.java).findViewById<View>(R.id.btn_withdraw).performClick()
        // Waits for the loaded rule text, so the 5.0 minimum that the checks below rely on is in
        // place before any input.
        return started(WithdrawActivity::class.java).also { screen ->
            waitFor { screen.text(R.id.tv_rule).contains("最低起提金额为5.0元") }
        }
    }

    @Test
    fun withdrawalAppliedAndListedInTheRecords() {
        val token = signInEarner()
        val screen = openWithdraw()
        // Exactly the minimum is accepted.
        screen.findViewById<EditText>(R.id.et_num).setText("5")
        screen.findViewById<View>(R.id.btn_withdraw).performClick()
        // A successful application moves on to the records screen, so the toast is checked after
        // that screen starts.
        val records = started(WithdrawRecordActivity::class.java)
        assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast())
        val adapter = records.findViewById<RecyclerView>(R.id.recyclerView).adapter as WithdrawAdapter
        waitFor { adapter.data.isNotEmpty() }
        // The server lists the newest withdrawal first, and the screen's first row must match it.
        val latest = StubServer.post("RiderAccount/GetOutBalanceList", """{"pageIndex":1,"pageSize":10}""", token)
            .getAsJsonArray("data")[0].asJsonObject
        assertEquals(latest["createTime"].asString, adapter.data[0].createTime)
        assertEquals(latest["realMoney"].asFloat, adapter.data[0].realMoney)
    }

    @Test
    fun withdrawAmountsRefused() {
        signInEarner()
        val screen = openWithdraw()
        val apply = screen.findViewById<View>(R.id.btn_withdraw)
        // With the field left empty, the button only shows the empty-amount toast.
        apply.performClick()
        assertEquals("输入的提现金额不能为空", ShadowToast.getTextOfLatestToast())
        // Just below the minimum is refused locally, without asking the server.
        screen.findViewById<EditText>(R.id.et_num).setText("4.99")
        apply.performClick()
        assertEquals("输入的提现金额不能小于5.0", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_num).setText(".")
        // "." gives the same toast text as before. The reset clears the old toast, so the
        // assertion can only pass if a new one was shown.
        ShadowToast.reset()
        apply.performClick()
        assertEquals("输入的提现金额不能小于5.0", ShadowToast.getTextOfLatestToast())
        // This amount passes the local checks, so the refusal comes from the server,
        // asynchronously.
        screen.findViewById<EditText>(R.id.et_num).setText("100000")
        apply.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "余额不足" }
        // A refused withdrawal leaves the rider on the withdraw screen.
        assertFalse(screen.isFinishing)
    }
}
