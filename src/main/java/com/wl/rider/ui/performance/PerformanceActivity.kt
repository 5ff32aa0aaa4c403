/*
 * Shows a paged list of performance records under a header of three money totals, with
 * pull-to-refresh, load-more and a button that opens the withdraw screen. The shared pageIndex
 * field drives the paging: onResume and onRefresh reset it to 1, onLoadMoreRequested raises it,
 * and each of them asks the view model for that page. One LiveData observer, registered once
 * during creation, handles every reply and uses the current pageIndex to decide whether to replace
 * the list, append to it or end paging.
 */
package com.wl.rider.ui.performance

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valrizo.common.base.BaseActivity
import com.valrizo.common.bean.Result
import com.valrizo.common.util.DeviceUtil
import com.valrizo.common.util.SPUtils
import com.valrizo.common.util.ToolbarHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.wl.rider.R
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.withdraw.WithdrawActivity
import kotlinx.android.synthetic.main.activity_performance.*

class PerformanceActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var viewModel: PerformanceViewModel
    // Page currently requested; 1 means the reply replaces the list, and any larger value means it
    // is appended.
    private var pageIndex = 1
    private lateinit var adapter: PerformanceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_performance)

        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(PerformanceViewModel::class.java)

        // 初始化控件
        initViews()
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ToolbarHelper.addMiddleTitle(this, "我的业绩", Color.BLACK, toolbar)

        adapter = PerformanceAdapter()
        swipeRefreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(this@PerformanceActivity, R.drawable.lib_shape_line_divider_transparent_16)!!)
        })
        recyclerView.adapter = adapter
        adapter.setEmptyView(R.layout.lib_layout_empty_view, recyclerView)
        adapter.addHeaderView(initHeaderView())
        // Keeps the header visible while the empty view shows, so the totals remain when there are
        // no records.
        adapter.isHeaderAndEmpty = true
        adapter.setOnLoadMoreListener(this, recyclerView)

        // 提现
        btn_withdraw.setOnClickListener {
            val intent = Intent(this, WithdrawActivity::class.java)
            startActivity(intent)
        }

        // Observing here, during onCreate, means the observer exists before onResume issues the
        // first request.
        initData()
    }

    private fun initData() {
        viewModel.performance.observe(this, Observer {
            // Any reply, success or failure, stops the refresh spinner that onResume or a pull
            // started.
            swipeRefreshLayout.isRefreshing = false
            if (it is Result.Success) {
                // Page 1 replaces everything, so a refresh drops previously appended pages.
                if (pageIndex == 1) {
                    adapter.setNewData(it.data)
                } else if (it.data.isEmpty()) {
                    adapter.loadMoreComplete()
                    adapter.loadMoreEnd()
                } else {
                    adapter.addData(it.data)
                    adapter.loadMoreComplete()
                }
            } else if (it is Result.Failure) {
                toast(it.msg)
                // A failed later page is asked for again on the next load-more.
                if (pageIndex > 1) {
                    pageIndex--
                    adapter.loadMoreFail()
                }
            }
        })
    }

    // Builds the header once, filling the three totals from stored preferences with 0 as the
    // default; they are read only here, so the header is not updated when onResume reloads the
    // list.
    private fun initHeaderView() : View {
        val headerView = layoutInflater.inflate(R.layout.recycler_header_performance, null)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.bottomMargin = DeviceUtil.dip2px(this, 16f)
        headerView.layoutParams = params

        // 更新数据
        val monthMoney = SPUtils.getInstance().getFloat("tradeMonthMoney", 0f)
        val totalMoney = SPUtils.getInstance().getFloat("tradeTotalMoney", 0f)
        val withdraw = SPUtils.getInstance().getFloat("balanceMoney", 0f)
        // Amounts of 10000 or more show in units of 万, 1000 or more in 千, else in 元; for example
        // 12345 shows as "1.23万", 2500 as "2.50千" and 999.5 as "999.50元".
        if (totalMoney >= 10000) {
            headerView.findViewById<TextView>(R.id.tv_total).text = String.format("%.2f万", totalMoney / 10000f)
        } else if (totalMoney >= 1000){
            headerView.findViewById<TextView>(R.id.tv_total).text = String.format("%.2f千", totalMoney / 1000f)
        } else {
            headerView.findViewById<TextView>(R.id.tv_total).text = String.format("%.2f元", totalMoney)
        }

        if (monthMoney >= 10000) {
            headerView.findViewById<TextView>(R.id.tv_month).text = String.format("%.2f万", monthMoney / 10000f)
        } else if (monthMoney >= 1000){
            headerView.findViewById<TextView>(R.id.tv_month).text = String.format("%.2f千", monthMoney / 1000f)
        } else {
            headerView.findViewById<TextView>(R.id.tv_month).text = String.format("%.2f元", monthMoney)
        }

        if (withdraw >= 10000) {
            headerView.findViewById<TextView>(R.id.tv_withdraw).text = String.format("%.2f万", withdraw / 10000f)
        } else if (withdraw >= 1000){
            headerView.findViewById<TextView>(R.id.tv_withdraw).text = String.format("%.2f千", withdraw / 1000f)
        } else {
            headerView.findViewById<TextView>(R.id.tv_withdraw).text = String.format("%.2f元", withdraw)
        }

        return headerView
    }


    override fun onRefresh() {
        pageIndex = 1
        viewModel.getPerformance(pageIndex)
    }

    override fun onLoadMoreRequested() {
        // Raised before the request is sent; a failed reply lowers it again, as handled in the
        // observer.
        pageIndex++
        viewModel.getPerformance(pageIndex)
    }

    override fun onResume() {
        super.onResume()
        // Returning to the screen always reloads from page 1 and shows the spinner until the
        // observer gets a reply.
        pageIndex = 1
        swipeRefreshLayout.isRefreshing = true
        viewModel.getPerformance(pageIndex)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // finish closes the screen; super is still called so the base class also sees the
            // item.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
