/*
 * Validates and submits a password change through UserInfoViewModel. Typing in the confirm field
 * runs changePasswordCheck, and resetPwdState then enables the button and shows at most one field
 * error. Pressing the button runs changePassword, and resetPwdResult either shows a message or
 * restarts at LoginActivity. The view model is scoped to this fragment and is assigned before
 * onViewCreated registers the listeners and observers.
 */
package com.wl.rider.ui.info.edit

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
import com.valrizo.common.base.BaseFragment
import com.valrizo.common.bean.Result
import com.wl.rider.R
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.info.UserInfoViewModel
import com.wl.rider.ui.login.LoginActivity
import kotlinx.android.synthetic.main.user_fragment_edit_password.*

class EditPasswordFragment : BaseFragment() {
    private lateinit var viewModel: UserInfoViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigned before the view exists, so the lateinit field is already set when onViewCreated
        // reads it.
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(UserInfoViewModel::class.java)
        return inflater.inflate(R.layout.user_fragment_edit_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //二次密码
        et_password_again.afterTextChanged {
            // The old password is passed first. Its errors come back as phoneError.
            val oldPassword = et_old_pwd.text.toString()
            val password = et_password.text.toString()
            val password2 = et_password_again.text.toString()
            viewModel.changePasswordCheck(oldPassword, password, password2)
        }
        btn_conform.setOnClickListener {
            val oldPassword = et_old_pwd.text.toString()
            val password = et_password.text.toString()
            val password2 = et_password_again.text.toString()
            viewModel.changePassword(oldPassword, password, password2)
        }
        viewModel.resetPwdState.observe(this, Observer {
            btn_conform.isEnabled = it.isDataValid;
            // The old-password error takes precedence: if both errors are set, only et_old_pwd
            // shows one and takes focus.
            if (null != it.phoneError) {
                et_old_pwd.error = getString(it.phoneError);
                et_old_pwd.requestFocus()
            } else if (null != it.passwordError2) {
                et_password_again.error = getString(it.passwordError2);
                et_password_again.requestFocus()
            }
        })
        viewModel.resetPwdResult.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    toast("修改成功，请您重新登录！")
                    Intent(context!!, LoginActivity::class.java)
                        .apply {
                            // NEW_TASK together with CLEAR_TASK drops the existing task, so
                            // pressing back on the login screen cannot return to this form.
                            flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(this)
                        }
                }
                is Result.Failure -> toast(it.msg)
                is Result.Error -> {
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume so the title comes back whenever this screen returns to the top;
        // EditActivity.setTitle passes it to the toolbar.
        activity?.title = "修改密码"
    }

    // Only afterTextChanged forwards anything. A null Editable reaches the listener as the text
    // "null" through Kotlin's toString.
    private fun EditText.afterTextChanged(listener: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                listener(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }
}
