/*
 * Shows a password-setup form backed by a fragment-scoped FastLoginViewModel. Every edit in either
 * field re-runs isPasswordValid with both values, and the resulting LoginState enables the confirm
 * button and places error messages. Pressing confirm sends both passwords through firstSetPassword
 * and shows a loading popup. The firstSetPwd observer closes that popup and shows a toast. On
 * success it opens "/app/main" as a fresh task.
 */
package com.wl.rider.ui.bind

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.valrizo.common.base.BaseFragment
import com.valrizo.common.bean.Result
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.wl.rider.R
import com.wl.rider.factory.ViewModelFactory
import kotlinx.android.synthetic.main.user_fragment_set_password.*

class SetPasswordFragment : BaseFragment() {

    private lateinit var viewModel: FastLoginViewModel
    private lateinit var loadingView: LoadingPopupView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing this fragment as the owner gives it its own ViewModel instance, separate from
        // any the host activity holds.
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(FastLoginViewModel::class.java)
        return inflater.inflate(R.layout.user_fragment_set_password, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be built before initViews, because the observers registered in initData can fire at
        // once with a stored value and would touch an uninitialized lateinit.
        loadingView = XPopup.Builder(context!!).asLoading()
        initViews()
    }

    private fun initViews() {
        // Both watchers pass both fields, because the mismatch check depends on the two values
        // together.
        et_password.afterTextChanged {
            viewModel.isPasswordValid(et_password.text.toString(), et_password_again.text.toString())
        }
        et_password_again.afterTextChanged {
            viewModel.isPasswordValid(
                et_password.text.toString(),
                et_password_again.text.toString()
            )
        }
        btn_conform.setOnClickListener {
            viewModel.firstSetPassword(et_password.text.toString(), et_password_again.text.toString())
            // The popup stays up until the firstSetPwd observer receives the request's result.
            loadingView.show()
        }

        initData()
    }

    private fun initData() {
        viewModel.loginState.observe(this, Observer {
            // The button stays disabled until both passwords are long enough and equal.
            btn_conform.isEnabled = it.isDataValid

            // The mismatch error on the second field wins over the length error on the first. It
            // takes no focus from the first field while that one is typed in.
            if (it.passwordError != null) {
                et_password_again.error = getString(it.passwordError)
                if (!et_password.hasFocus()) et_password_again.requestFocus()
            } else if (it.usernameError != null) {
                et_password.error = getString(it.usernameError)
                et_password.requestFocus()
            }

        })

        viewModel.firstSetPwd.observe(this, Observer {
            loadingView.dismiss()
            when (it) {
                is Result.Success -> {
                    toast("您已成功设置密码")
                    // The new-task and clear-task flags empty the back stack, so Back cannot
                    // return to this form.
                    ARouter.getInstance().build("/app/main").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                }
                is Result.Failure -> {
                    // A failed request shows the message carried by the Failure result.
                    toast(it.msg)
                }
            }
        })
    }

    /**
     * Extension function to simplify setting an afterTextChanged action to EditText components.
     */
    private fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The text is passed to the lambda, but the callers above ignore it and read both
                // fields themselves.
                afterTextChanged.invoke(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }
}
