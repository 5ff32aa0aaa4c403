// Working replacement for XPopup's OnSelectListener, written for this project: a choice made in a popup.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
