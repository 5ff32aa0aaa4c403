/*
 * One user-center row with a resource id, text, checked flag and adapter item type.
 */
package com.wl.rider.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class UserCenterItem( val resId:Int,val text:String,var type:Int = 1,var isChecked:Boolean = false):MultiItemEntity{
    /**
     * Returns the mutable type field, default 1.
     */
    override fun getItemType(): Int {
        return type
    }
}
