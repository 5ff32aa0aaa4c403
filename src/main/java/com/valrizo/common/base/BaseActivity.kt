/*
 * Activity base class whose toast helper shows a short toast with the given message on this
 * activity.
 */
package com.valrizo.common.base

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    fun toast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
