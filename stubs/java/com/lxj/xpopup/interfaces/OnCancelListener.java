// Working replacement for XPopup's OnCancelListener, written for this project: a popup's cancel action.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
