// Working replacement for BaseRecyclerViewAdapterHelper's MultiItemEntity, written for this project:
// an item that reports its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
