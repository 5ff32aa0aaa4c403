/*
 * Links a phone-number login to a third-party identity held in wxInfo or aliInfo, then opens the
 * main screen. onCreate reads the identity extras from the host activity, and onViewCreated checks
 * them, builds the views and may start an aliInfo fetch. Typing a phone number feeds isPhoneValid,
 * whose loginState enables the buttons. btn_code requests an SMS code and btn_conform logs in. A
 * successful login stores the session and calls binding(wxInfo, aliInfo), so the two fields that
 * the observers fill must be set by then.
 */
package com.wl.rider.ui.bind

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.valrizo.common.base.BaseFragment
import com.valrizo.common.bean.Result
import com.valrizo.common.cache.ACache
import com.valrizo.common.util.SPUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.wl.rider.R
import com.wl.rider.bean.AliInfo
import com.wl.rider.bean.WxInfo
import com.wl.rider.factory.ViewModelFactory

class BindingFragment : BaseFragment(),View.OnClickListener {

    /**
     * authCode and alipayOpenId fall back to empty strings when extras are absent, so later checks
     * use TextUtils.isEmpty instead of null checks.
     */
    private var authCode = ""
    /**
     * Either identity may still be null when it is passed to binding; wxInfo can come from extras
     * or from wxUserInfo, and aliInfo only from aliUserInfo.
     */
    private var wxInfo: WxInfo? = null
    private var aliInfo: AliInfo? = null
    private var alipayOpenId = ""

    /**
     * Assigned in initViews; calling show or dismiss before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadingView:LoadingPopupView
    private lateinit var viewModel: FastLoginViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the activity's intent extras, not fragment arguments; if there are no extras,
        // every field keeps its default.
        activity?.intent?.extras?.let {
            wxInfo = it.getParcelable("wxInfo")
            alipayOpenId = it.getString("alipayOpenId")?:""
            authCode = it.getString("authCode")?:""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created here so it exists before onViewCreated registers observers and possibly calls
        // getAliUserInfo.
        viewModel = ViewModelProviders.of(
            this, ViewModelFactory()
        )
            .get(FastLoginViewModel::class.java)
        return inflater.inflate(R.layout.user_fragment_binding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // At least one identity source is required; for example, wxInfo null with alipayOpenId ""
        // shows the toast and finishes the activity.
        if(wxInfo==null && TextUtils.isEmpty(alipayOpenId)){
            toast("您的授权信息异常！请您重试！")
            activity?.finish()
        }
        initViews()
        // The aliInfo profile is fetched only when both alipayOpenId and authCode are non-empty;
        // the aliUserInfo observer dismisses the loading popup.
        if(!TextUtils.isEmpty(alipayOpenId) && !TextUtils.isEmpty(authCode)){
            loadingView.show()
            viewModel.getAliUserInfo(authCode)
        }
    }
    private fun initViews(){
        loadingView = XPopup.Builder(context!!).asLoading()
        // Each edit revalidates the current phone text, and the verdict comes back through
        // loginState.
        requireView().findViewById<EditText>(R.id.et_phone).afterTextChanged {
            viewModel.isPhoneValid(requireView().findViewById<EditText>(R.id.et_phone).text.toString())
        }
        requireView().findViewById<Button>(R.id.btn_conform).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_code).setOnClickListener(this)
        initData()
    }
    private fun initData(){
        viewModel.loginState.observe(this, Observer {
            // Both buttons follow the same validity flag, and a usernameError resource is shown on
            // et_phone with focus moved there.
            requireView().findViewById<Button>(R.id.btn_conform).isEnabled = it.isDataValid
            requireView().findViewById<Button>(R.id.btn_code).isEnabled = it.isDataValid
            if (!it.isDataValid && it.usernameError != null) {
                requireView().findViewById<EditText>(R.id.et_phone)
                    .error = getString(it.usernameError)
                requireView().findViewById<EditText>(R.id.et_phone).requestFocus()
            }
        })
        viewModel.codeState.observe(this, Observer {
            requireView().findViewById<Button>(R.id.btn_code).isEnabled = it.isValid
            // While counting down, the button shows the remaining value countdownText; once valid again it
            // shows the normal label instead.
            requireView().findViewById<AppCompatButton>(R.id.btn_code).text = it.countdownText.toString()
            // The countdown text is written first and then replaced by the normal label once
            // isValid is true.
            if (it.isValid){
                requireView().findViewById<AppCompatButton>(R.id.btn_code).text = getString(R.string.user_get_code)
            }
        })
        viewModel.codeResult.observe(this, Observer {
            when(it){
                is Result.Failure ->{
                    toast(it.msg)
                    // Stopping the timer on failure ends the countdown early so another code can
                    // be requested.
                    viewModel.stopTimer()
                }
                is Result.Success ->{
                    toast("获取验证码成功")
                }
            }
        })
        viewModel.binding.observe(this,Observer {
            result ->
            when(result){
                is Result.Success ->{
                    // A success with empty data is treated as an error; non-empty data is cached
                    // as "token", replacing the token stored at login.
                    if(!TextUtils.isEmpty(result.data)) {
                        ACache.get(context!!.cacheDir).put("token", result.data)
                        toast("您已成功绑定！")
                        // NEW_TASK combined with CLEAR_TASK starts the main screen in a fresh
                        // task, so Back cannot return to this screen.
                        ARouter.getInstance()
                            .build("/app/main")
                            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .navigation()
                        activity?.finish()
                    }else{
                        toast("出现异常错误请您重试！")
                        activity?.finish()
                    }
                }
                is Result.Failure ->{
                    toast(result.msg)
                }
            }
        })
        viewModel.aliUserInfo.observe(this,Observer {
            result ->
            loadingView.dismiss()
            when(result){
                is Result.Success ->{
                    aliInfo = result.data
                }
                is Result.Failure ->{
                    toast(result.msg)
                }
            }
        })
        viewModel.wxUserInfo.observe(this,Observer {
            result->
            loadingView.dismiss()
            when(result){
                is Result.Success ->{
                    wxInfo = result.data
                }
                is Result.Failure ->{
                    toast(result.msg)
                }
            }
        })
        viewModel.loginResult.observe(this, Observer {
            result ->
            when (result){
                is Result.Success ->{
                    // Login success persists the token and profile fields, then binds at once with
                    // whatever wxInfo and aliInfo hold at that moment; aliInfo is null if
                    // aliUserInfo has not succeeded.
                    ACache.get(context!!.cacheDir).put("token",result.data.token)
                    SPUtils.getInstance().put("phoneNumber",result.data.phoneNumber)
                    SPUtils.getInstance().put("headImage",result.data.headImage)
                    SPUtils.getInstance().put("nickName",result.data.nickName)
                    viewModel.binding(wxInfo, aliInfo)
                }
                is Result.Failure ->{
                    toast(result.msg)
                }
            }
        })
    }
    override fun onClick(v: View) {
        when(v.id){
            // Both branches read et_phone as it is at click time.
            R.id.btn_code ->{
                viewModel.getSmsCode(requireView().findViewById<EditText>(R.id.et_phone).text.toString())
            }
            R.id.btn_conform->{
                viewModel.login(requireView().findViewById<EditText>(R.id.et_phone).text.toString(), requireView().findViewById<EditText>(
                    R.id.et_code).text.toString())
            }
        }
    }
    /**
     * Adapts TextWatcher to a single callback that fires only after a change; a null Editable
     * becomes the string "null" through the template.
     */
    private fun EditText.afterTextChanged(callback: (String) -> Unit) {
        this.addTextChangedListener( object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                callback("$editable")
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }
}
