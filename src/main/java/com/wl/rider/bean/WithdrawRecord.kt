package com.wl.rider.bean

/**
 * One withdrawal. outType 0 is to Alipay, 1 to WeChat; successTime stays empty until the money
 * has arrived.
 */
data class WithdrawRecord(
    val outType: Int,
    val outName: String,
    val outNumber: String,
    val realMoney: Float,
    val createTime: String,
    val successTime: String?
)
