/*
 * Walks a newly signed-in rider through real-name verification and face entry. The first test
 * follows the prompt MainActivity shows into VerifiedActivity and submits a card number with a bad
 * check digit, then a good one. It then checks the server record, cardNum in SPUtils, the missing
 * prompt and the 已认证 label. The second test enters a face photo.
 */
package com.wl.rider

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valrizo.common.util.SPUtils
import com.wl.rider.ui.face.FaceActivity
import com.wl.rider.ui.info.UserInfoActivity
import com.wl.rider.ui.main.MainActivity
import com.wl.rider.ui.verified.VerifiedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class VerifiedTest : AppTest() {

    @Test
    fun badIdRefusedGoodIdWithPhotosAcceptedAndMainStopsAsking() {
        val token = signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { main.get().popupView<TextView>(R.id.tv_content)?.text.toString() == "你还没有实名认证" }
        main.get().popupView<TextView>(R.id.tv_confirm)!!.performClick()
        val form = started(VerifiedActivity::class.java)
        form.findViewById<EditText>(R.id.et_name).setText("王五")
        form.findViewById<EditText>(R.id.et_cardNum).setText("110101199003074478") // check digit wrong
        pickPhoto(form, R.id.iv_01, "front.png")
        pickPhoto(form, R.id.iv_02, "back.png")
        val submit = form.findViewById<View>(R.id.btn_submit)
        // the rider taps again while the photos are still being uploaded
        waitFor { submit.performClick(); ShadowToast.getTextOfLatestToast() == "无效的证件号码，请重新输入！" }
        // An empty idCardNumber shows the refused number was not saved.
        assertEquals("", detail(token)["idCardNumber"].asString)

        // Only the last digit changes. Under the ID check-digit standard, the weighted first 17
        // digits sum to 214, 214 mod 11 is 5, and 5 maps to check digit 7.
        form.findViewById<EditText>(R.id.et_cardNum).setText("110101199003074477")
        submit.performClick()
        waitFor { form.isFinishing }
        assertEquals("王五", detail(token)["realName"].asString)
        assertEquals("110101199003074477", detail(token)["idCardNumber"].asString)

        // Pausing and resuming main lets it look at the verification state again; the test waits
        // for cardNum in SPUtils before checking the prompt.
        main.pause().resume()
        waitFor { SPUtils.getInstance().getString("cardNum") == "110101199003074477" }
        assertNull(main.get().popupView<TextView>(R.id.tv_content))
        val info = openFromCenter("个人信息", UserInfoActivity::class.java)
        waitFor { info.findViewById<TextView>(R.id.tv_verified).text.toString() == "已认证" }
    }

    @Test
    fun facePhotoUploadedAndEntered() {
        signIn()
        imageFile("pic_rider.png") // where the camera leaves the photo
        val face = Robolectric.buildActivity(FaceActivity::class.java).setup().get()
        face.onRequestPermissionsResult(1, arrayOf(), IntArray(0))    // the camera request was interrupted
        face.findViewById<View>(R.id.btn_apply).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "录入成功" }
    }
}
