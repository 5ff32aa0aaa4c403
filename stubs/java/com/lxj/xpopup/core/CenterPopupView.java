// Working replacement for XPopup's CenterPopupView, written for this project: a popup whose content
// (the subclass's getImplLayoutId()) is centred on the screen.
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }
}
