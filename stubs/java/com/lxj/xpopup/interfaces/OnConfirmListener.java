// Working replacement for XPopup's OnConfirmListener, written for this project: a popup's confirm action.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
