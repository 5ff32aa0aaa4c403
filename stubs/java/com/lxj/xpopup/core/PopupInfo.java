// Working replacement for XPopup's PopupInfo, written for this project: the per-popup options the
// builder sets and the popups read.
package com.lxj.xpopup.core;

public class PopupInfo {
    public boolean hasShadowBg = true;
    /** Whether a confirm click also dismisses the popup. */
    public boolean autoDismiss = true;
}
