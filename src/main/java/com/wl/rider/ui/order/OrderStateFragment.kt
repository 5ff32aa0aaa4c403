/*
 * Shows one page-by-page list of orders, chosen by the title argument, in a swipe-refreshable
 * RecyclerView. Every request goes through OrderViewModel.getOrderList, and a single observer on
 * orderList parses each JSON result into OrderInfo items. The pageIndex field is shared between
 * requests and that observer: it decides whether a result replaces the list or is appended, so it
 * must be set before each request. onResume and onRefresh restart at page 1, and load-more moves
 * to the next page. Tapping an order posts it as a sticky EventBus event and opens
 * OrderDetailActivity with its id.
 */
package com.wl.rider.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valrizo.common.base.BaseFragment
import com.valrizo.common.bean.Result
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.wl.rider.R
import com.wl.rider.bean.OrderInfo
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.order.adapter.OrderStateAdapter

import kotlinx.android.synthetic.main.app_fragment_order_state.view.*

import org.greenrobot.eventbus.EventBus

class OrderStateFragment : BaseFragment(),
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener {

    /**
     * Set only in onResume from userVisibleHint, and checked together with isPrepared in lazyLoad.
     */
    private var visible = false
    private var title = ""
    private lateinit var adapter: OrderStateAdapter

    private lateinit var viewModel: OrderViewModel

    /**
     * 1-based number of the page last requested. The observer reads it when the answer arrives, so
     * it must still match the request in flight.
     */
    private var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // With no argument the title is the empty string, and getOrderList only returns early
            // on null, so an empty title still sends a request.
            title = it.getString(TITLE, "")
            Logger.d(title)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to this fragment rather than to its view, so the same view model and its
        // orderList survive a rebuilt view.
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(OrderViewModel::class.java)

        return inflater.inflate(R.layout.app_fragment_order_state, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logger.d("setUserVisibleHint")
    }

    /**
     * Becomes true on the first visible resume and is never reset to false.
     */
    private var isPrepared = false

    override fun onResume() {
        super.onResume()
        // Every resume reloads from page 1, so the observer replaces the list instead of appending
        // to it.
        pageIndex = 1
        if (userVisibleHint) {
            visible = true
            isPrepared = true
            lazyLoad()
        } else {
            visible = false
        }
    }

    // Loads the first page only once the fragment is both prepared and visible to the user
    private fun lazyLoad() {
        if (!isPrepared || !visible) {
            return
        }
        // Shows the spinner for this load. The observer hides it on any result, success or
        // failure.
        requireView().swipeRefreshLayout.isRefreshing = true
        viewModel.getOrderList(title, pageIndex)
    }

    private fun initViews() {
        requireView().swipeRefreshLayout.setOnRefreshListener(this)
        adapter = OrderStateAdapter()
        requireView().recyclerView.layoutManager = LinearLayoutManager(requireContext())
        requireView().recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
            // The !! throws if the divider drawable cannot be loaded.
            setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.lib_shape_line_divider_transparent_16)!!)
        })
        requireView().recyclerView.adapter = adapter
        adapter.onItemClickListener = this
        adapter.setOnLoadMoreListener(this, requireView().recyclerView)

        // The observer lives as long as the fragment, so a view made again keeps it and adds none.
        if (!viewModel.orderList.hasObservers()) initData()
    }

    private fun initData() {
        viewModel.orderList.observe(this, Observer {
            requireView().swipeRefreshLayout.isRefreshing = false
            when (it) {
                is Result.Success -> {
                    // it.data is a JSON array string. Malformed JSON throws inside this observer.
                    val list = Gson().fromJson<List<OrderInfo>>(it.data, object : TypeToken<List<OrderInfo>>() {}.type)

                    // For example, pageIndex 1 replaces the list. pageIndex 3 with no items calls
                    // loadMoreEnd, which ends load-more. Any other non-empty page is appended.
                    if (pageIndex == 1) {
                        adapter.setNewData(list)
                    } else {
                        if (list.isEmpty()) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.addData(list)
                            adapter.loadMoreComplete()
                        }
                    }
                    // Set after every success, so the adapter shows this layout whenever the list
                    // ends up empty.
                    adapter.setEmptyView(R.layout.lib_layout_empty_view, requireView().recyclerView)
                }
                is Result.Failure -> {
                    toast(it.msg)
                    // A failed later page is asked for again on the next load-more.
                    if (pageIndex > 1) {
                        // For example, a failed page 2 sets pageIndex back to 1, so the next
                        // ++pageIndex asks for page 2 again.
                        pageIndex--
                        adapter.loadMoreFail()
                    }
                }
            }
        })
    }

    override fun onRefresh() {
        pageIndex = 1
        viewModel.getOrderList(title, pageIndex)
    }

    override fun onLoadMoreRequested() {
        // Pre-increment, so the observer already sees the new page number, for example 1 becomes 2
        // before the request.
        viewModel.getOrderList(title, ++pageIndex)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = this.adapter.getItem(position)
        val intent = Intent(context, OrderDetailActivity::class.java)
        intent.putExtra("id", item?.id)
        // Posted as sticky, so the detail activity can still receive the item after it starts and
        // registers.
        EventBus.getDefault().postSticky(item)
        startActivity(intent)
    }

    companion object {
        private const val TITLE = "title"

        /**
         * Puts the title into the arguments Bundle, which onCreate reads back.
         */
        @JvmStatic
        fun newInstance(title: String) =
                OrderStateFragment().apply {
                    arguments = Bundle().apply {
                        putString(TITLE, title)
                    }
                }
    }
}
