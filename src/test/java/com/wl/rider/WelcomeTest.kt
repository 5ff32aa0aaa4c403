/*
 * Checks the app's start from its launcher intent. On a first launch WelcomeActivity asks for
 * agreement, and confirming stores agree=true and opens GuideActivity. The guide is a three-page
 * pager whose dot row follows the page and whose enter button is hidden on the middle page, shown
 * on the last and leads to LoginActivity. Cancelling finishes WelcomeActivity without starting
 * anything. With agree and isFirstRun already set, no popup appears and LoginActivity follows
 * after a delay.
 */
package com.wl.rider

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.valrizo.common.util.SPUtils
import com.valrizo.welcomelib.ui.GuideActivity
import com.valrizo.welcomelib.ui.WelcomeActivity
import com.wl.rider.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class WelcomeTest : AppTest() {
    /** The app's start: the launcher activity the manifest names. */
    private fun launch() = Robolectric.buildActivity(
        WelcomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()

    @Test
    fun firstLaunchConfirmsAgreementShowsGuideThenLogin() {
        val welcome = launch()
        welcome.popupView<TextView>(R.id.tv_confirm)!!.performClick()
        assertTrue(SPUtils.getInstance().getBoolean("agree", false))
        // Takes the started intent off Robolectric's record of started activities; the guide is
        // then built from that same intent.
        val guideIntent = shadowOf(app).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, guideIntent.component?.className)

        val guide = Robolectric.buildActivity(GuideActivity::class.java, guideIntent).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.viewPager)
        val enter = guide.findViewById<View>(R.id.button)
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 1
        assertEquals(View.GONE, enter.visibility)
        val dots = guide.findViewById<ViewGroup>(R.id.indicatorLayout)
        // With page 1 current, only the middle dot uses welcome_ic_dot and the other two use
        // welcome_ic_dot_normal.
        assertEquals(listOf(R.drawable.welcome_ic_dot_normal, R.drawable.welcome_ic_dot, R.drawable.welcome_ic_dot_normal),
            (0..2).map { shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId })
        pager.currentItem = 2
        assertEquals(View.VISIBLE, enter.visibility)
        enter.performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted())
    }

    @Test
    fun laterLaunchGoesStraightToLoginAfterItsDelay() {
        SPUtils.getInstance().put("agree", true)
        // Both flags are set before launch, since the expected behaviour starts as WelcomeActivity
        // opens.
        SPUtils.getInstance().put("isFirstRun", false)
        val welcome = launch()
        assertNull(welcome.popupView<View>(R.id.tv_confirm))
        // Moving the main looper 2.5 s forward runs the delayed move to LoginActivity without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertEquals(LoginActivity::class.java.name, nextStarted())
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun cancellingTheAgreementClosesTheApp() {
        val welcome = launch()
        welcome.popupView<TextView>(R.id.tv_cancel)!!.performClick()
        assertTrue(welcome.isFinishing)
        assertEquals(null, nextStarted())
    }
}
