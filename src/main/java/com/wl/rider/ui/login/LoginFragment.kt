/*
 * Runs the login screen, where password, WeChat and Alipay logins all go through LoginViewModel,
 * and their LiveData results come back to observers that initData sets up once. WeChat starts with
 * a click and sends a code back as an EventBus String event. That code fetches the user info,
 * which then calls loginByThird with type 0. Alipay first fetches auth info, passes it to AuthUtil
 * with the handler, and the handler calls loginByThird with type 1. On success the token goes to
 * ACache and the profile fields to SPUtils, and the activity either closes or opens the main route
 * in a fresh task. A third-party result with no token opens BindingActivity with the ids held in
 * this fragment's fields.
 */
package com.wl.rider.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.core.content.ContextCompat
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
import com.wl.rider.bean.WxInfo
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.bind.BindingActivity
import com.wl.rider.ui.register.AgreementView
import com.wl.rider.wxapi.AuthUtil

import android.content.Context
import android.content.Intent
import android.app.ActivityManager

import kotlinx.android.synthetic.main.user_fragment_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginFragment : BaseFragment() {
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var loadingView: LoadingPopupView
    /**
     * Set only by a successful WeChat user-info result and never cleared, so every later bind
     * launch from this fragment passes it along.
     */
    private var wxInfo : WxInfo? = null
    /**
     * Filled together with authCode by the handler after a successful Alipay result, and sent to
     * the bind screen; on the WeChat path both stay empty unless an Alipay attempt ran first.
     */
    private var alipayOpenId = ""
    private var authCode = ""

    /**
     * Uses the looper of the thread that builds the fragment; only messages whose what is 0 are
     * read, and all others are ignored.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0){
                val authResult = AuthResult(msg.obj as Map<String, String>, true)
                val resultStatus = authResult.resultStatus
                // Both values must match, status 9000 and code 200; any other pair does nothing,
                // so no loading view or toast appears.
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.resultCode, "200")) {
                    // 授权成功
                    Logger.d(authResult.alipayOpenId)
                    alipayOpenId = authResult.alipayOpenId
                    authCode = authResult.authCode
                    loadingView.show()
                    // Type 1 goes with the Alipay open id here, while the WeChat path sends 0 with
                    // the unionId.
                    loginViewModel.loginByThird(authResult.alipayOpenId, 1)
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // The guard skips a second register when the view is made again while still registered,
        // since EventBus rejects a double register.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        // Scoped to the fragment, so the view model and its LiveData outlive view re-creation.
        loginViewModel = ViewModelProviders.of(this, ViewModelFactory()).get(LoginViewModel::class.java)

        return inflater.inflate(R.layout.user_fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        // Built after init(), which only installs listeners; this lateinit is first read in later
        // clicks, callbacks or observer calls.
        loadingView = XPopup.Builder(context).asLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the register in onCreateView, so no String events arrive while there is no
        // view.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    private fun init() {
        // Every edit in either field sends both current texts, so validity is judged on the pair.
        username.afterTextChanged {
            loginViewModel.loginDataChange(username.text.toString(),
                    password.text.toString())
        }

        password.apply {
            afterTextChanged {
                loginViewModel.loginDataChange(username.text.toString(),
                        password.text.toString())
            }

            // Only IME_ACTION_DONE starts a login; returning false leaves the action unconsumed,
            // so the default editor handling still runs.
            setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        loadingView.show()
                        loginViewModel.login(username.text.toString(),
                                password.text.toString())
                    }
                }
                false
            }

        }

        login.setOnClickListener {
            loadingView.show()
            loginViewModel.login(username.text.toString(),
                    password.text.toString())
        }

        iv_icon1.setOnClickListener(WxLoginClickListener())

        // Fetches auth info first; the aliAuthInfo observer then starts the Alipay call through
        // initAliAuth.
        iv_icon2.setOnClickListener{
            loadingView.show()
            loginViewModel.fetchAliAuthInfo()
        }

        forget.setOnClickListener {
            val intent = Intent(requireContext(), BindingActivity::class.java)
            // The 'fast' extra sets this launch apart from the 'bind' launch used for third-party
            // results with no token.
            intent.putExtra("content","fast")
            startActivity(intent)
        }

        val builder = SpannableStringBuilder()
        builder.append("点击登录即代表同意圾生活").also {
            // start is the length after the prefix, so both spans cover only the appended link
            // text; for example, a 12-char prefix and a 9-char link give spans from 12 to 21.
            val start = builder.length
            builder.append("用户协议与隐私政策")
            val color = ContextCompat.getColor(requireContext(), R.color.colorAccent)
            builder.setSpan(ForegroundColorSpan(color), start, builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(object : ClickableSpan(){
                override fun onClick(widget: View) {
                   showDialog()
                }

            }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv_agreement.text = builder
        // Without LinkMovementMethod the ClickableSpan receives no taps.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()

        // The observers live as long as the fragment, so a view made again keeps them and adds
        // none, and no result is handled twice.
        if (!loginViewModel.loginState.hasObservers()) initData()
    }

    private fun showDialog() {
        XPopup.Builder(context).asCustom(AgreementView(requireContext())).show()
    }

    private fun initData(){
        // Null states are skipped, and an error is set only when one is present; this observer
        // never clears a field's error.
        loginViewModel.loginState.observe(this, Observer {
            val loginState = it ?: return@Observer

            // disable login button unless both username / password is valid
            login.isEnabled = loginState.isDataValid

            if (loginState.usernameError != null) {
                username.error = getString(loginState.usernameError)
            }
            if (loginState.passwordError != null) {
                password.error = getString(loginState.passwordError)
            }
        })

        loginViewModel.loginResult.observe(this, Observer {
            // Dismissed for every result, so Result.Error only closes the loading view.
            loadingView.dismiss()
            if(it is Result.Success){
                ACache.get(requireContext().cacheDir).put("token", it.data.token)
                SPUtils.getInstance().put("phoneNumber", it.data.phoneNumber)
                SPUtils.getInstance().put("headImage", it.data.headImage)
                SPUtils.getInstance().put("nickName", it.data.nickName)
                SPUtils.getInstance().put("tradeTotalMoney", it.data.tradeTotalMoney)
                SPUtils.getInstance().put("balanceMoney", it.data.balanceMoney)
                SPUtils.getInstance().put("tradeMonthMoney", it.data.tradeMonthMoney)  //本月数

                val activityManager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Checks the top task: if it holds more than one activity, finishing returns to
                // the screen beneath; otherwise main opens in a new, cleared task first, so some
                // screen remains.
                val runningTaskInfo = activityManager.getRunningTasks(1)[0]
                if (runningTaskInfo.numActivities > 1) {
                    activity?.finish()
                } else {
                    ARouter.getInstance().build("/app/main").
                            withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                    activity?.finish()
                }
            }else if(it is Result.Failure){
                toast(it.msg)
            }else if(it is Result.Error){

            }
        })

        loginViewModel.loginByThird.observe(this, Observer {
            loadingView.dismiss()
            if(it is Result.Success){
                // An empty or null token stores nothing and opens BindingActivity with whatever
                // ids the fields hold at that moment.
                if(TextUtils.isEmpty(it.data.token)){
                    val intent = Intent(context, BindingActivity::class.java)
                    intent.putExtra("content","bind")
                    intent.putExtra("wxInfo",wxInfo)
                    intent.putExtra("alipayOpenId",alipayOpenId)
                    intent.putExtra("authCode",authCode)
                    startActivity(intent)
                }else{
                    ACache.get(requireContext().cacheDir).put("token", it.data.token)
                    // Profile fields come from accountInfo here, not from the flat fields that
                    // loginResult carries.
                    SPUtils.getInstance().put("phoneNumber", it.data.accountInfo.phoneNumber)
                    SPUtils.getInstance().put("headImage", it.data.accountInfo.headImage)
                    SPUtils.getInstance().put("nickName", it.data.accountInfo.nickName)
                    SPUtils.getInstance().put("tradeTotalMoney", it.data.accountInfo.tradeTotalMoney)
                    SPUtils.getInstance().put("balanceMoney", it.data.accountInfo.balanceMoney)
                    SPUtils.getInstance().put("tradeMonthMoney", it.data.accountInfo.tradeMonthMoney)  //本月数

                    val activityManager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val runningTaskInfo = activityManager.getRunningTasks(1)[0]
                    if (runningTaskInfo.numActivities > 1) {
                        activity?.finish()
                    } else {
                        ARouter.getInstance().build("/app/main").
                                withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                        activity?.finish()
                    }
                }
            }else if(it is Result.Failure){
                toast(it.msg)
            }
        })

        loginViewModel.aliAuthInfo.observe(this, Observer {
            loadingView.dismiss()
            if(it is Result.Success){
                // The auth string goes to AuthUtil with the handler, and the handler's what-0
                // message continues the flow.
                initAliAuth(it.data)
            }else if(it is Result.Failure){
                toast(it.msg)
            }
        })

        loginViewModel.wxUserInfo.observe(this, Observer {
            loadingView.dismiss()
            if (it is Result.Success){
                // Kept for a possible bind launch before the unionId is sent as type 0; no loading
                // view is shown for this second request.
                wxInfo = it.data
                loginViewModel.loginByThird(it.data.unionId, 0)
            }else if(it is Result.Failure){
                loadingView.dismiss()
                toast(it.msg)
            }else{
                loadingView.dismiss()
            }
        })
    }

    private fun initAliAuth(authInfo: String) {
        AuthUtil.aliAuth(requireActivity(), authInfo, 0, handler)
    }

    /**
     * Wraps TextWatcher so that callers supply one lambda; the callers above ignore the passed
     * string and read both fields directly.
     */
    private fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                afterTextChanged.invoke(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Every String posted on the default bus while this fragment is registered arrives here on the
     * main thread and is used as a WeChat code for getWxUserInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(code: String) {
        loadingView.show()
        loginViewModel.getWxUserInfo(code)
    }

}
