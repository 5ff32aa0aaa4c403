/*
 * Paged list of withdrawal records with pull-to-refresh and load-more. pageIndex is the shared
 * state: refresh and onResume reset it to 1, load-more raises it, and the single observer reads it
 * when a page arrives to choose between replacing the list and appending to it. Every return to
 * the screen reloads from page 1.
 */
package com.wl.rider.ui.withdraw

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valrizo.common.base.BaseActivity
import com.valrizo.common.bean.Result
import com.valrizo.common.bean.Result.Failure
import com.valrizo.common.bean.Result.Success
import com.valrizo.common.util.ToolbarHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.wl.rider.R
import com.wl.rider.bean.WithdrawRecord
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.withdraw.adapter.WithdrawAdapter

class WithdrawRecordActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Page number of the latest request, starting at 1.
     */
    private var pageIndex = 1
    private lateinit var viewModel: WithdrawViewModel
    private lateinit var adapter: WithdrawAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_record)
        val factory = ViewModelFactory()
        viewModel = ViewModelProviders.of(this, factory).get(WithdrawViewModel::class.java)
        initViews()
    }

    private fun initViews() {

        //标题栏
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        ToolbarHelper.addMiddleTitle(this, "提现记录", Color.BLACK, toolbar)

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = WithdrawAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The adapter shows this view when its data is empty, for example when page 1 comes back
        // with no records.
        adapter.setEmptyView(
            R.layout.lib_layout_empty_view,
            findViewById<RecyclerView>(R.id.recyclerView)
        )
        adapter.setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.recyclerView))
        initData()

    }

    private fun initData() {
        viewModel.withdrawRecord.observe(this, object : Observer<Result<out List<WithdrawRecord>>> {
            override fun onChanged(t: Result<out List<WithdrawRecord>>) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                if (t is Success) {
                    val list = t.data
                    if (pageIndex == 1) {
                        // Page 1 replaces whatever was shown, so a refresh drops any appended
                        // pages.
                        adapter.setNewData(list)
                    } else {
                        if (list.isEmpty()) {
                            // An empty later page ends loading. With pages 1 and 2 filled, an
                            // empty page 3 leaves the list at two pages.
                            adapter.loadMoreEnd()
                        } else {
                            adapter.addData(list)
                            adapter.loadMoreComplete()
                        }
                    }

                } else if (t is Failure) {
                    toast(t.msg)
                    // A failed later page is asked for again on the next load-more.
                    if (pageIndex > 1) {
                        // If page 3 fails, pageIndex drops back to 2. A failed page 1 only shows a
                        // toast and keeps the current list.
                        pageIndex -= 1
                        adapter.loadMoreFail()
                    }
                }
            }
        })
    }

    override fun onRefresh() {
        pageIndex = 1
        viewModel.getWithdrawRecord(pageIndex)
    }

    override fun onResume() {
        super.onResume()
        pageIndex = 1
        // onResume also runs on first start, so this is the initial load as well; the spinner is
        // switched on here because no swipe started it.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        viewModel.getWithdrawRecord(pageIndex)
    }


    override fun onLoadMoreRequested() {
        // Raised before the request, so the observer sees the new page number when the result
        // arrives.
        pageIndex += 1
        viewModel.getWithdrawRecord(pageIndex)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home-> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
