package com.wl.rider.bean

/**
 * 称重计价规则
 */
data class WeighPriceRuleDto(
    val ContinueWeight: Float,
    val ContinueWeightPrice: Double,
    val FirstWeight: Float,
    val FirstWeightPrice: Double
)
