/*
 * Renders one performance record per row: the amount with a half-size "元" suffix, the creation
 * time, and a label chosen from the record type.
 */
package com.wl.rider.ui.performance

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.wl.rider.R
import com.wl.rider.bean.Performance

class PerformanceAdapter : BaseQuickAdapter<Performance, BaseViewHolder>(R.layout.recycler_item_performance) {

    override fun convert(helper: BaseViewHolder, item: Performance) {

        val str = spannableStringBuilder(item.money.toString(), item.type)
        // Type 1 is labelled platform recycling; 0 and every other value show user order.
        val tradeType: String = when {
            item.type == 0 -> "用户订单"
            item.type == 1 -> "平台回收"
            else -> "用户订单"
        }

        helper.setText(R.id.tv_money, str)
                .setText(R.id.tv_time, item.createTime)
                .setText(R.id.tv_detail, tradeType)
    }

    private fun spannableStringBuilder(str: String = "150.52", type: Int) : SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        builder.append(str)
        // The length taken before appending marks where "元" begins, so the 0.5 relative-size span
        // covers only the unit, as in "12.5元".
        val unitStart = builder.length
        builder.append("元")
        val halfSizeSpan = RelativeSizeSpan(0.5f)
        builder.setSpan(halfSizeSpan, unitStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return builder
    }
}
