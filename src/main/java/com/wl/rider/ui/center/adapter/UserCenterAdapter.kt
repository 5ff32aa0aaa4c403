/*
 * Binds a mixed list of personal center rows, choosing each row's layout from its itemType. Types
 * 1, 0 and 3 each map to their own layout. convert fills only types 1 and 3 with an icon and text,
 * and type 0 rows keep their layout content unchanged.
 */
package com.wl.rider.ui.center.adapter

import androidx.appcompat.widget.SwitchCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.wl.rider.R
import com.wl.rider.bean.UserCenterItem

class UserCenterAdapter : BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
    init {
        // Lets a header stay visible together with the empty view.
        setHeaderAndEmpty(true)
        multiTypeDelegate = object : MultiTypeDelegate<MultiItemEntity>() {
            override fun getItemType(entity: MultiItemEntity): Int {
                return entity.itemType
            }
        }
        multiTypeDelegate
                .registerItemType(1, R.layout.user_recycler_item_center)
                .registerItemType(0, R.layout.user_recycler_item_center_type_2)
                .registerItemType(3, R.layout.user_recycler_item_center_type_3)

    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Items with itemType 1 or 3 must be UserCenterItem instances, because they are cast
        // without a check.
        if (item.itemType == 1 || item.itemType == 3) {
            (item as UserCenterItem).let {

                helper.setImageResource(com.valrizo.common.R.id.iv_image, it.resId)
                        .setText(com.valrizo.common.R.id.tv_text, it.text)
                // type 3 items carry a switch
                if (3 == it.type) {
                    val idSwitch = helper.getView<SwitchCompat>(R.id.id_switch)
                    idSwitch.isChecked = it.isChecked
                    // Clicks on the switch go to the adapter's child click listener, which leaves
                    // the handling of the toggle outside this class.
                    helper.addOnClickListener(R.id.id_switch)
                }
            }

        }
    }
}
