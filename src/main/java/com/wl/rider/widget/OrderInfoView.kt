/*
 * A vertical container that renders a list of label/time pairs as rows. Each row is a horizontal
 * LinearLayoutCompat holding the label, a stretching Space and the time. The Space pushes the time
 * to the right edge. setOrderInfoData rebuilds every row on each call.
 */
package com.wl.rider.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

/**
 * 订单的基本信息view
 */

class OrderInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayoutCompat(context, attrs, defStyleAttr) {
    init {
        orientation = VERTICAL
    }

    fun setOrderInfoData(list: List<OrderInfoItem>) {
        // An empty list returns without touching the view, so rows from an earlier call stay on
        // screen.
        if (list.isNotEmpty()) {
            removeAllViews()
            for (t in list) {
                val tableRow = LinearLayoutCompat(context)
                tableRow.orientation = HORIZONTAL
                val textView = TextView(context)
                textView.setTextColor(Color.parseColor("#333333"))
                textView.textSize = 16f
                textView.text = t.text
                tableRow.addView(textView)
                val space = Space(context)
                // A zero width with weight 1 lets the Space take all leftover width, which
                // right-aligns the time text.
                val layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
                layoutParams.weight = 1f
                tableRow.addView(space, layoutParams)
                val tv2 = TextView(context)
                tv2.setTextColor(Color.parseColor("#333333"))
                tv2.textSize = 16f
                tv2.text = t.time
                tableRow.addView(tv2)
                addView(tableRow)
            }
        }
    }

    /**
     * Holds the label and time strings, both shown as given.
     */
    data class OrderInfoItem(val text: String, val time: String)
}
