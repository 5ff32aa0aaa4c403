/*
 * Exercises the rider's user center. The header and the auto-receive switch are shown from the
 * server, and toggling the switch saves it there or turns it back off when refused. Menu rows and
 * the three order counters start their screens, the service row dials after confirmation, and
 * logging out clears the session. Each test first signs in a new rider through signIn, so the
 * center has a stored token. Server state is then checked with detail using that token, and
 * confirm popups are reached through popupView on the decor view.
 */
package com.wl.rider

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.valrizo.common.cache.ACache
import com.wl.rider.ui.about.AboutActivity
import com.wl.rider.ui.evaluate.EvaluationActivity
import com.wl.rider.ui.info.UserInfoActivity
import com.wl.rider.ui.login.LoginActivity
import com.wl.rider.ui.order.MyOrderActivity
import com.wl.rider.ui.performance.PerformanceActivity
import com.wl.rider.ui.withdraw.WithdrawRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class UserCenterTest : AppTest() {

    @Test
    fun headerFromServerAndAutoReceiveSwitchSavedOnServer() {
        val token = signIn() // a new rider: no photo yet
        val center = openCenter()
        // Polls, because the header is filled in from a network reply; the name shown must equal
        // the server's nickName.
        waitFor { center.findViewById<TextView>(R.id.tv_name).text.toString() == detail(token)["nickName"].asString }
        row(center, "接单设置").findViewById<SwitchCompat>(R.id.id_switch).performClick()
        // The click alone must save the setting: the wait ends only once the server profile
        // reports isAutoReceipt true.
        waitFor { detail(token)["isAutoReceipt"].asBoolean }

        // Gives the rider a photo by uploading an image and setting headImage directly on the
        // server. A new center is then opened so that the header and switch load afresh.
        StubServer.post("RiderAccount/UpdateAccountInfo", """{"headImage":"${upload(imageFile("face.png"), token)}"}""", token)
        val again = openCenter()
        waitFor { row(again, "接单设置").findViewById<SwitchCompat>(R.id.id_switch).isChecked }
        // the rider's photo (40 x 30), not the square default
        waitFor { (again.findViewById<ImageView>(R.id.iv_image).drawable as? BitmapDrawable)?.bitmap?.let { it.width != it.height } == true }
    }

    @Test
    fun switchTurnsBackWhenTheServerRefuses() {
        signIn()
        val center = openCenter()
        waitFor { center.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        // The token is swapped out only after the header has loaded, so only the switch's request
        // meets the refusal.
        ACache.get(app.cacheDir).put("token", "expired") // the session ends meanwhile
        row(center, "接单设置").findViewById<SwitchCompat>(R.id.id_switch).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "请先登录" }
        // After the refusal toast, the switch must be back to off.
        assertFalse(row(center, "接单设置").findViewById<SwitchCompat>(R.id.id_switch).isChecked)
    }

    @Test
    fun eachMenuRowOpensItsScreen() {
        signIn()
        val center = openCenter()
        mapOf("个人信息" to UserInfoActivity::class.java, "我的业绩" to PerformanceActivity::class.java,
            "我的周评" to EvaluationActivity::class.java, "提现记录" to WithdrawRecordActivity::class.java,
            "关于我们" to AboutActivity::class.java).forEach { (label, screen) ->
            row(center, label).performClick()
            // The label is the assertion message, so a failure names the row that started the
            // wrong screen.
            assertEquals(label, screen.name, nextStarted())
        }
        listOf(R.id.tv_01, R.id.tv_02, R.id.tv_03).forEachIndexed { tab, id ->
            center.findViewById<View>(id).performClick()
            val orders = shadowOf(app).nextStartedActivity
            assertEquals(MyOrderActivity::class.java.name, orders.component?.className)
            // The counters open MyOrderActivity with currentPage 0, 1 and 2, in the order tv_01,
            // tv_02, tv_03.
            assertEquals(tab, orders.getIntExtra("currentPage", -1))
        }
    }

    @Test
    fun contactServiceDialsTheServiceNumber() {
        signIn()
        val center = openCenter()
        row(center, "联系客服").performClick()
        assertEquals("你要拨打客服电话吗？", center.popupView<TextView>(R.id.tv_content)!!.text.toString())
        // The call permission is granted only at this point, after the popup is shown and before
        // it is confirmed.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        center.popupView<View>(R.id.tv_confirm)!!.performClick()
        assertEquals(Uri.parse("tel:" + app.getString(R.string.service_phone)), startedIntent(Intent.ACTION_DIAL).data)
    }

    @Test
    fun logOutDropsTheTokenAndShowsLogin() {
        signIn()
        val center = openCenter()
        row(center, "注销登录").performClick()
        center.popupView<TextView>(R.id.tv_confirm)!!.performClick()
        assertNull(ACache.get(app.cacheDir).getAsString("token"))
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // Checks only the CLEAR_TASK bit, so other flags on the intent do not affect the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertTrue(center.isFinishing)
    }

    @Test
    fun aboutShowsTheAppVersion() {
        signIn()
        val about = openFromCenter("关于我们", AboutActivity::class.java)
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        // The text shown is "v" followed by the package's versionName.
        assertEquals("v$version", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }
}
