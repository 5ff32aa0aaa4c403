/*
 * Runs the registration screen: text watchers on the phone and repeat-password fields feed
 * RegisterViewModel.registerDataChange, and observers on its four LiveData streams enable buttons,
 * show field errors, drive the code-button countdown and toast request outcomes. The view model is
 * created in onCreateView, so it already exists when init() runs from onViewCreated and attaches
 * listeners that call it. The two buttons read the fields when clicked and pass them to getSmsCode
 * or register.
 */
package com.wl.rider.ui.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valrizo.common.base.BaseFragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.wl.rider.R
import com.wl.rider.factory.ViewModelFactory

class RegisterFragment : BaseFragment() {
    private lateinit var viewModel: RegisterViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProviders.of(this, ViewModelFactory())
            .get(RegisterViewModel::class.java)
        return inflater.inflate(R.layout.user_fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Passes only the phone, so both passwords arrive as null. Null equals null, so the
        // password check passes, and a matching phone alone yields a valid state.
        requireView().findViewById<AppCompatEditText>(R.id.et_phone)
            .afterTextChanged { phone ->
                viewModel.registerDataChange(
                    phone = phone
                )
            }

        // Only this field and the phone have watchers. This one sends all three values, so the two
        // passwords are actually compared.
        requireView().findViewById<AppCompatEditText>(R.id.et_password_again)
            .afterTextChanged {
                viewModel.registerDataChange(
                    phone = requireView().findViewById<AppCompatEditText>(R.id.et_phone)
                        .text.toString(),
                    password1 = requireView().findViewById<AppCompatEditText>(R.id.et_password)
                        .text.toString(),
                    password2 = requireView().findViewById<AppCompatEditText>(R.id.et_password_again)
                        .text.toString()
                )
            }

        requireView().findViewById<TextView>(R.id.tv_text).setOnClickListener {
            showDialog()
        }

        // Each state carries at most one error, and the phone is checked first. The observer sets
        // an error only when one is present, never clears one, and moves focus to the flagged
        // field.
        viewModel.registerState.observe(this, Observer {
            requireView().findViewById<AppCompatButton>(R.id.btn_register).isEnabled =
                it.isDataValid
            if (it.phoneError != null) {
                requireView().findViewById<AppCompatEditText>(R.id.et_phone).error =
                    getString(it.phoneError)
                requireView().findViewById<AppCompatEditText>(R.id.et_phone)
                    .requestFocus()
            }
            if (it.passwordError2 != null) {
                requireView().findViewById<AppCompatEditText>(R.id.et_password_again).error =
                    getString(it.passwordError2)
                requireView().findViewById<AppCompatEditText>(R.id.et_password_again)
                    .requestFocus()
            }
        })

        // No state exists before the first tick, so btn_code stays enabled until a request starts
        // the countdown. It then stays disabled until onFinish posts a valid state.
        viewModel.codeState.observe(this, Observer {
            requireView().findViewById<AppCompatButton>(R.id.btn_code).isEnabled = it.isValid
            // While counting, it.countdownText shows the seconds left. Once valid, the text is replaced by the
            // get-code label.
            requireView().findViewById<AppCompatButton>(R.id.btn_code).text = it.countdownText.toString()
            if (it.isValid) {
                requireView().findViewById<AppCompatButton>(R.id.btn_code).text =
                    getString(R.string.user_get_code)
            }
        })

        // On success, the screen leaves by clicking the activity's action_exit view, if both the
        // activity and that view exist. On failure, it toasts the message carried by the result.
        viewModel.registerResult.observe(this, Observer {
            when (it) {
                is com.valrizo.common.bean.Result.Success -> {
                    toast("注册成功！请您登陆")
                    activity?.findViewById<View>(R.id.action_exit)?.performClick()
                }

                is com.valrizo.common.bean.Result.Failure -> toast(it.msg)
            }
        })

        requireView().findViewById<AppCompatButton>(R.id.btn_code).setOnClickListener {
            val phone = requireView().findViewById<AppCompatEditText>(R.id.et_phone).text.toString()
            // An empty phone stops here with a toast, so neither the countdown nor the request
            // starts. Any other text is sent as typed, without a format check.
            if (phone.isEmpty()) {
                toast("获取验证码手机号码不能为空")
                return@setOnClickListener
            }
            viewModel.getSmsCode(phone)
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_register).setOnClickListener {
            val code = requireView().findViewById<AppCompatEditText>(R.id.et_code).text.toString()
            // Only the code is checked here. The phone and password are sent as typed, and this
            // button is enabled only while the last register state is valid.
            if (code.isEmpty()) {
                toast("验证码不能为空")
                return@setOnClickListener
            }
            viewModel.register(
                requireView().findViewById<AppCompatEditText>(R.id.et_phone).text.toString(),
                requireView().findViewById<AppCompatEditText>(R.id.et_password).text.toString(),
                code
            )
        }

        viewModel.codeResult.observe(this, Observer {
            when (it) {
                is com.valrizo.common.bean.Result.Success -> {
                    toast("获取验证码成功")
                }

                is com.valrizo.common.bean.Result.Failure -> toast(it.msg)
            }
        })
    }

    /**
     * Confirming the agreement popup ticks the checkbox. context!! throws if the fragment has no
     * context.
     */
    private fun showDialog() {
        XPopup.Builder(context)
            .asCustom(
                AgreementView(context!!)
                    .setListener(
                        OnConfirmListener {
                            requireView().findViewById<CheckBox>(R.id.checkbox).isChecked = true
                        }
                    )
            )
            .show()
    }

    /**
     * Adapts TextWatcher to a single callback that receives the text after each edit. A null
     * Editable becomes the string "null" through toString().
     */
    private fun EditText.afterTextChanged(listener: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                listener(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // do nothing
            }
        })
    }
}
