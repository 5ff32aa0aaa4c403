package com.wl.rider

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.wl.rider.ui.center.UserCenterActivity
import com.wl.rider.ui.main.MainActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File


/** The screen the app asks to start, as Android creates it. */
fun <T : Activity> AppTest.started(screen: Class<T>): T = Robolectric.buildActivity(screen, startedIntent(screen.name)).setup().get()

/** The main screen, as the app opens it for a signed-in rider. */
fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** The user centre as the rider opens it: the head icon on the main screen. */
fun AppTest.openCenter(): UserCenterActivity {
    openMain().findViewById<View>(R.id.iv_image).performClick()
    return started(UserCenterActivity::class.java)
}

/** Opens the screen behind the user centre's menu row with this label. */
fun <T : Activity> AppTest.openFromCenter(label: String, screen: Class<T>): T {
    row(openCenter(), label).performClick()
    return started(screen)
}

/** Lays the whole list out at once, as on a very tall screen (every row is bound, as when scrolled through). */
fun layOutTall(list: RecyclerView) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 10000)
}

/** The user centre's menu row with this label. */
fun row(center: UserCenterActivity, label: String): View {
    val list = (center.findViewById<ViewGroup>(R.id.id_container).let { it as? RecyclerView ?: it.getChildAt(0) }) as RecyclerView
    layOutTall(list)
    return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_text)?.text == label }
}

/** A small real PNG (40 x 30) in the app's cache, as a camera or gallery leaves one. */
fun AppTest.imageFile(name: String): File = File(app.cacheDir, name).apply {
    outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/**
 * Taps the view that opens the gallery and answers as the gallery does, with a photo the test wrote; answers
 * that file. A rider takes longer than the gallery's double-tap guard (0.8 s) between two picks.
 */
fun AppTest.pickPhoto(screen: Activity, picker: Int, name: String): File {
    Thread.sleep(800)
    screen.findViewById<View>(picker).performClick()
    val photo = imageFile(name)
    val media = LocalMedia().apply { compressPath = photo.path; isCompressed = true }
    shadowOf(screen).callOnActivityResult(shadowOf(screen).nextStartedActivityForResult.requestCode, Activity.RESULT_OK,
        PictureSelector.putIntentResult(arrayListOf(media)))
    return photo
}

/** A file uploaded the way the app uploads one; answers its path on the server. */
fun upload(file: File, token: String): String = JsonParser.parseString(OkHttpClient().newCall(
    Request.Builder().url(StubServer.host + "/api/SystemCommon/UploadFile").header("token", token)
        .post(MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("formFile", file.name, RequestBody.create(MediaType.parse("image/png"), file)).build())
        .build()).execute().body()!!.string()).asJsonObject["data"].asString
