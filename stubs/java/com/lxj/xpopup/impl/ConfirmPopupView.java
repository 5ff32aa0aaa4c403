// Working replacement for XPopup's ConfirmPopupView, written for this project: a centred dialog built
// in code with a title (android.R.id.title), content (android.R.id.message), a cancel button
// (android.R.id.button2: calls OnCancelListener, then dismisses) and a confirm button
// (android.R.id.button1: calls OnConfirmListener, then dismisses when popupInfo.autoDismiss).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, final OnConfirmListener confirmListener,
                            final OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(pad, pad, pad, pad / 2);
        // Views are built in code and tagged with android.R ids rather than inflated from the
        // library's own layout, so code that looks the dialog's views up by the library's ids gets
        // null here.
        TextView titleView = text(context, android.R.id.title, title, pad);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(titleView);
        box.addView(text(context, android.R.id.message, content, pad));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView cancel = text(context, android.R.id.button2, cancelText, pad);
        cancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });
        TextView confirm = text(context, android.R.id.button1, confirmText, pad);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                if (popupInfo.autoDismiss) {
                    dismiss();
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        box.addView(buttons);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        box.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        addContent(box);
    }

    private static TextView text(Context context, int id, CharSequence value, int pad) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(value);
        view.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        return view;
    }
}
