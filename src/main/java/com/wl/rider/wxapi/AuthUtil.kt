/*
 * Runs an Alipay login authorization on a new thread and returns its result through the caller's
 * Handler, tagged with the given message code.
 */
package com.wl.rider.wxapi

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.AuthTask

/**
 * 支付宝登录授权信息
 */
object AuthUtil{
    /**
     * 支付宝登录授权
     */
    fun aliAuth(activity: Activity, authInfo: String, what: Int, handler: Handler) {
        val authRunnable = Runnable {
            val authTask = AuthTask(activity)
            // authV2 blocks until the user finishes, which is why it runs off the calling thread.
            val result = authTask.authV2(authInfo, true)
            val msg = Message()
            msg.what = what
            msg.obj = result
            handler.sendMessage(msg)
        }
        Thread(authRunnable).start()
    }
}
