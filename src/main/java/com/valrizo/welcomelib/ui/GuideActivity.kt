/*
 * Shows three full-screen images in a swipeable pager, with dot indicators and a button that
 * appears on the last page. init sets the adapter, builds the dots, then registers a listener that
 * keeps the dots and the button in step with the selected page. The button routes with ARouter to
 * login when the package name contains "rider", otherwise to the main screen, and finishes this
 * activity.
 */
package com.valrizo.welcomelib.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.valrizo.welcomelib.R
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : AppCompatActivity() {
    // Holds the drawable for each page, in order, and its size is the page count. The dot loops
    // and the last-page check use the fixed indices 0..2, so they match only while this array
    // holds three entries.
    val images = intArrayOf(
        R.drawable.welcome_ic_01, R.drawable.welcome_ic_02, R.drawable.welcome_ic_03
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_guide)
        init()
    }

    private fun init() {
        viewPager.adapter = getPageAdapter()
        initIndicator()
        viewPagerChange()
        button.setOnClickListener {
            //如果有骑手
            if (packageName.contains("rider")) {
                // NEW_TASK with CLEAR_TASK makes the target the root of a fresh task, so Back from
                // there does not return to the guide.
                ARouter.getInstance().build("/user/login").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                finish()
            } else {
                ARouter.getInstance().build("/app/main").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                finish()
            }
        }
    }

    private fun getPageAdapter(): PagerAdapter {
        return object : PagerAdapter() {
            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // instantiateItem returns the page view itself as its key, so a plain comparison
                // identifies the page.
                return view == obj
            }

            override fun getCount(): Int {
                return images.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val iv = AppCompatImageView(this@GuideActivity)
                iv.setImageResource(images[position])
                container.addView(iv)
                return iv
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
    }

    private fun initIndicator() {
        for (i in 0..2) {
            val iv = AppCompatImageView(this)
            // Dot 0 starts selected here because the pager does not call onPageSelected for the
            // initial page.
            if (i == 0) {
                iv.setImageResource(R.drawable.welcome_ic_dot)
            } else {
                iv.setImageResource(R.drawable.welcome_ic_dot_normal)
            }
            val lp = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.leftMargin = 10
            lp.rightMargin = 10
            indicatorLayout.addView(iv, lp)
        }
    }

    private fun viewPagerChange() {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                for (i in 0..2) {
                    // Positions run 0..2 here, so the modulo changes nothing: selecting page 1
                    // marks dot 1 and resets dots 0 and 2.
                    if (position % images.size == i) {
                        (indicatorLayout.getChildAt(i) as AppCompatImageView).setImageResource(R.drawable.welcome_ic_dot)
                    } else {
                        (indicatorLayout.getChildAt(i) as AppCompatImageView).setImageResource(R.drawable.welcome_ic_dot_normal)
                    }
                }
                if (position == 2) {
                    button.visibility = View.VISIBLE
                } else {
                    button.visibility = View.GONE
                }
            }
        })
    }
}
