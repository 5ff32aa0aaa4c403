/*
 * Holds the login screen's state. It checks the typed phone and password into loginState, and
 * turns each login request from loginRepository.dataSource into a one-shot result on a matching
 * LiveData. Each request method adds the returned LiveData as a source of a private
 * MediatorLiveData. On its first value, the method removes that source and copies the value out,
 * so every call starts from a fresh source. Sources are only watched while the public field has
 * active observers, so a reply reaches the view only while it is observing.
 */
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

class LoginViewModel(private val loginRepository: LoginRepository) : ViewModel() {

    private val _loginState = MutableLiveData<LoginState>()
    val loginState: LiveData<LoginState> = _loginState

    private val _loginResult = MediatorLiveData<Result<UserInfo>>()
    val loginResult: LiveData<Result<UserInfo>> = _loginResult

    private val _loginByThird = MediatorLiveData<Result<LoginThird>>()
    val loginByThird: LiveData<Result<LoginThird>> = _loginByThird

    private val _aliAuthInfo = MediatorLiveData<Result<String>>()
    val aliAuthInfo: LiveData<Result<String>> = _aliAuthInfo

    private val _wxUserInfo = MediatorLiveData<Result<WxInfo>>()
    val wxUserInfo: LiveData<Result<WxInfo>> = _wxUserInfo

    private val _login2 = MediatorLiveData<Result<String>>()
    val login2: LiveData<Result<String>> = _login2

    /**
     * The checks run in order, so only the first failing field gets an error. With username "123"
     * and password "abc", only usernameError is set and the password is never looked at. Each call
     * replaces loginState with a new LoginState.
     */
    fun loginDataChange(username: String, password: String) {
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

    /**
     * No validation happens here, so loginState only reflects what loginDataChange last saw; the
     * phone and password are sent as given.
     */
    fun login(phone: String, password: String) {
        val source = loginRepository.dataSource.login(phone, password)
        _loginResult.run {
            // The source is removed before the value is published, so later emissions from the
            // same source are ignored. Overlapping calls each add their own source, and each
            // publishes once, in the order the replies arrive; loginResult ends with the last
            // reply.
            addSource(source, Observer<Result<UserInfo>>() {
                removeSource(source)
                value = it
            })
        }
    }

    private fun isPasswordValid(password: String): Boolean {
        // Only the length is checked: "12345" fails and "123456" passes, whatever the characters
        // are.
        return password.length >= 6
    }

    private fun isUserNameValid(username: String): Boolean {

        return RegexUtils.isMobileExact(username)
    }

    fun loginByThird(thirdId: String?, type: Int) {
        // A null thirdId returns before any request, and loginByThird keeps its previous value.
        thirdId ?: return
        val source = loginRepository.dataSource.loginByThird(thirdId, type)
        _loginByThird.addSource(source, Observer<Result<LoginThird>>() {
            _loginByThird.removeSource(source)
            _loginByThird.value = it
        })
    }


    /**
     * Takes no input and uses the same one-shot bridge, so calling again before a reply adds a
     * second source, and aliAuthInfo is set once per reply.
     */
    fun fetchAliAuthInfo() {
        val source = loginRepository.dataSource.getAliAuthInfo()
        _aliAuthInfo.addSource(source, Observer<Result<String>>() {
            _aliAuthInfo.removeSource(source)
            _aliAuthInfo.value = it
        })
    }

    fun getWxUserInfo(authCode: String) {
        val source = loginRepository.dataSource.getWxUserInfo(authCode)
        _wxUserInfo.addSource(source, Observer<Result<WxInfo>>() {
            _wxUserInfo.removeSource(source)
            _wxUserInfo.value = it
        })
    }

    /**
     * Takes the same inputs as login, but the reply is a Result<String> on login2 rather than a
     * UserInfo on loginResult.
     */
    fun login2(phone: String, password: String) {
        val source = loginRepository.dataSource.login2(phone, password)
        _login2.run {
            addSource(source, Observer<Result<String>>() {
                removeSource(source)
                value = it
            })
        }
    }
}
