/*
 * Immutable record of one money entry tied to an order number.
 */
package com.wl.rider.bean

data class Performance(
    val createTime: String,
    val id: String,
    val money: Float,
    val orderNo: String,
    val type: Int
)
