/*
 * Binds the rows of a settlement list whose items pick one of three row layouts by their itemType.
 * Type 0 rows show a title, type 1 rows show a title and a text field whose typed value is written
 * back into the item, and type 2 rows show an image or an add-image placeholder. The adapter is
 * built with no data, so the list is filled later.
 */
package com.wl.rider.ui.order.adapter

import android.text.TextWatcher
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import android.widget.ImageView

import com.valrizo.common.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.wl.rider.R
import com.wl.rider.bean.MultiItem
import com.wl.rider.bean.ResRule

/**
 * Starts with a null list, so the data must be set after construction before any rows appear.
 */
class OrderSettlementAdapter : BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
    init {
        multiTypeDelegate = object : MultiTypeDelegate<MultiItemEntity>() {
            override fun getItemType(t: MultiItemEntity): Int = t.itemType
        }
        // The numbers registered here must match the values convert switches on, and an item with
        // any other type has no layout.
        multiTypeDelegate.registerItemType(0, R.layout.recycler_item_settlement_0)
        multiTypeDelegate.registerItemType(1, R.layout.recycler_item_settlement_1)
        multiTypeDelegate.registerItemType(2, R.layout.recycler_item_settlement_2)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            0 -> {
                // The cast throws if a type 0 item is neither a MultiItem nor a subclass of it.
                item as MultiItem
                helper.setText(R.id.tv_text, item.text) //title
            }
            1 -> {
                // The input is kept in the item as it is typed and put back when the row is bound
                // again, so a row scrolled off screen keeps it.
                val editText = helper.itemView.findViewById<EditText>(R.id.et_text)
                (editText.tag as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
                // This runs after the previous row's watcher has been removed, so setting the text
                // does not write into the item this view showed before. An item of neither type
                // gets null, which clears the field.
                editText.setText(if (item is MultiItem) item.input else (item as? ResRule)?.input)
                // doAfterTextChanged returns the TextWatcher it adds. It is kept in the view's tag
                // so the next bind of this recycled view can detach it.
                editText.tag = editText.doAfterTextChanged {
                    if (item is MultiItem) item.input = it.toString() else if (item is ResRule) item.input = it.toString()
                }
                if (item is MultiItem) {
                    helper.setText(R.id.tv_text, item.text) //title
                    editText.hint = "请输入续重（单位：斤）"
                } else if (item is ResRule) {
                    helper.setText(R.id.tv_text, item.recoveryName) //title
                    editText.hint = "请输入数量（单位：${item.recoveryUnit}）"
                }
            }
            2 -> {
                item as MultiItem
                // Any imageType other than 0 decodes the bitmap from imagePath again on every
                // bind.
                if (item.imageType == 0) {  // 添加新图片
                    helper.itemView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_add_image)
                } else {
                    helper.itemView.findViewById<ImageView>(R.id.iv_image).setImageBitmap(ImageUtils.getBitmap(item.imagePath))
                }
                // Taps on the image go to the adapter's child-click listener, so the caller's
                // listener can tell which row was tapped.
                helper.addOnClickListener(R.id.iv_image)
            }
        }
    }
}
