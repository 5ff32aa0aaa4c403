/*
 * One row for a multi-type list; input and imageUri stay mutable after creation.
 */
package com.wl.rider.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class MultiItem(
    val text: String? = null,
    var input: String? = null,
    val imagePath: String? = null,
    var imageUri: String? = null,
    val type: Int = 0,
    val imageType: Int = 0
) : MultiItemEntity {

    /**
     * The row kind is simply type, which defaults to 0.
     */
    override fun getItemType(): Int {
        return type
    }

}
