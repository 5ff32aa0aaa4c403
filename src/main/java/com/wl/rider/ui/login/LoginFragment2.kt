/*
 * Shows the phone and password login screen and passes input to LoginViewModel. Text changes in
 * either field call `loginDataChange`, while the login button or the keyboard's Done action shows
 * a loading popup and calls `login2`. Observers on `loginState` enable the button and show field
 * errors. The observer on `login2` dismisses the popup, parses the response into UserInfo, caches
 * its token and opens FaceActivity. The view model is created in `onCreateView`, before
 * `onViewCreated` wires the listeners.
 */
package com.wl.rider.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valrizo.common.base.BaseFragment
import com.valrizo.common.bean.Result
import com.valrizo.common.cache.ACache
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.wl.rider.R
import com.wl.rider.bean.UserInfo
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.bind.BindingActivity
import com.wl.rider.ui.face.FaceActivity
import com.wl.rider.ui.register.AgreementView

class LoginFragment2 : BaseFragment() {

    /**
     * Set in `onCreateView`, so it is ready before `init()` runs in `onViewCreated`.
     */
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Assigned only after `init()` returns, which works because the listeners that use it run only
     * on later user input.
     */
    private lateinit var loadingView: LoadingPopupView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the fragment rather than its view, so its LiveData and their observers outlive
        // a recreated view.
        loginViewModel = ViewModelProviders.of(this, ViewModelFactory())
            .get(LoginViewModel::class.java)
        return inflater.inflate(R.layout.user_fragment_login2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()

        loadingView = XPopup.Builder(context).asLoading()
    }

    private fun init() {
        val username = requireView().findViewById<EditText>(R.id.username)
        val password = requireView().findViewById<EditText>(R.id.password)

        // Both watchers ignore the passed text and read both fields again, so each validation sees
        // the current username and password together.
        username.afterTextChanged {
            loginViewModel.loginDataChange(
                requireView().findViewById<EditText>(R.id.username).text.toString(),
                requireView().findViewById<EditText>(R.id.password).text.toString()
            )
        }
        password.afterTextChanged {
            loginViewModel.loginDataChange(
                requireView().findViewById<EditText>(R.id.username).text.toString(),
                requireView().findViewById<EditText>(R.id.password).text.toString()
            )
        }
        // Keyboard Done shows the loading popup and calls login2, as the button does.
        // Returning false leaves the action unconsumed, so default IME handling still runs.
        password.setOnEditorActionListener { textView, actionId, keyEvent ->
            when (actionId) {
                // Only Done is handled; any other action skips the login and just returns false.
                EditorInfo.IME_ACTION_DONE ->
                    loadingView.show().also {
                        loginViewModel.login2(
                            requireView().findViewById<EditText>(R.id.username).text.toString(),
                            requireView().findViewById<EditText>(R.id.password).text.toString()
                        )
                    }
            }
            false
        }


        requireView().findViewById<Button>(R.id.login).setOnClickListener {
            loadingView.show()
            loginViewModel.login2(
                requireView().findViewById<EditText>(R.id.username).text.toString(),
                requireView().findViewById<EditText>(R.id.password).text.toString()
            )
        }


        val forget = requireView().findViewById<TextView>(R.id.forget)
        forget.setOnClickListener {
            // `context!!` throws if the fragment is no longer attached when the link is tapped.
            Intent(context!!, BindingActivity::class.java).let {
                it.putExtra(
                    "content",
                    "fast"
                )
                startActivity(it)
            }
        }


        val agreementSb = SpannableStringBuilder()
        agreementSb.append("点击登录即代表同意示例应用")
        // `start` marks the end of the fixed prefix, so both spans cover only the appended text.
        // For example, the 13-character prefix gives `start` = 13, and the 9-character suffix
        // makes the spans run from 13 to 22.
        val start = agreementSb.length
        agreementSb.append("用户协议与隐私政策")
        agreementSb.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.colorAccent)),
            start,
            agreementSb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        agreementSb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showDialog()
            }
        }, start, agreementSb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_agreement).text = agreementSb
        // Without LinkMovementMethod the ClickableSpan gets no taps, and `showDialog` is never
        // called.
        requireView().findViewById<TextView>(R.id.tv_agreement).movementMethod =
            LinkMovementMethod.getInstance()



        // The observers live as long as the fragment, so a view made again keeps them and adds
        // none, and no result is handled twice.
        if (!loginViewModel.loginState.hasObservers()) initData()
    }

    private fun showDialog() {
        XPopup.Builder(context).asCustom(AgreementView(context!!)).show()
    }


    private fun initData() {
        loginViewModel.loginState.observe(this, Observer {
            // A null state is ignored, and the button and errors are left as they are.
            val loginState = it ?: return@Observer

            requireView().findViewById<Button>(R.id.login).isEnabled = loginState.isDataValid

            // Errors are only set, never cleared here, so an earlier error stays on the field
            // until the user edits it.
            if (loginState.usernameError != null) {
                requireView().findViewById<EditText>(R.id.username).error =
                    getString(loginState.usernameError)
            }
            if (loginState.passwordError != null) {
                requireView().findViewById<EditText>(R.id.password).error =
                    getString(loginState.passwordError)
            }
        })
        loginViewModel.login2.observe(this, Observer {
            // Dismissed first, so the popup closes for every result kind, including Error, which
            // does nothing else.
            loadingView.dismiss()
            when (it) {
                is Result.Success -> {
                    // Gson may return null, for example for an empty body, and that case falls to
                    // the error toast.
                    val data = Gson().fromJson(it.data, UserInfo::class.java)
                    data?.let {
                        // The token is stored under the key "token" in the app cache directory
                        // before FaceActivity starts.
                        ACache.get(context!!.cacheDir).put("token", it.token)
                        Intent(context!!, FaceActivity::class.java).let {
                            startActivity(it)
                        }
                    } ?: toast("登录出错")
                }
                is Result.Failure -> {
                    toast(it.msg)
                }
                is Result.Error -> {
                }
            }

        })
    }

    /**
     * Extension function to simplify setting an afterTextChanged action to EditText components.
     */
    private fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        // Only `afterTextChanged` forwards the text; the other two callbacks are empty because
        // TextWatcher requires them.
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                afterTextChanged.invoke(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }
}
