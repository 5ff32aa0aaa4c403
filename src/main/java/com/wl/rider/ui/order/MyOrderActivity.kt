/*
 * Shows the rider's orders as three swipeable tabs, each an OrderStateFragment built from one
 * title, with the tab strip tied to the pager and the starting tab taken from the launching
 * intent's "currentPage" extra; the toolbar's up arrow goes back.
 */
package com.wl.rider.ui.order

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.valrizo.common.base.BaseActivity
import com.valrizo.common.util.ToolbarHelper
import com.wl.rider.R

import kotlinx.android.synthetic.main.activity_my_order.*

/**
 * 我的订单
 */
class MyOrderActivity : BaseActivity() {
    private lateinit var adapter: FragmentPagerAdapter

    // Tab order and fragment order both follow this array: index 0 is 全部, 1 is 已取消 and 2 is 已完成,
    // so a caller passing currentPage 2 lands on 已完成.
    private var titles = arrayOf("全部", "已取消", "已完成")
    private var fragments = mutableListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        initViews()
    }
    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        if(supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        ToolbarHelper.addMiddleTitle(this, "我的订单", Color.BLACK, toolbar)

        // Cleared first so that a repeated call does not stack a second set of fragments behind
        // the first.
        fragments.clear()
        titles.forEach {
            fragments.add(OrderStateFragment.newInstance(it))
        }
        adapter = initPagerAdapter()
        tabLayout.setupWithViewPager(viewPager)
        viewPager.adapter = adapter

        val extras = intent.extras

        extras?.let {
            // A missing key gives 0, the 全部 tab; with no extras at all the pager keeps its default
            // first page.
            val currentPage = it.getInt("currentPage", 0)
            viewPager.setCurrentItem(currentPage)
        }

    }

    private fun initPagerAdapter(): FragmentPagerAdapter {
        // With this behavior only the visible page's fragment reaches RESUMED, while off-screen
        // ones are held at STARTED.
        return object : FragmentPagerAdapter(supportFragmentManager
                , FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home ->  onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
