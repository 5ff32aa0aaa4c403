/*
 * Acts as a splash screen that gates startup on a stored agreement flag and then schedules
 * navigation. An agreement popup is shown until "agree" is true. Confirming stores the flag and
 * runs the same startup steps as the agreed path, while cancelling closes the activity. Startup
 * sends a first-time user to GuideActivity, then posts a runnable that routes onward, and
 * onDestroy removes that runnable if it is still pending.
 */
package com.valrizo.welcomelib.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.valrizo.common.util.SPUtils
import com.valrizo.welcomelib.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.orhanobut.logger.Logger

class WelcomeActivity : AppCompatActivity() {
    /**
     * These two are set only once startup begins, so they stay null while the agreement popup is
     * open, and onDestroy then has nothing to cancel.
     */
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d("onCreate")
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val isAgree = SPUtils.getInstance().getBoolean("agree", false)
        if (!isAgree) {
            val popupView: BasePopupView = XPopup.Builder(this).asCustom(AgreementView(this)
                    .setListener(object : OnConfirmListener {
                        override fun onConfirm() {
                            // The flag is saved before startup runs, so the popup is not shown
                            // again on later launches.
                            SPUtils.getInstance().put("agree", true)
                            firstRun()
                            setContentView(R.layout.activity_welcome)
                            handler = Handler()
                            runnable = initRunnable()
                            // The delay is the time since the stored attach time, capped at 2500
                            // ms: attaching 800 ms ago gives 800, and 4000 ms ago gives 2500. If
                            // the key is missing, the default of 0 makes the difference huge, so
                            // the cap applies.
                            val startTime = SPUtils.getInstance().getLong("application_attach_time", 0)
                            val durationTime = System.currentTimeMillis() - startTime
                            if (handler != null) {
                                if (durationTime > 2500) {
                                    handler?.postDelayed(runnable, 2500)
                                } else {
                                    handler?.postDelayed(runnable, durationTime)
                                }
                            }
                        }
                    }, object : OnCancelListener {
                        override fun onCancel() {
                            finish()
                        }
                    }))
            popupView.show()
        } else {
            firstRun()
            setContentView(R.layout.activity_welcome)
            handler = Handler()
            runnable = initRunnable()
            val startTime = SPUtils.getInstance().getLong("application_attach_time", 0)
            val durationTime = System.currentTimeMillis() - startTime
            if (handler != null) {
                if (durationTime > 2500) {
                    handler?.postDelayed(runnable, 2500)
                } else {
                    handler?.postDelayed(runnable, durationTime)
                }
            }
        }
    }

    private fun firstRun() {
        // The flag defaults to true, so the guide opens on the first launch, and it is cleared
        // before the guide starts so later launches skip it.
        val isFirstRun = SPUtils.getInstance().getBoolean("isFirstRun", true)
        if (isFirstRun) {
            SPUtils.getInstance().put("isFirstRun", false)
            val intent = Intent(this@WelcomeActivity, GuideActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    private fun initRunnable(): Runnable {
        return Runnable { //如果有骑手
            // Uses the same routing as the GuideActivity button: login when the package name
            // contains "rider", otherwise the main screen, in a cleared task.
            if (packageName.contains("rider")) {
                ARouter.getInstance().build("/user/login").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                finish()
            } else {
                ARouter.getInstance().build("/app/main").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                finish()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The property is copied into a local so the null check and the removal see the same
        // value, since the property is mutable.
        val runnable = this.runnable
        if (runnable != null) {
            handler?.removeCallbacks(runnable)
        }
        handler = null
    }
}
