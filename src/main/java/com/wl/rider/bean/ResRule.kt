/*
 * Rule row with name, point and unit, plus a mutable input field.
 */
package com.wl.rider.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ResRule(
    val recoveryId: String,
    val recoveryName: String,
    val recoveryPoint: Int,
    val recoveryUnit: String,
    var input: String? = null
):MultiItemEntity{
    /**
     * Every ResRule reports item type 1.
     */
    override fun getItemType(): Int = 1
}
