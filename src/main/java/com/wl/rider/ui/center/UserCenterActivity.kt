/*
 * Shows the personal center screen by inflating its layout; it holds no other logic.
 */
package com.wl.rider.ui.center

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.wl.rider.R

/**
 * 个人中心页面
 */
class UserCenterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_center)
    }
}
