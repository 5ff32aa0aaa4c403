/*
 * Shows a paged list of grab orders near a location, refreshed by swipe, loaded further by
 * scrolling, and grabbed by tapping a row. onResume reads longitude and latitude from the intent
 * extras and requests page 1. The view model's grabList LiveData then replaces the rows for page
 * 1, or appends them for later pages. pageIndex is shared between the requests and the observer,
 * so the observer decides between replacing and appending by the page index at the time each
 * response arrives. A successful grab closes the screen.
 */
package com.wl.rider.ui.order.grab

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valrizo.common.base.BaseActivity
import com.valrizo.common.bean.Result
import com.valrizo.common.util.ToolbarHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wl.rider.R
import com.wl.rider.bean.GrabBean
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.order.grab.adapter.GrabAdapter

import kotlinx.android.synthetic.main.activity_grab.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GrabActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener {
    private lateinit var viewModel: GrabViewModel
    /**
     * Pages are counted from 1. Page 1 replaces the adapter data, and any higher page appends to
     * it.
     */
    private var pageIndex: Int = 1
    private lateinit var adapter: GrabAdapter
    /**
     * These stay 0.0 until onResume finds intent extras.
     */
    private var currLongitude: Double = 0.0
    private var currLatitude: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grab)
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(GrabViewModel::class.java)
        // The isRegistered check keeps a second register call from throwing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        initViews()
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        ToolbarHelper.addMiddleTitle(this, "抢单大厅", Color.BLACK, toolbar)
        swipeRefreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.lib_shape_line_divider_transparent_16)
        // The !! throws if the divider drawable cannot be loaded.
        itemDecoration.setDrawable(drawable!!)
        recyclerView.addItemDecoration(itemDecoration)
        adapter = GrabAdapter()
        recyclerView.adapter = adapter
        // The adapter calls onLoadMoreRequested when the list scrolls to its end.
        adapter.setOnLoadMoreListener(this, recyclerView)
        adapter.onItemClickListener = this
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        viewModel.grabList.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = false
            if (it is Result.Success) {
                // The success payload is a JSON array string, parsed here into GrabBean objects.
                val list: MutableList<GrabBean> = Gson().fromJson(it.data, object : TypeToken<MutableList<GrabBean>>() {}.type)
                if (1 == pageIndex) {
                    adapter.setNewData(list)
                } else {
                    // An empty later page ends load-more, so onLoadMoreRequested is not called
                    // again.
                    if (list.isEmpty()) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.addData(list)
                        adapter.loadMoreComplete()
                    }
                }
            } else if (it is Result.Failure) {
                toast(it.msg)
                // A failed later page is asked for again on the next load-more.
                if (pageIndex > 1) {
                    pageIndex -= 1
                    adapter.loadMoreFail()
                }
            }
        })
        viewModel.grabOrder.observe(this, Observer {
            if (it is Result.Success) {
                toast("抢单成功")
                // The screen closes only after the server reports success. A failure leaves it
                // open and shows the message.
                finish()
            } else if (it is Result.Failure) {
                toast(it.msg)
            }
        })
    }

    /**
     * This runs on every resume, so returning to the screen reloads page 1. Without extras,
     * nothing is requested and the coordinates keep their last values.
     */
    override fun onResume() {
        super.onResume()
        intent.extras?.let {
            currLongitude = it.getDouble("longitude")
            currLatitude = it.getDouble("latitude")
            pageIndex = 1
            swipeRefreshLayout.isRefreshing = true
            viewModel.getGrabList(currLongitude, currLatitude, pageIndex)
        }
    }

    /**
     * Because the subscription is sticky, a "refresh" event posted before registration is
     * delivered during the register call in onCreate. That happens before initViews and onResume,
     * so the request uses coordinates that are still 0.0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1, sticky = true)
    fun onEvent(key: String) {
        if ("refresh" == key) {
            onRefresh()
        }
    }

    /**
     * Resetting to 1 makes the next response replace the rows instead of appending to them.
     */
    override fun onRefresh() {
        pageIndex = 1
        viewModel.getGrabList(currLongitude, currLatitude, pageIndex)
    }

    override fun onLoadMoreRequested() {
        // The page is advanced before the request. If that page fails, the failure branch in
        // initData moves it back, so page 2 failing returns pageIndex to 1.
        pageIndex += 1
        viewModel.getGrabList(currLongitude, currLatitude, pageIndex)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The row is read from the activity's adapter field, not from the adapter parameter. The
        // tap sends the grab request at once.
        val bean = this.adapter.data[position]
        viewModel.grabOrder(bean.id)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Home triggers back navigation, and the super call still gives the result for every item.
        return super.onOptionsItemSelected(item)
    }
}
