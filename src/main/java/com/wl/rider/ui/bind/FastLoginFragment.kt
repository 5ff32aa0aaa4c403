/*
 * Runs SMS-code login and third-party login through WeChat or Alipay, then stores the session and
 * opens the main screen. Clicks and EventBus events call viewModel methods, and each result comes
 * back through a LiveData observer set up in initData. On the WeChat path, WxLogin.loginWx is
 * called, onEvent receives a code, getWxUserInfo runs and wxUserInfo calls loginByThird with type
 * 0. On the Alipay path, getAliAuthInfo runs, aliAuthInfo calls initAliAuth, the handler receives
 * the result and calls loginByThird with type 1. The fields wxInfo, alipayOpenId and authCode are
 * filled before loginByThird, and its observer reads them back when the account still needs
 * binding.
 */
package com.wl.rider.ui.bind

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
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
import com.valrizo.common.cache.ACache
import com.valrizo.common.util.SPUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.orhanobut.logger.Logger
import com.wl.rider.R
import com.wl.rider.bean.AuthResult
import com.wl.rider.bean.CodeState
import com.wl.rider.bean.LoginState
import com.wl.rider.bean.UserInfo
import com.wl.rider.bean.WxInfo
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.main.MainActivity
import com.wl.rider.wxapi.AuthUtil
import com.wl.rider.wxapi.WxLogin

import kotlinx.android.synthetic.main.user_fragment_fast_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FastLoginFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created in onCreateView, so it exists before onViewCreated wires listeners and observers to
     * it.
     */
    private lateinit var viewModel: FastLoginViewModel
    /**
     * One popup is shared by every async path. It is shown before a request and dismissed by the
     * observer that receives that request's result.
     */
    private lateinit var loadingView: LoadingPopupView
    /**
     * Set only by the WeChat path. It is passed to BindingActivity when the third-party login
     * returns no token.
     */
    private var wxInfo: WxInfo? = null
    private var alipayOpenId: String = ""
    private var authCode: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // onCreateView can run again on the same instance, and registering an already registered
        // subscriber makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        viewModel = ViewModelProviders.of(this, ViewModelFactory())
            .get(FastLoginViewModel::class.java)
        return inflater.inflate(R.layout.user_fragment_fast_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

    }

    /**
     * Paired with the registration in onCreateView, so the bus stops holding the fragment once its
     * view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun initViews() {
        tv_acc_pwd.setOnClickListener(this)
        login.setOnClickListener(this)
        btn_code.setOnClickListener(this)
        // Every edit re-runs phone validation, and the verdict comes back through loginState.
        et_phone.afterTextChanged {
            viewModel.isPhoneValid(et_phone.text.toString())
        }
        loadingView = XPopup.Builder(context).asLoading()
        // The login result does not come back here: it arrives as a String event in onEvent.
        iv_icon1.setOnClickListener { WxLogin.loginWx() }
        iv_icon2.setOnClickListener {
            loadingView.show()
            viewModel.getAliAuthInfo()
        }
        // The observers live as long as the fragment, so a view made again keeps them and adds
        // none, and no result is handled twice.
        if (!viewModel.loginState.hasObservers()) initData()
    }

    private fun initData() {
        // The login button is enabled only while the phone is valid. When it is invalid, the error
        // resource is shown on the phone field and focus moves there.
        viewModel.loginState.observe(this, Observer<LoginState> {
            val loginState = it
            login.isEnabled = loginState.isDataValid
            if (!loginState.isDataValid) {
                // A null usernameError gives a null error, which clears any previous error on the
                // field.
                et_phone.error = loginState.usernameError?.let { getString(it) }
                et_phone.requestFocus()
            }
        })
        // While the code is not valid, the button is disabled and shows countdownText. Once valid,
        // the normal label replaces the number.
        viewModel.codeState.observe(this, Observer<CodeState> {
            btn_code.isEnabled = it.isValid
            btn_code.text = it.countdownText.toString()
            if (it.isValid) {
                btn_code.text = getString(R.string.user_get_code)
            }
        })

        // Only reports the outcome. The countdown on the button is driven separately by codeState.
        viewModel.codeResult.observe(this, Observer<Result<Boolean>> {
            when (it) {
                is Result.Success -> toast("获取验证码成功")
                is Result.Failure -> toast(it.msg)
            }
        })

        // Success stores the token in ACache and the profile in SPUtils. A rider with no password
        // sets one first; otherwise NEW_TASK | CLEAR_TASK leaves MainActivity as the only task content.
        viewModel.loginResult.observe(this, Observer<Result<UserInfo>> {
            loadingView.dismiss()
            when (it) {
                is Result.Success -> {
                    ACache.get(context!!.cacheDir).put("token", it.data.token)
                    SPUtils.getInstance().put("phoneNumber", it.data.phoneNumber)
                    SPUtils.getInstance().put("headImage", it.data.headImage)
                    SPUtils.getInstance().put("nickName", it.data.nickName)
                    if (!it.data.hadPassword) {
                        (activity as BindingActivity).setPassword()
                        return@Observer
                    }
                    val intent = Intent(context, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    activity?.finish()
                }
                is Result.Failure -> toast(it.msg)
            }
        })

        // An empty token means the third-party account is not yet linked, so BindingActivity opens
        // with every id gathered so far. For example, after Alipay succeeds, alipayOpenId and
        // authCode are set, while wxInfo stays null unless an earlier WeChat login set it.
        viewModel.loginByThird.observe(this, Observer {
            loadingView.dismiss()
            when (it) {
                is Result.Success -> {
                    if (TextUtils.isEmpty(it.data.token)) {
                        val intent = Intent(context, BindingActivity::class.java)
                        intent.putExtra("content", "bind")
                        intent.putExtra("wxInfo", wxInfo)
                        intent.putExtra("alipayOpenId", alipayOpenId)
                        intent.putExtra("authCode", authCode)
                        startActivity(intent)
                    } else {
                        // Stores more account fields than the SMS path does. It then opens the
                        // main screen through the "/app/main" route with flags that clear the
                        // task.
                        ACache.get(context!!.cacheDir).put("token", it.data.token)
                        SPUtils.getInstance().put("phoneNumber", it.data.accountInfo.phoneNumber)
                        SPUtils.getInstance().put("headImage", it.data.accountInfo.headImage)
                        SPUtils.getInstance().put("nickName", it.data.accountInfo.nickName)
                        SPUtils.getInstance().put("tradeTotalMoney",it.data.accountInfo.tradeTotalMoney)
                        SPUtils.getInstance().put("balanceMoney",it.data.accountInfo.balanceMoney)
                        SPUtils.getInstance().put("tradeMonthMoney",it.data.accountInfo.tradeMonthMoney)
                        ARouter.getInstance().build("/app/main").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                        activity?.finish()
                    }
                }
                is Result.Failure -> toast(it.msg)
            }
        })

        viewModel.aliAuthInfo.observe(this, Observer {
            loadingView.dismiss()
            when (it) {
                is Result.Success -> {
                    initAliAuth(it.data)
                }
                is Result.Failure -> toast(it.msg)
            }
        })

        // Success keeps wxInfo for a possible binding step and then logs in with the unionId as
        // type 0.
        viewModel.wxUserInfo.observe(this, Observer {
            loadingView.dismiss()
            when (it) {
                is Result.Success -> {
                    wxInfo = it.data
                    viewModel.loginByThird(it.data.unionId, 0)
                }
                is Result.Failure -> {
                    loadingView.dismiss()
                    toast(it.msg)
                }
                else -> {
                    loadingView.dismiss()
                }
            }
        })
    }

    /**
     * Receives the Alipay authorisation result posted by AuthUtil.aliAuth. Message what 0 matches
     * the code passed in initAliAuth.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // msg.obj is cast without a check to a map of result fields, which AuthResult
                    // parses.
                    val authResponse = AuthResult(msg.obj as Map<String, String?>, true)
                    val resultStatus = authResponse.resultStatus
                    //判断resultStatus 为“9000”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResponse.resultCode, "200")) {
                        Logger.d(authResponse.alipayOpenId)
                        alipayOpenId = authResponse.alipayOpenId
                        authCode = authResponse.authCode
                        loadingView.show()
                        viewModel.loginByThird(authResponse.alipayOpenId, 1)

                    }
                }
            }
        }
    }


    private fun initAliAuth(authInfo: String) {
        // The 0 here is the message code the handler switches on, and the handler delivers the
        // result back to this fragment.
        AuthUtil.aliAuth(activity!!, authInfo, 0, handler)
    }


    override fun onClick(v: View) {
        when (v.id) {
            // Only an empty phone is blocked here. Whether the button is enabled at all depends on
            // codeState.
            R.id.btn_code -> { //验证码
                val phone = et_phone.text.toString()
                if (phone.isEmpty()) {
                    toast("获取验证码，手机号不能为空")
                    return
                }
                viewModel.getSmsCode(phone)
            }
            R.id.login -> { //登录
                val code = et_code.text.toString()
                if (code.isEmpty()) {
                    toast("验证码不能为空")
                    return
                }
                loadingView.show()
                // The phone is not checked again here, because the login button is enabled only
                // while loginState reports valid data.
                viewModel.login(et_phone.text.toString(), code)
            }
            R.id.tv_acc_pwd -> { //密码登录
                // Closes the hosting activity and does not open any screen itself.
                activity?.finish()
            }
        }
    }

    /**
     * Adapts TextWatcher to a lambda and forwards only the final text after each change.
     */
    private fun EditText.afterTextChanged(listener: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                listener(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }


    /**
     * Takes any String posted on the default bus as a WeChat authorisation code. Priority 1
     * delivers it before subscribers with a lower priority on the same thread mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun onEvent(code: String) {
        loadingView.show()
        viewModel.getWxUserInfo(code)
    }

}
