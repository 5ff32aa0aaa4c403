package com.wl.rider.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.valrizo.common.bean.Result
import com.valrizo.common.util.RegexUtils
import com.wl.rider.R
import com.wl.rider.bean.LoginState
import com.wl.rider.bean.LoginThird
import com.wl.rider.bean.UserInfo
import com.wl.rider.bean.WxInfo

/**
 * Each action exposes its result through its own MediatorLiveData. A call adds a fresh source, and
 * the view observes the public LiveData for the newest value.
 */
class LoginViewModel(private val loginRepository: LoginRepository) : ViewModel() {

    private val _loginState = MutableLiveData<LoginState>()
    val loginState: LiveData<LoginState> = _loginState

    private val _loginResult = MediatorLiveData<Result<UserInfo>>()
    var loginResult: LiveData<Result<UserInfo>> = _loginResult

    private val _loginByThird = MediatorLiveData<Result<LoginThird>>()
    val loginByThird: LiveData<Result<LoginThird>> = _loginByThird

    private val _aliAuthInfo = MediatorLiveData<Result<String>>()
    val aliAuthInfo: LiveData<Result<String>> = _aliAuthInfo

    private val _wxUserInfo = MediatorLiveData<Result<WxInfo>>()
    val wxUserInfo: LiveData<Result<WxInfo>> = _wxUserInfo

    private val _login2 = MediatorLiveData<Result<String>>()
    val login2: LiveData<Result<String>> = _login2

    fun loginDataChange(username: String, password: String) {
        // The checks run in order, so only the first failing field is reported. A bad password is
        // flagged only once the phone number passes.
        when {
            !isUserNameValid(username) -> {
                _loginState.value = LoginState(
                    usernameError = R.string.invalid_phone
                )
            }
            !isPasswordValid(password) -> {
                _loginState.value = LoginState(
                    passwordError = R.string.invalid_password
                )
            }
            else -> {
                _loginState.value = LoginState(
                    isDataValid = true
                )
            }
        }
    }

    fun login(phone: String, password: String) {
        val login = loginRepository.dataSource.login(phone, password)
        _loginResult.run {
            addSource(login, Observer<Result<UserInfo>>() {
                // The source is detached on its first value, so only that first value is
                // forwarded. Repeated logins then do not leave earlier sources attached.
                this@run.removeSource(login)
                this@run.value = it
            })
        }
    }

    private fun isPasswordValid(password: String): Boolean {
        // Only a minimum length is checked, e.g. "12345" fails and "123456" passes. There is no
        // upper limit and no character rule.
        return password.length >= 6
    }

    private fun isUserNameValid(username: String): Boolean {

        return RegexUtils.isMobileExact(username)
    }

    fun loginByThird(text: String?, type: Int) {
        // A null text returns before any request, and loginByThird keeps its previous value.
        text ?: return
        val third = loginRepository.dataSource.loginByThird(text, type)
        _loginByThird.addSource(third, Observer<Result<LoginThird>>() {
            this@LoginViewModel._loginByThird.removeSource(third)
            this@LoginViewModel._loginByThird.value = it
        })
    }


    fun fetchAliAuthInfo() {
        val aliAuthInfo = loginRepository.dataSource.getAliAuthInfo()
        _aliAuthInfo.addSource(aliAuthInfo, Observer<Result<String>>() {
            this@LoginViewModel._aliAuthInfo.removeSource(aliAuthInfo)
            this@LoginViewModel._aliAuthInfo.value = it
        })
    }

    fun getWxUserInfo(authCode: String) {
        val wxUserInfo = loginRepository.dataSource.getWxUserInfo(authCode)
        _wxUserInfo.addSource(wxUserInfo, Observer<Result<WxInfo>>() {
            this@LoginViewModel._wxUserInfo.removeSource(wxUserInfo)
            this@LoginViewModel._wxUserInfo.value = it
        })
    }

    fun login2(phone: String, password: String) {
        val login = loginRepository.dataSource.login2(phone, password)
        _login2.run {
            addSource(login, Observer<Result<String>>() {
                this@run.removeSource(login)
                this@run.value = it
            })
        }
    }
}
