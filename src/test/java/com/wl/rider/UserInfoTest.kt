/*
 * Drives the rider's personal-info screen under Robolectric and checks each change both on screen
 * and in the account detail returned by detail(token). Every test signs in first, then reaches
 * UserInfoActivity from the centre entry 个人信息. Text edits go through EditActivity, opened by
 * clicking a row of that screen, and the row decides which fields the form shows. Results that
 * need a server round trip are polled with waitFor, not asserted right after a click.
 */
package com.wl.rider

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.wl.rider.bean.WxInfo
import com.wl.rider.ui.bind.BindingActivity
import com.wl.rider.ui.info.UserInfoActivity
import com.wl.rider.ui.info.edit.EditActivity
import com.wl.rider.ui.login.LoginActivity
import com.wl.rider.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import java.net.URL

class UserInfoTest : AppTest() {
    private fun openInfo() = openFromCenter("个人信息", UserInfoActivity::class.java)

    /**
     * Each call opens a fresh info screen, clicks the given row and returns the EditActivity that
     * click started, so editFormsRefuseBadInput works on three separate forms.
     */
    private fun openEdit(row: Int): EditActivity {
        openInfo().findViewById<View>(row).performClick()
        return started(EditActivity::class.java)
    }


    @Test
    fun headPhotoChosenInTheGalleryIsUploadedAndSaved() {
        val token = signIn()
        val info = openInfo()
        val photo = pickPhoto(info, R.id.tr_image, "head.png")
        // Polls until headImage holds a path. That path is relative, so it is fetched from
        // StubServer.host, and the downloaded size must equal the local file's length.
        waitFor { detail(token)["headImage"].asString.isNotEmpty() }
        assertEquals(photo.length().toInt(), URL(StubServer.host + detail(token)["headImage"].asString).readBytes().size)
    }

    @Test
    fun serviceAreaPickedAndSaved() {
        val token = signIn()
        val info = openInfo()
        info.findViewById<View>(R.id.tr_area).performClick()
        (info.popupView<ViewGroup>(R.id.wheelView)!!.getChildAt(2) as NumberPicker).value = 1 // the district wheel
        info.popupView<TextView>(R.id.tv_confirm)!!.performClick()
        waitFor { detail(token)["serviceAreaCodes"].asString == "440304" }
        assertEquals("福田区", detail(token)["serviceAreaDist"].asString)
        assertEquals("广东省 深圳市 福田区", info.findViewById<TextView>(R.id.tv_area).text.toString())
    }

    @Test
    fun weChatAnswerOpensTheBindingScreenWithTheWeChatUser() {
        signIn()
        val info = openInfo()
        info.findViewById<View>(R.id.tr_weChat).performClick()
        val code = "wx-" + newPhone()
        // WXEntryActivity is started with the intent that weChatAnswer(code) builds, after the tap
        // on the WeChat row; the test then expects BindingActivity to be started.
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswer(code)).setup()
        val binding = startedIntent(BindingActivity::class.java.name)
        // The expected unionId is read from StubServer for the same code instead of being written
        // into the test.
        val wx = StubServer.post("SystemCommon/WechatAppGetUserInfo", """{"code":"$code"}""").getAsJsonObject("data")
        assertEquals("bind", binding.getStringExtra("content"))
        assertEquals(wx["unionId"].asString, binding.getParcelableExtra<WxInfo>("wxInfo")!!.unionId)
    }

    @Test
    fun nicknameEdited() {
        val token = signIn()
        val edit = openEdit(R.id.tr_nickname)
        edit.type(R.id.et_text, "老王")
        edit.findViewById<View>(R.id.btn_conform).performClick()
        waitFor { edit.isFinishing }
        assertEquals("老王", detail(token)["nickName"].asString)
    }

    @Test
    fun passwordChangedWithTheOldOne() {
        val phone = newPhone()
        val token = signIn(phone)
        val edit = openEdit(R.id.tr_password)
        // 123456 is the password the test expects signIn to have set; the phone test later logs in
        // with it too.
        edit.type(R.id.et_old_pwd, "123456")
        edit.type(R.id.et_password, "654321")
        edit.type(R.id.et_password_again, "654321")
        edit.findViewById<View>(R.id.btn_conform).performClick()
        startedIntent(LoginActivity::class.java.name)
        assertEquals(phone, detail(token)["phoneNumber"].asString) // the session the app keeps still works
        // A code of 200 from a direct login with the new password proves the change was stored,
        // not only that the screen moved on.
        assertEquals(200, StubServer.post("RiderAccount/LoginByPhone", """{"phoneNumber":"$phone","password":"654321"}""")["code"].asInt)
    }

    @Test
    fun phoneChangedWithBothSmsCodes() {
        val old = newPhone()
        val new = newPhone()
        val token = signIn(old)
        val edit = openEdit(R.id.tr_phone)
        edit.type(R.id.et_old_phone, old)
        edit.findViewById<View>(R.id.btn_code).performClick()
        edit.type(R.id.et_phone_again, new)
        edit.findViewById<View>(R.id.btn_code_2).performClick()
        // Polls the debug SMS endpoint until it answers code 200 for both numbers, and only then
        // reads the two codes with smsCode.
        waitFor { listOf(old, new).all { StubServer.get("/debug/sms?phone=$it")["code"].asInt == 200 } }
        edit.type(R.id.et_code, StubServer.smsCode(old))
        edit.type(R.id.et_code_2, StubServer.smsCode(new))
        edit.findViewById<View>(R.id.btn_conform).performClick()
        startedIntent(LoginActivity::class.java.name)
        assertEquals(new, detail(token)["phoneNumber"].asString)
        assertEquals(200, StubServer.post("RiderAccount/LoginByPhone", """{"phoneNumber":"$new","password":"123456"}""")["code"].asInt)
    }

    @Test
    fun editFormsRefuseBadInput() {
        val token = signIn()
        val nickname = openEdit(R.id.tr_nickname)
        nickname.findViewById<View>(R.id.btn_conform).performClick()
        assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast())

        val password = openEdit(R.id.tr_password)
        password.type(R.id.et_old_pwd, "123456")
        password.type(R.id.et_password, "654321")
        password.type(R.id.et_password_again, "654322")
        assertFalse(password.findViewById<View>(R.id.btn_conform).isEnabled)
        assertEquals("两次输入的密码不一致", password.findViewById<EditText>(R.id.et_password_again).error.toString())
        password.type(R.id.et_old_pwd, "000000")
        password.type(R.id.et_password_again, "654321")
        // The button is enabled again once the new passwords match, even with a wrong old
        // password; that password is refused only after the click, by the 原密码错误 toast.
        assertTrue(password.findViewById<View>(R.id.btn_conform).isEnabled)
        password.findViewById<View>(R.id.btn_conform).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "原密码错误" }

        val phone = openEdit(R.id.tr_phone)
        phone.type(R.id.et_old_phone, detail(token)["phoneNumber"].asString)
        phone.findViewById<View>(R.id.btn_conform).performClick()
        assertEquals("验证码不能为空", phone.findViewById<EditText>(R.id.et_code).error.toString())
        phone.type(R.id.et_code, "000000")
        phone.type(R.id.et_phone_again, newPhone())
        phone.type(R.id.et_code_2, "000000")
        phone.findViewById<View>(R.id.btn_conform).performClick()
        // With every field filled but both codes set to 000000, the refusal arrives later as the
        // toast 验证码错误, so the test waits for it.
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
    }
}
