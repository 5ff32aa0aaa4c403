/*
 * Shows one row for each recovery entry: its name, the points per unit, and the count.
 */
package com.wl.rider.ui.order.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.wl.rider.R
import com.wl.rider.bean.OrderInfo

class RecyclerAdapter : BaseQuickAdapter<OrderInfo.RecoveryInfo, BaseViewHolder>(R.layout.recycler_item_recycling_info) {
    override fun convert(helper: BaseViewHolder, item: OrderInfo.RecoveryInfo) {
        helper.setText(R.id.tv_title, item.recoveryName)
            .setText(R.id.tv_point, "${item.recoveryPoint}积分/${item.recoveryUnit}")
            .setText(R.id.tv_num, "${item.recoveryCount}")
    }
}
