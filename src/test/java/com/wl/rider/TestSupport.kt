package com.wl.rider

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.valrizo.common.cache.ACache
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import com.tencent.mm.opensdk.channel.a.b as WeChatChecksum

/** Each test runs on a new Application, against the stub server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startApp() {
        StubServer.start()
        // ARouter keeps the Application it was started with in static state, which outlives a test.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, app)
    }

    fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /** A new rider registered on the server, signed in as the app stores it; answers the token. */
    fun signIn(phone: String = newPhone()): String {
        StubServer.post("SystemCommon/SendSmsCheckCode", """{"phoneNumber":"$phone"}""")
        StubServer.post("RiderAccount/RegistByPhone",
            """{"phoneNumber":"$phone","smsCode":"${StubServer.smsCode(phone)}","password":"123456"}""")
        val token = StubServer.post("RiderAccount/LoginByPhone", """{"phoneNumber":"$phone","password":"123456"}""")
            .getAsJsonObject("data")["token"].asString
        ACache.get(app.cacheDir).put("token", token)
        return token
    }

    /** The rider's position, where Android's location service holds it (the rider has allowed what the map asks). */
    fun setPosition(latitude: Double, longitude: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
    }
}

private var phones = 0

/** A phone number no other test has used in this run. */
fun newPhone(): String = "139" + (System.currentTimeMillis() % 100_000).toString().padStart(5, '0') + (phones++ % 1000).toString().padStart(3, '0')

/** The rider's profile as the server holds it. */
fun detail(token: String?): JsonObject = StubServer.post("RiderAccount/GetDetail", "{}", token).getAsJsonObject("data")

/** Waits until the app asks to start this screen (by class name or action, skipping others); answers the intent. */
fun AppTest.startedIntent(name: String): Intent {
    var found: Intent? = null
    waitFor { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == name || it.action == name }?.also { found = it } != null }
    return found!!
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/** WeChat's part: the answer the WeChat app sends to the app's entry activity once the rider agrees. */
fun AppTest.weChatAnswer(code: String): Intent {
    val content = "weixin://sendresp"
    return Intent().setClassName(app.packageName, app.packageName + ".wxapi.WXEntryActivity")
        .putExtras(Bundle().also { SendAuth.Resp().apply { this.code = code }.toBundle(it) })
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_sdkVersion", Build.SDK_INT)
        .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_content", content)
        .putExtra("_mmessage_checksum", WeChatChecksum.a(content, Build.SDK_INT, "com.tencent.mm"))
}

/** A view of a popup (popups sit on the window's decor view). */
fun <T : View> Activity.popupView(id: Int): T? = window.decorView.findViewById(id)

/** The stub back end from stubs/server, started once for the whole run on the address in "rider.host". */
object StubServer {
    val host: String = System.getProperty("rider.host")

    @Synchronized
    fun start() {
        if (runCatching { get("/debug/sms?phone=0") }.isSuccess) return
        val process = ProcessBuilder("python3", "stubs/server/server.py", "--port", URL(host).port.toString())
            .redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val output = BufferedReader(InputStreamReader(process.inputStream))
        while (output.readLine()?.startsWith("rider stub server on") == false) Unit
        Thread { while (output.readLine() != null) Unit }.apply { isDaemon = true }.start()
    }

    fun get(path: String): JsonObject = call(URL(host + path).openConnection() as HttpURLConnection)

    fun post(path: String, body: String, token: String? = null): JsonObject {
        val connection = URL("$host/api/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("token", it) }
        connection.outputStream.use { it.write(body.toByteArray()) }
        return call(connection)
    }

    private fun call(connection: HttpURLConnection): JsonObject =
        JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject

    /** The last SMS code the server sent to the phone, as the rider reads it there. */
    fun smsCode(phone: String): String = get("/debug/sms?phone=$phone")["data"].asString
}

/** Runs the main looper until the condition holds: network answers arrive from other threads. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}
