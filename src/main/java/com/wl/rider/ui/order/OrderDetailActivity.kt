/*
 * Shows one order's detail: contact and address, state, optional billing with a per-item recycling
 * list, and rows of order number and times. The order is not read from the intent but taken from a
 * sticky OrderInfo EventBus event, delivered on the main thread when the activity registers in
 * onStart. That comes after onCreate has built the toolbar, list and adapter that initOrderInfo
 * writes into. Registration lasts until onDestroy.
 */
package com.wl.rider.ui.order

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.valrizo.common.base.BaseActivity
import com.valrizo.common.util.ToolbarHelper
import com.wl.rider.R
import com.wl.rider.bean.OrderInfo
import com.wl.rider.ui.order.adapter.RecyclerAdapter
import com.wl.rider.widget.OrderInfoView
import com.wl.rider.widget.OrderInfoView.OrderInfoItem

import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.recycler_item_recycling_info_footer.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 订单详情
 */
class OrderDetailActivity : BaseActivity() {
    /**
     * Created in initViews; initOrderInfo appends to it, which works because the event is only
     * received after onCreate has finished.
     */
    private lateinit var adapter: RecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initViews()
    }
    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        if(supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        ToolbarHelper.addMiddleTitle(this, "订单详情", Color.BLACK, toolbar)
        //回收明细列表
        recyclerView.layoutManager = LinearLayoutManager(this)
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.lib_shape_line_divider_transparent_16)
        // The !! throws if the divider drawable cannot be loaded.
        divider.setDrawable(drawable!!)
        recyclerView.addItemDecoration(divider)
        adapter = RecyclerAdapter()
        recyclerView.adapter = adapter
        // Inflated without a parent and added as the adapter's footer; initOrderInfo later finds
        // it again to fill in the points total.
        val footerView = layoutInflater.inflate(R.layout.recycler_item_recycling_info_footer, null)
        adapter.addFooterView(footerView)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home ->  onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    //处理EventBus结果
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(orderInfo: OrderInfo) {
        initOrderInfo(orderInfo)
    }

    private fun initOrderInfo(orderInfo: OrderInfo) {
        tv_name.text = orderInfo.addrContactName
        tv_phone.text = orderInfo.addrPhoneNumber
        tv_address.text = orderInfo.addrCityName + orderInfo.addrDistName
        tv_address_detail.text = orderInfo.addrDetailArea
        tv_state.text = orderInfo.tradeStateName

        // A price of 0 or less hides the amount with INVISIBLE, which keeps its space in the
        // layout; 12.5 shows as 12.5元.
        if(orderInfo.totalPrice > 0) {
            tv_money.text = orderInfo.totalPrice.toString() + "元"
            tv_money.visibility = View.VISIBLE
        } else {
            tv_money.visibility = View.INVISIBLE
        }

        //这些状态下不显示计费信息
        if(orderInfo.tradeStateInt== 110 || orderInfo.tradeStateInt <30 || orderInfo.tradeStateInt == 100) {
            tv_01.visibility = View.GONE
            ll_01.visibility = View.GONE
            tv_02.visibility = View.GONE
            recyclerView.visibility = View.GONE
        } else {
            // Prices are shown with two decimals, so 3.5 becomes 3.50.
            tv_basis.text = "%.2f".format(orderInfo.firstWeighPrice)
            tv_continued_heavy.text = "%.2f".format(orderInfo.continueWeighPrice)
            tv_total_money.text = "支付：" + String.format("%.2f元", orderInfo.totalPrice)

            adapter.addData(orderInfo.recoveryInfoList)
            // The adapter's footer container wraps the footer view; its first child is the one
            // added in initViews, whose tv_total shows the total points.
            val footerLayout = adapter.footerLayout.getChildAt(0) as ViewGroup
            val total = footerLayout.tv_total
            total.text = "合计:" + orderInfo.totalGivePoint + "分"
        }


        //订单信息，时间为空则不显示
        val list = mutableListOf<OrderInfoView.OrderInfoItem>()
        list.add(OrderInfoItem("订单编号", orderInfo.tradeNumber))
        if(orderInfo.receiptTime.isNotEmpty()) {
            list.add(OrderInfoItem("接单时间", orderInfo.receiptTime))
        }
        if(orderInfo.arriveTime.isNotEmpty()) {
            list.add(OrderInfoItem("到达时间", orderInfo.arriveTime))
        }
        if(orderInfo.calculateTime.isNotEmpty()) {
            list.add(OrderInfoItem("结算时间", orderInfo.calculateTime))
        }
        layout_orderInfo.setOrderInfoData(list)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground while registration lasts until onDestroy,
        // so this check stops a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

}
