/*
 * Binds one WithdrawRecord to a recycler_item_withdraw_record row. outType 0 or 1 picks one of two
 * channel labels, and any other value leaves the type text blank. The state text depends on
 * successTime, and realMoney is shown with two decimals.
 */
package com.wl.rider.ui.withdraw.adapter

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.wl.rider.R
import com.wl.rider.bean.WithdrawRecord

class WithdrawAdapter : BaseQuickAdapter<WithdrawRecord, BaseViewHolder>(R.layout.recycler_item_withdraw_record) {
    override fun convert(helper: BaseViewHolder, item: WithdrawRecord) {
        var type = ""
        if (item.outType == 0) {
            type = "提现到支付宝"
        } else if (item.outType == 1) {
            type = "提现到微信"
        }

        // TextUtils.isEmpty treats null and "" alike, so both mark the record as still in
        // progress.
        val state = if (TextUtils.isEmpty(item.successTime))
            "提现中"
        else
            "已到账"
        // String.format with %.2f rounds to two places in the default locale, for example 12.5
        // becomes "12.50".
        helper.setText(R.id.tv_time, item.createTime).setText(R.id.tv_type, type)
                .setText(R.id.tv_state, state).setText(R.id.tv_name, item.outName)
                .setText(R.id.tv_account, item.outNumber)
                .setText(R.id.tv_num, String.format("%.2f", item.realMoney))
    }
}
