/*
 * Binds each order to a list row showing the contact, phone, city and district, address, creation
 * time and trade state. The total price is shown only when it is positive.
 */
package com.wl.rider.ui.order.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.wl.rider.R
import com.wl.rider.bean.OrderInfo

class OrderStateAdapter : BaseQuickAdapter<OrderInfo, BaseViewHolder>(R.layout.app_recycler_item_order_state_list, null) {
    override fun convert(helper: BaseViewHolder, item: OrderInfo) {
        helper.setText(R.id.tv_title, item.addrContactName) //收件人
            .setText(R.id.tv_phone_number, item.addrPhoneNumber) //电话
            .setText(R.id.tv_city, item.addrCityName + item.addrDistName) //城市
            .setText(R.id.tv_address, item.addrDetailArea) //地址
            .setText(R.id.tv_time, item.createTime)
            .setText(R.id.tv_state, item.tradeStateName) //订单状态
        // A zero or negative total hides the price view instead of showing it. For example, a
        // total of 30 shows "30元".
        if (item.totalPrice > 0) {
            helper.setText(R.id.tv_total_price, "${item.totalPrice}元").setVisible(R.id.tv_total_price, true)
        } else {
            helper.setVisible(R.id.tv_total_price, false)
        }
    }

}
