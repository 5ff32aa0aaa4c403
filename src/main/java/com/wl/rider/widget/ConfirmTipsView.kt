/*
 * A centered XPopup dialog with cancel and confirm buttons. Setters return this, so content,
 * colour, button text and listeners can be chained. The setters look up views with findViewById,
 * so they need the popup layout to be inflated first. Cancel notifies its listener and then always
 * dismisses. Confirm notifies its listener but dismisses only when popupInfo.autoDismiss is set.
 */
package com.wl.rider.widget

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.wl.rider.R

class ConfirmTipsView(context: Context) : CenterPopupView(context), View.OnClickListener {
    var confirmListener: OnConfirmListener? = null
    var cancelListener: OnCancelListener? = null
    override fun getImplLayoutId() = R.layout.user_center_popup_confirm_tips

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    /**
     * Both parameters default to null, so calling it with fewer arguments clears any listener set
     * earlier.
     */
    fun setListener(confirmListener: OnConfirmListener? = null, cancelListener: OnCancelListener? = null): ConfirmTipsView {
        this.cancelListener = cancelListener
        this.confirmListener = confirmListener
        return this
    }

    fun setContent(text: String): ConfirmTipsView {
        val tv_content = findViewById<TextView>(R.id.tv_content)
        tv_content.text = text
        return this
    }

    fun setConfirmText(text: String): ConfirmTipsView {
        val tv_confirm = findViewById<TextView>(R.id.tv_confirm)
        tv_confirm.text = text
        return this
    }

    fun setContentColor(color: Int): ConfirmTipsView {
        val tv_content = findViewById<TextView>(R.id.tv_content)
        tv_content.setTextColor(color)
        return this
    }


    override fun onClick(v: View) {
        // The listener runs before dismiss(), so its callback fires while the popup is still
        // showing.
        if (v.id == com.valrizo.common.R.id.tv_cancel) {
            if (cancelListener != null)
                cancelListener!!.onCancel()
            dismiss()
        } else if (v.id == com.valrizo.common.R.id.tv_confirm) {
            if (confirmListener != null)
                confirmListener!!.onConfirm()
            // With autoDismiss off the dialog stays open after confirm, which leaves closing it to
            // the confirm listener.
            if (popupInfo.autoDismiss)
                dismiss()
        }
    }
}
