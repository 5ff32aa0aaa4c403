/*
 * Drives the rider app's sign-in screens under Robolectric against the stub server. It covers the
 * login and register tabs, phone and account password login, SMS registration, WeChat and Alipay
 * logins that end in binding a phone, and quick login with first-password setup. Riders are seeded
 * by posting straight to StubServer. Results are read back from the token in ACache and from the
 * server's profile through detail. Clicks idle the main looper once, while steps that depend on a
 * server reply poll with waitFor. Started screens are popped from shadowOf(app)'s queue, so each
 * nextStarted or waitStarted call consumes an entry.
 */
package com.wl.rider

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import androidx.core.view.children
import androidx.navigation.findNavController
import com.lxj.xpopup.impl.LoadingPopupView
import com.valrizo.common.cache.ACache
import com.valrizo.common.util.SPUtils
import com.valrizo.welcomelib.ui.WelcomeActivity
import com.wl.rider.bean.WxInfo
import com.wl.rider.ui.bind.BindingActivity
import com.wl.rider.ui.bind.FastLoginFragment
import com.wl.rider.ui.face.FaceActivity
import com.wl.rider.ui.login.ChooseActivity
import com.wl.rider.ui.login.LoginActivity
import com.wl.rider.ui.login.LoginFragment
import com.wl.rider.ui.main.MainActivity
import com.wl.rider.wxapi.WXEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class SignInTest : AppTest() {
    /**
     * Each controller built here, including the one built directly in
     * setPasswordChecksLengthAndThatBothMatch, is added to this list so closeScreens can pause,
     * stop and destroy it after the test.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** Screens left open would stay subscribed to the event bus that carries WeChat's code. */
    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Runs the activity through setup and records its controller for teardown before returning the
     * instance.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()

    /** The app's start on a later launch: the splash routes to the login screen, then the only screen of its task. */
    private fun openLogin(): LoginActivity {
        // Both flags are written before the splash is created so that it sees the state of a later
        // launch rather than a first run.
        SPUtils.getInstance().put("agree", true)
        SPUtils.getInstance().put("isFirstRun", false)
        open(WelcomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        // Advances the main looper's clock by 2.5 seconds so that routing the splash has posted
        // with a delay runs and leaves its started intent on the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        // This is set before LoginActivity is created, so a look at the running tasks during its
        // startup shows a single-activity task.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setTasks(listOf(ActivityManager.RunningTaskInfo().apply { numActivities = 1 }))
        // The intent the splash started is popped and reused, so the login screen opens exactly as
        // routed.
        return open(LoginActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    /** A rider registered on the server with password 123456, not signed in here. */
    private fun rider(phone: String = newPhone()): String {
        // Registration happens only on the server: a code is requested, read back from the stub's
        // debug endpoint and sent with RegistByPhone, so the app holds no token for this phone.
        StubServer.post("SystemCommon/SendSmsCheckCode", """{"phoneNumber":"$phone"}""")
        StubServer.post("RiderAccount/RegistByPhone",
            """{"phoneNumber":"$phone","smsCode":"${StubServer.smsCode(phone)}","password":"123456"}""")
        return phone
    }

    /**
     * This is read again on each access from the same cache directory the app writes, so
     * assertions see the app's latest value, or null.
     */
    private val token: String? get() = ACache.get(app.cacheDir).getAsString("token")
    /**
     * Logs in directly against the server, bypassing the app, and yields only the code field: the
     * tests expect 200 when the password is accepted and 400 when it is refused.
     */
    private fun passwordLogin(phone: String, password: String) =
        StubServer.post("RiderAccount/LoginByPhone", """{"phoneNumber":"$phone","password":"$password"}""")["code"].asInt
    /**
     * Only the latest toast is returned, so tests call ShadowToast.reset before an action whenever
     * an earlier toast could match.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Runs whatever the click posted to the main looper, such as navigation. Replies from the
        // server still need waitFor.
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Null when the field shows no error, so comparing with a resource string checks both that an
     * error is set and what it says.
     */
    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()
    private fun Activity.enabled(id: Int) = findViewById<View>(id).isEnabled
    /**
     * A LoadingPopupView among the decor view's direct children means a request is still pending.
     */
    private fun Activity.loading() = (window.decorView as ViewGroup).children.any { it is LoadingPopupView }
    private fun waitStarted(): Intent {
        // Peeks first so that waiting does not consume the intent, then pops it, so nextStarted no
        // longer sees it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** Types the phone, asks the screen for an SMS code and reads it where the rider's phone gets it. */
    private fun Activity.smsCode(phone: String): String {
        type(R.id.et_phone, phone)
        // Clears earlier toasts so the wait below can only match the toast from this request.
        ShadowToast.reset()
        click(R.id.btn_code)
        waitFor { ShadowToast.showedToast("获取验证码成功") }
        return StubServer.smsCode(phone)
    }

    /** Binds a new phone on the binding screen the third-party login opened. */
    private fun bindPhone(bind: Activity) {
        // Waits until no loading popup remains before typing the phone and code.
        waitFor { !bind.loading() }
        val phone = newPhone()
        bind.type(R.id.et_code, bind.smsCode(phone))
        bind.click(R.id.btn_conform)
        // The toast and the profile are checked only after Main has started, once the binding
        // reply has been handled.
        waitFor { nextStarted() == MainActivity::class.java.name }
        assertEquals("您已成功绑定！", toast())
        // The profile is fetched with the token the app stored, which shows that this token
        // belongs to the newly bound phone.
        assertEquals(phone, detail(token)["phoneNumber"].asString)
    }

    /** WeChat login on the login screen. WeChat's part: it answers the auth request with [code] at the app's entry activity. */
    private fun wechatLogin(login: LoginActivity, code: String): Intent {
        // The WeChat icon sends the auth request. The next line plays WeChat's reply by opening
        // WXEntryActivity with a SendAuth response carrying code.
        login.click(R.id.iv_icon1)
        open(WXEntryActivity::class.java, weChatAnswer(code))
        // Returns the screen the app starts after handling the code: BindingActivity for an
        // unknown account, Main for a bound one.
        return waitStarted()
    }

    @Test
    fun tabsSwitchLoginAndRegisterAndAStoredTokenGoesToMain() {
        val login = openLogin()
        // Tab switches are checked on the nav graph's current destination rather than on views.
        val nav = login.findNavController(R.id.nav_host)
        login.click(R.id.tv_register)
        assertEquals(R.id.fragment_register, nav.currentDestination?.id)
        login.click(R.id.tv_login)
        assertEquals(R.id.fragment_login, nav.currentDestination?.id)
        assertNull(nextStarted())

        signIn()
        // With a token stored by signIn, a second launch makes the login screen finish itself and
        // start Main.
        assertTrue(openLogin().isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted())
    }

    @Test
    fun phoneAndPasswordLoginStoresTheTokenAndOpensMain() {
        val phone = rider()
        val login = openLogin()
        login.type(R.id.username, phone)
        login.type(R.id.password, "123456")
        // The button becomes enabled only once both fields pass validation, which here means an
        // 11-digit phone and a 6-character password.
        assertTrue(login.enabled(R.id.login))
        login.click(R.id.login)
        waitFor { nextStarted() == MainActivity::class.java.name }
        assertTrue(login.isFinishing)
        assertEquals(phone, detail(token)["phoneNumber"].asString)
    }

    @Test
    fun loginChecksPhoneAndPasswordAndShowsTheServersRefusal() {
        val login = openLogin()
        login.click(R.id.tv_register)
        login.click(R.id.tv_login)     // the login form made again
        // A 7-digit number is rejected as a phone with the invalid_phone text.
        login.type(R.id.username, "1380000")
        assertEquals(app.getString(R.string.invalid_phone), login.error(R.id.username))
        login.type(R.id.username, rider())
        // Five characters is short of a valid password, which keeps the login button disabled.
        login.type(R.id.password, "12345")
        assertEquals(app.getString(R.string.invalid_password), login.error(R.id.password))
        assertFalse(login.enabled(R.id.login))
        // A well-formed but wrong password passes the form checks, so the refusal below must come
        // from the server.
        login.type(R.id.password, "654321")
        ShadowToast.reset()
        login.click(R.id.login)
        waitFor { toast() == "手机号或密码错误" }
        // Exactly one toast was shown, and no token was stored and no screen started.
        assertEquals(1, ShadowToast.shownToastCount())
        assertNull(token)
        assertNull(nextStarted())
    }

    /** Account login, as the rider opens it: the chooser's launcher entry, then the account choice. */
    private fun openAccountLogin(): LoginActivity {
        // Finds the launcher entry for ChooseActivity. single fails the test if there is none or
        // more than one, so the chooser starts the way the launcher would start it.
        val entry = app.packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .single { it.activityInfo.name == ChooseActivity::class.java.name }
        val choose = open(ChooseActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, entry.activityInfo.name))
        // The second radio button chooses account login, and it must be checked before the button
        // is clicked.
        choose.findViewById<RadioButton>(R.id.radioButton2).isChecked = true
        choose.click(R.id.button)
        return open(LoginActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun accountLoginFromTheChooserStoresTheTokenAndOpensFaceEntry() {
        val phone = rider()
        val login = openAccountLogin()
        // In account login the register tab is hidden and the nav host starts on fragment_login2
        // instead of fragment_login.
        assertEquals(View.INVISIBLE, login.findViewById<View>(R.id.tv_register).visibility)
        assertEquals(R.id.fragment_login2, login.findNavController(R.id.nav_host).currentDestination?.id)
        login.type(R.id.username, phone)
        login.type(R.id.password, "123456")
        login.click(R.id.login)
        // Account login leads to FaceActivity, not Main.
        waitFor { nextStarted() == FaceActivity::class.java.name }
        assertEquals(phone, detail(token)["phoneNumber"].asString)
    }

    @Test
    fun accountLoginByTheKeyboardsDoneKey() {
        val phone = rider()
        val login = openAccountLogin()
        login.type(R.id.username, phone)
        login.type(R.id.password, "123456")
        // Done on the password field submits the form just as the login button does.
        login.findViewById<EditText>(R.id.password).onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor { nextStarted() == FaceActivity::class.java.name }
        assertFalse(login.loading())
    }

    @Test
    fun registerWithTheSmsCodeTheServerSent() {
        val login = openLogin()
        login.click(R.id.tv_register)
        val phone = newPhone()
        // smsCode types the phone, waits for the success toast and returns the code, which is then
        // typed here.
        login.type(R.id.et_code, login.smsCode(phone))
        login.type(R.id.et_password, "abc123")
        login.type(R.id.et_password_again, "abc123")
        login.click(R.id.btn_register)
        waitFor { toast() == "注册成功！请您登陆" }
        // A direct login with the new password succeeding shows that registration stored it.
        assertEquals(200, passwordLogin(phone, "abc123"))
    }

    @Test
    fun registerChecksTheFieldsAndRefusesAWrongCode() {
        val login = openLogin()
        login.click(R.id.tv_register)
        login.type(R.id.et_phone, "1234")
        assertEquals(app.getString(R.string.user_phone_error), login.error(R.id.et_phone))
        val phone = newPhone()
        val code = login.smsCode(phone)
        login.type(R.id.et_password, "abc123")
        // A second password that differs by one character marks et_password_again and disables the
        // register button.
        login.type(R.id.et_password_again, "abc124")
        assertEquals(app.getString(R.string.user_password_again_error), login.error(R.id.et_password_again))
        assertFalse(login.enabled(R.id.btn_register))
        login.type(R.id.et_password_again, "abc123")
        login.click(R.id.btn_register)
        // With no code typed, the refusal is already shown by the time the click returns, without
        // waitFor.
        assertEquals("验证码不能为空", toast())
        // Chooses a six-digit code that differs from the one sent: 000000, or 111111 if 000000 was
        // the code sent.
        login.type(R.id.et_code, if (code == "000000") "111111" else "000000")
        login.click(R.id.btn_register)
        waitFor { toast() == "验证码错误" }
        // 400 from a direct login shows the rider was never registered.
        assertEquals(400, passwordLogin(phone, "abc123"))
    }

    @Test
    fun wechatLoginOfANewRiderBindsAPhoneThenWechatAloneSignsIn() {
        // Made unique in this run from newPhone, so the first login is for a WeChat account not
        // yet seen.
        val code = "wx-" + newPhone()
        val intent = wechatLogin(openLogin(), code)
        assertEquals("bind", intent.getStringExtra("content"))
        bindPhone(open(BindingActivity::class.java, intent))
        val rider = detail(token)
        // The unionId passed to the binding screen in wxInfo must appear on the server profile as
        // wxUnionId.
        assertEquals(intent.getParcelableExtra<WxInfo>("wxInfo")!!.unionId, rider["wxUnionId"].asString)

        // Clearing the cache drops the token, so the second WeChat login with the same code must
        // reach Main on its own and as the same rider.
        ACache.get(app.cacheDir).clear()
        assertEquals(MainActivity::class.java.name, wechatLogin(openLogin(), code).component?.className)
        assertEquals(rider["phoneNumber"], detail(token)["phoneNumber"])
    }

    @Test
    fun alipayLoginOfANewRiderBindsAPhoneWithTheAlipayUser() {
        val login = openLogin()
        login.click(R.id.iv_icon2)
        waitFor { !login.loading() }
        // Alipay's part: its app answers the SDK's auth task, which hands the result map to the screen's handler.
        val fragment = login.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.fragments[0]
        val handler = LoginFragment::class.java.getDeclaredField("handler").apply { isAccessible = true }.get(fragment) as Handler
        val user = newPhone()
        // resultStatus 9000 with success=true and result_code=200 stands for a granted auth. The
        // auth_code and alipay_open_id are made unique from newPhone.
        handler.obtainMessage(0, mapOf("resultStatus" to "9000", "memo" to "",
            "result" to "success=true&result_code=200&auth_code=ac$user&alipay_open_id=2088$user")).sendToTarget()
        val intent = waitStarted()
        assertEquals("bind", intent.getStringExtra("content"))
        bindPhone(open(BindingActivity::class.java, intent))
        assertTrue(detail(token)["aliUserId"].asString.isNotEmpty())
    }

    /** Signs in by SMS code on the quick-login screen, opened from the login screen's link. */
    private fun quickLogin(phone: String): BindingActivity {
        // The forget link opens BindingActivity in its quick-login form.
        openLogin().click(R.id.forget)
        val fast = open(BindingActivity::class.java, shadowOf(app).nextStartedActivity)
        fast.type(R.id.et_code, fast.smsCode(phone))
        assertTrue(fast.enabled(R.id.login))
        fast.click(R.id.login)
        waitFor { !fast.loading() }
        return fast
    }

    @Test
    fun quickLoginBySmsCodeThenSettingAFirstPassword() {
        val phone = newPhone()
        val fast = quickLogin(phone)
        // A new phone signs in and gets a token, but no screen starts, because the same activity
        // moves on to the password step.
        assertEquals(phone, detail(token)["phoneNumber"].asString)
        assertNull(nextStarted())
        fast.type(R.id.et_password, "pass12")
        fast.type(R.id.et_password_again, "pass12")
        fast.click(R.id.btn_conform)
        waitFor { nextStarted() == MainActivity::class.java.name }
        assertEquals("您已成功设置密码", toast())
        assertEquals(200, passwordLogin(phone, "pass12"))
        fast.onBackPressed()           // back from the password step: the quick login stays
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fast.supportFragmentManager.fragments.last() is FastLoginFragment)
    }

    @Test
    fun quickLoginOfARiderWithAPasswordOpensMain() {
        // A rider who already has a password goes straight to Main, and the quick-login screen
        // finishes.
        val fast = quickLogin(rider())
        assertEquals(MainActivity::class.java.name, nextStarted())
        assertTrue(fast.isFinishing)
    }

    @Test
    fun setPasswordChecksLengthAndThatBothMatch() {
        signIn()
        val binding = Robolectric.buildActivity(BindingActivity::class.java,
            Intent(app, BindingActivity::class.java).putExtra("content", "fast")).setup().also { opened += it }
        // The same instance first shows the "fast" step, and newIntent then delivers "setPwd" to
        // it.
        binding.newIntent(Intent(app, BindingActivity::class.java).putExtra("content", "setPwd"))
        shadowOf(Looper.getMainLooper()).idle()
        val set = binding.get()
        set.type(R.id.et_password, "12345")
        set.type(R.id.et_password_again, "12345")
        assertEquals(app.getString(R.string.invalid_password), set.error(R.id.et_password))
        set.type(R.id.et_password, "123456")
        set.type(R.id.et_password_again, "123457")
        assertEquals(app.getString(R.string.user_password_again_error), set.error(R.id.et_password_again))
        assertFalse(set.enabled(R.id.btn_conform))
        set.type(R.id.et_password_again, "123456")
        assertTrue(set.enabled(R.id.btn_conform))
        // Changing the first password after both matched disables the button again, because the
        // match is checked again on every edit.
        set.type(R.id.et_password, "1234567")
        assertFalse(set.enabled(R.id.btn_conform))
    }
}
