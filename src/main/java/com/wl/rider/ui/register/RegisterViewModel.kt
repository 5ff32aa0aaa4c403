/*
 * Validates the registration form and runs the two network requests, plus a 59-second countdown
 * for the SMS code button, publishing each as LiveData for the fragment. Requests go through
 * repository.dataSource. Each returned LiveData is bridged into a MediatorLiveData that forwards
 * only its first value and then detaches. onCleared clears the data source's disposables and
 * cancels the timer.
 */
package com.wl.rider.ui.register

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.valrizo.common.bean.Result
import com.valrizo.common.util.RegexUtils
import com.wl.rider.R
import com.wl.rider.bean.CodeState
import com.wl.rider.bean.RegisterState

class RegisterViewModel(private val repository: RegisterRepository) : ViewModel() {

    private val _registerState = MutableLiveData<RegisterState>()
    val registerState: LiveData<RegisterState> = _registerState

    /**
     * 码
     */
    private val _codeState = MutableLiveData<CodeState>()
    val codeState: LiveData<CodeState> = _codeState
    /**
     * A single timer is built at construction and restarted by every code request.
     */
    private val timer: CountDownTimer = initTimer()

    /**
     * 请求注册返回值
     */
    private val _registerResult = MediatorLiveData<Result<Any>>()

    val registerResult: LiveData<Result<Any>> = _registerResult

    /**
     * 请求获取验证码的返回值
     */
    private val _codeResult = MediatorLiveData<Result<Boolean>>()

    val codeResult: LiveData<Result<Boolean>> = _codeResult

    fun registerDataChange(
        phone: String? = null,
        password1: String? = null,
        password2: String? = null
    ) {
        // The phone is checked before the passwords, so an invalid phone hides a password
        // mismatch. For example, a valid phone with passwords "a" and "b" gives only
        // passwordError2.
        if (!isPhoneValid(phone)) {
            _registerState.value = RegisterState(
                phoneError = R.string.user_phone_error
            )
        } else if (!isPasswordValid(password1, password2)) {
            _registerState.value = RegisterState(
                passwordError2 = R.string.user_password_again_error
            )
        } else {
            _registerState.value = RegisterState(isDataValid = true)
        }

    }

    /**
     * Only equality is checked, with no length rule, so two empty strings or two nulls pass.
     */
    private fun isPasswordValid(password1: String?, password2: String?): Boolean {
        return password1 == password2
    }

    private fun isPhoneValid(phone: String? = null): Boolean {
        return RegexUtils.isMobileExact(phone ?: "")
    }

    /**
     * 发起注册
     */
    fun register(phone: String, password: String, code: String) {
        val source = repository.dataSource.register(phone, password, code)
        // Removing the source on its first value forwards one response per call and keeps old
        // sources from accumulating. A later emission from the same source is not forwarded.
        _registerResult.addSource(source, Observer {
            _registerResult.removeSource(source)
            _registerResult.value = it
        })

    }

    /**
     * 获取验证码
     */
    fun getSmsCode(phone: String) {
        // The countdown starts before the request is sent and runs whatever the outcome.
        startTimer()
        val source = repository.dataSource.getSmsCode(phone)
        _codeResult.addSource(source, Observer {
            _codeResult.removeSource(source)
            _codeResult.value = it
        })

    }

    private fun startTimer() {
        timer.start()
    }

    /**
     * 创建一个计时器
     */
    private fun initTimer(): CountDownTimer {
        return object : CountDownTimer(59000, 1000) {
            override fun onFinish() {
                // Posting isValid true re-enables btn_code and restores its label in the fragment.
                _codeState.value = CodeState(isValid = true)
            }

            override fun onTick(millisUntilFinished: Long) {
                val stringBuffer = StringBuffer()
                // For example, 58,400 ms left gives 58 and "58s", while 7,900 ms gives 7 and,
                // through the else branch, "07s". With a 59,000 ms total, the % 60 never changes
                // the value.
                val seconds = millisUntilFinished / 1000 % 60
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
        // Drops pending register and code requests and stops the countdown when this view model
        // is cleared.
        repository.dataSource.dis.clear()
        timer.cancel()
    }
}
