/*
 * Centre popup showing the agreement layout. Its confirm and cancel texts each dismiss the popup
 * and then call the listener stored by setListener.
 */
package com.valrizo.welcomelib.ui

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.valrizo.welcomelib.R

/**
 * The user agreement and privacy notice. Confirm and cancel close it and tell their listeners.
 */
class AgreementView(context: Context) : CenterPopupView(context) {
    private var confirmListener: OnConfirmListener? = null
    private var cancelListener: OnCancelListener? = null

    override fun getImplLayoutId() = R.layout.popup_agreement

    override fun onCreate() {
        super.onCreate()
        // Listeners are read at click time, so setListener may be called before or after the popup
        // is created.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            confirmListener?.onConfirm()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            cancelListener?.onCancel()
        }
    }

    /**
     * Returns this so the call can be chained while building the popup; leaving out cancelListener
     * makes cancel just close the popup.
     */
    fun setListener(confirmListener: OnConfirmListener, cancelListener: OnCancelListener? = null): AgreementView {
        this.confirmListener = confirmListener
        this.cancelListener = cancelListener
        return this
    }
}
