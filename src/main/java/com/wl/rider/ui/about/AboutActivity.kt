/*
 * Shows the about screen: a toolbar with an up arrow, an app icon drawn above its label at a fixed
 * size, and a version string. The up arrow is routed through onBackPressed.
 */
package com.wl.rider.ui.about

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat
import com.valrizo.common.base.BaseActivity
import com.valrizo.common.util.DeviceUtil
import com.wl.rider.R

class AboutActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        initViews()

    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        // The bar exists only after setSupportActionBar, so the title is hidden and the up arrow
        // enabled once it is in place.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        val tv_icon =findViewById<TextView>(R.id.tv_icon)
        // These are the absolute left, top, right and bottom drawables declared on tv_icon in the
        // layout.
        val drawables: Array<Drawable> = tv_icon.compoundDrawables
        val drawable = drawables[1] //获取数组中包含的每一个Drawable对象，
        //在上下左右的顺序分别是：0左，1上，2右，3下
        //必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, DeviceUtil.dip2px(
                this,
                120f
        ), DeviceUtil.dip2px(this, 120f))
        //设置图片在上
        TextViewCompat.setCompoundDrawablesRelative(
                findViewById(R.id.tv_icon),
                null,
                drawable,
                null,
                null
        )
        // The shown version is a fixed string and is not read from the package info.
        findViewById<TextView>(R.id.tv_version).text = "v2.0"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)

    }
}
