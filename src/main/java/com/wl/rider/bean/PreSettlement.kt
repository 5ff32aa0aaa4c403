/*
 * Holds a total weight plus a list of key-value lines.
 */
package com.wl.rider.bean

data class PreSettlement(
    val id: String,
    val recoveryInfoList: List<RecoveryInfo>,
    val totalWeight: Float
) {
    /**
     * One key-value pair from recoveryInfoList.
     */
    data class RecoveryInfo(
        val pairKey: String,
        val pairValue: String
    )
}
