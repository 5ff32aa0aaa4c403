/*
 * Drives a phone login and binding screen: it validates input, runs repository requests and
 * exposes each request's outcome as LiveData for the views to observe. Each request method takes a
 * LiveData from repository.dataSource and adds it as a source of its own MediatorLiveData. It
 * removes that source on the first value and forwards that value, so only one result per call
 * reaches observers. A 59-second CountDownTimer, started when an SMS code is requested, publishes
 * a countdown label through codeState. onCleared clears the data source's dis and cancels the
 * timer.
 */
package com.wl.rider.ui.bind

import android.os.CountDownTimer
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valrizo.common.bean.Result
import com.valrizo.common.util.RegexUtils
import com.wl.rider.R
import com.wl.rider.bean.AliInfo
import com.wl.rider.bean.CodeState
import com.wl.rider.bean.LoginState
import com.wl.rider.bean.LoginThird
import com.wl.rider.bean.UserInfo
import com.wl.rider.bean.WxInfo

class FastLoginViewModel(private val repository: FastLoginRepository) : ViewModel() {

    private val _loginState = MutableLiveData<LoginState>()
    val loginState: LiveData<LoginState> = _loginState

    private val _codeState = MutableLiveData<CodeState>()
    val codeState: LiveData<CodeState> = _codeState

    /**
     * One timer per ViewModel. getSmsCode starts it and stopTimer or onCleared cancels it.
     */
    private val timer: CountDownTimer = initTimer()

    /**
     * Fed by login. Each call adds a new one-shot source, so calls made before earlier ones answer
     * each push their own result here.
     */
    private val _loginResult = MediatorLiveData<Result<UserInfo>>()
    val loginResult: LiveData<Result<UserInfo>> = _loginResult

    private val _codeResult = MediatorLiveData<Result<Boolean>>()
    val codeResult: LiveData<Result<Boolean>> = _codeResult

    private val _firstSetPwd = MediatorLiveData<Result<Any>>()
    val firstSetPwd: LiveData<Result<Any>> = _firstSetPwd

    private val _binding = MediatorLiveData<Result<String>>()
    val binding: LiveData<Result<String>> = _binding

    private val _aliUserInfo = MediatorLiveData<Result<AliInfo>>()
    val aliUserInfo: LiveData<Result<AliInfo>> = _aliUserInfo

    private val _loginByThird = MediatorLiveData<Result<LoginThird>>()
    val loginByThird: LiveData<Result<LoginThird>> = _loginByThird

    private val _aliAuthInfo = MediatorLiveData<Result<String>>()
    val aliAuthInfo: LiveData<Result<String>> = _aliAuthInfo

    private val _wxUserInfo = MediatorLiveData<Result<WxInfo>>()
    val wxUserInfo: LiveData<Result<WxInfo>> = _wxUserInfo

    /**
     * isDataValid comes only from RegexUtils.isMobileExact. The error id is set in the same state
     * object.
     */
    fun isPhoneValid(phone: String) {
        _loginState.value = LoginState(
            usernameError = R.string.invalid_phone,
            isDataValid = RegexUtils.isMobileExact(phone)
        )
    }

    fun login(phone: String, code: String) {
        val source = repository.dataSource.login(phone, code)
        // Removing the source inside its own callback means later emissions of that request are
        // never forwarded. The same pattern repeats in every request method below.
        _loginResult.addSource(source) {
            _loginResult.removeSource(source)
            _loginResult.value = it
        }
    }


    fun getSmsCode(phone: String) {
        // The countdown starts before the request is made, so it runs even if sending the code
        // fails.
        startTimer()
        val source = repository.dataSource.getSmsCode(phone)
        _codeResult.addSource(source) {
            _codeResult.removeSource(source)
            _codeResult.value = it
        }
    }

    private fun startTimer() {
        timer.start()
    }

    fun stopTimer() {
        timer.cancel()
    }

    private fun initTimer(): CountDownTimer {
        // 59000 ms in 1000 ms steps. The callbacks set LiveData.value directly, which is only
        // allowed on the main thread.
        return object : CountDownTimer(59000, 1000) {
            override fun onFinish() {
                // isValid = true without a label marks the end of the countdown, so the code can
                // be requested again.
                _codeState.value = CodeState(isValid = true)
            }

            override fun onTick(millisUntilFinished: Long) {
                val stringBuffer = StringBuffer()
                // For example, 58950 ms left gives 58 and the label "58s", while 7400 ms gives 7
                // and is padded to "07s". With at most 59 s left, the % 60 never changes the
                // value.
                val seconds = (millisUntilFinished / 1000) % 60
                if (seconds >= 10) {
                    stringBuffer.append(seconds.toString())
                    stringBuffer.append("s")
                    _codeState.value = CodeState(stringBuffer.toString(), isValid = false)
                } else {
                    stringBuffer.append("0")
                    stringBuffer.append(seconds.toString())
                    stringBuffer.append("s")
                    _codeState.value = CodeState(stringBuffer.toString(), isValid = false)
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Runs before the timer is cancelled. After this, the data source's dis holds nothing for
        // this ViewModel.
        repository.dataSource.dis.clear()
        stopTimer()
    }

    fun isPasswordValid(password: String? = "", password2: String? = "") {
        // TextUtils.isEmpty returns true for null, so the short-circuit keeps password!! from
        // being reached with null. For example, "abc12" fails here on length, "abc123" with
        // "abc124" fails the mismatch check, and two equal six-character values pass.
        if (TextUtils.isEmpty(password) || password!!.length < 6)
            _loginState.value = LoginState(usernameError = R.string.invalid_password)
        else if (password != password2) {
            _loginState.value = LoginState(passwordError = R.string.user_password_again_error)
        } else {
            _loginState.value = LoginState(isDataValid = true)

        }
    }

    fun firstSetPassword(password: String, password1: String) {
        // These key names are the request fields sent to firstSetPassword.
        val map = HashMap<String, Any>()
        map["newPassword"] = password
        map["newRePassword"] = password1
        val source = repository.dataSource.firstSetPassword(map)
        _firstSetPwd.addSource(source) {
            _firstSetPwd.removeSource(source)
            _firstSetPwd.value = it
        }
    }

    fun binding(wxUserInfo: WxInfo? = null, aliInfo: AliInfo? = null) {
        // WeChat info wins when both are given. Otherwise aliInfo is sent, even when it is null.
        // Both paths report into the same binding LiveData.
        if (wxUserInfo != null) {
            val source = repository.dataSource.binding(wxUserInfo)
            _binding.addSource(source) {
                _binding.removeSource(source)
                _binding.value = it
            }
        } else {
            val source = repository.dataSource.binding(aliInfo)
            _binding.addSource(source) {
                _binding.removeSource(source)
                _binding.value = it
            }
        }
    }

    fun getAliUserInfo(authCode: String) {
        val source = repository.dataSource.getAliUserInfo(authCode)
        _aliUserInfo.addSource(source) {
            _aliUserInfo.removeSource(source)
            _aliUserInfo.value = it
        }
    }

    fun loginByThird(openId: String?, type: Int) {
        // A null openId makes no request and emits nothing to loginByThird.
        openId?.let {
            val source = repository.dataSource.loginByThird(it, type)
            _loginByThird.addSource(source) { result ->
                _loginByThird.removeSource(source)
                _loginByThird.value = result
            }
        }
    }

    fun getAliAuthInfo() {
        val source = repository.dataSource.getAliAuthInfo()
        _aliAuthInfo.addSource(source) {
            _aliAuthInfo.removeSource(source)
            _aliAuthInfo.value = it
        }
    }

    fun getWxUserInfo(authCode: String) {
        val source = repository.dataSource.getWxUserInfo(authCode)
        _wxUserInfo.addSource(source) {
            _wxUserInfo.removeSource(source)
            _wxUserInfo.value = it
        }
    }

}
