// Working replacement for XPopup's BasePopupView, written for this project: a full-screen FrameLayout
// that holds the popup content (inflated from getImplLayoutId() in the constructor, so it can be filled
// before show()). show() calls onCreate() the first time, then adds the popup on top of the Activity's
// window decor view (dimmed when hasShadowBg); dismiss() removes it; isShow() tells whether it is added.
// No animations: attaching and removing happen at once.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        setClickable(true); // the overlay takes the touches meant for the screen below
        if (getImplLayoutId() != 0) {
            addContent(LayoutInflater.from(context).inflate(getImplLayoutId(), this, false));
        }
    }

    /** Layout of the popup content; called from the constructor. 0 = content is added in code. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Where the content sits in the full-screen popup. */
    protected int getContentGravity() {
        return Gravity.CENTER;
    }

    protected void addContent(View content) {
        ViewGroup.LayoutParams params = content.getLayoutParams();
        LayoutParams lp = params == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(params.width, params.height);
        lp.gravity = getContentGravity();
        addView(content, lp);
    }

    /** Called once, on the first show(), before the popup is added. */
    protected void onCreate() {
    }

    public BasePopupView show() {
        if (isShow()) {
            return this;
        }
        if (!created) {
            created = true;
            onCreate();
        }
        setBackgroundColor(popupInfo.hasShadowBg ? 0x7F000000 : 0);
        ViewGroup decor = (ViewGroup) findActivity(getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShow() {
        return getParent() != null;
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
