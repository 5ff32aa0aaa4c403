/*
 * Binds each grab-list entry to one recycler row, filling in the time, the address and the
 * formatted distance.
 */
package com.wl.rider.ui.order.grab.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.wl.rider.R
import com.wl.rider.bean.GrabBean

class GrabAdapter : BaseQuickAdapter<GrabBean, BaseViewHolder>(R.layout.recycler_item_grab) {

    override fun convert(helper: BaseViewHolder, item: GrabBean) {
        helper.setText(R.id.tv_time, item.createTime)
                .setText(R.id.tv_grab_receipt_addr, item.addrCityName + item.addrDistName)
                .setText(R.id.tv_grab_receipt_detail_addr, item.addrDetailArea)
                .setText(R.id.tv_grab_dis, String.format("%.2fkm", item.distance / 1000f))
    }

}
