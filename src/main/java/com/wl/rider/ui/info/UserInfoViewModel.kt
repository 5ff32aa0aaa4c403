/*
 * Each server call is routed through repository.getDataSource(), and the returned LiveData is
 * bridged into a private MediatorLiveData as a one-shot source that is dropped after its first
 * emission, so the UI observes one stable LiveData per operation. Two separate SMS-code flows each
 * pair a result stream with its own 59-second CountDownTimer that feeds a CodeState stream with
 * countdown text and then a final valid state. Changing the password is split into a local check,
 * changePasswordCheck, which posts a RegisterState, and a separate changePassword call that
 * reaches the data source. On destruction the view model clears dis on the data source and cancels
 * both timers.
 */
package com.wl.rider.ui.info

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valrizo.common.bean.Result
import com.orhanobut.logger.Logger
import com.wl.rider.R
import com.wl.rider.bean.CodeState
import com.wl.rider.bean.RegisterState
import com.wl.rider.bean.UserInfo
import com.wl.rider.bean.WxInfo

class UserInfoViewModel(private val repository: UserInfoRepository) : ViewModel() {
    /**
     * 上传图片
     */
    private val _uploadResult = MediatorLiveData<Result<Any>>()
    val uploadResult: LiveData<Result<Any>> = _uploadResult

    fun uploadPic(cutPath: String?) {
        // A null or empty path posts a Failure with code 400 at once, and the data source is never
        // called.
        if (cutPath.isNullOrEmpty()) {
            _uploadResult.value = Result.Failure(400, "数据异常，请您稍后再试")
            return
        }
        val upload = repository.getDataSource().upload(cutPath)
        // upload may return null, and in that case nothing is posted to uploadResult.
        upload?.let {
            _uploadResult.addSource(upload, {
                // Removing the source inside its own observer makes the bridge fire once, so later
                // emissions from the same call are ignored. Each new call adds a fresh source.
                _uploadResult.removeSource(upload)
                _uploadResult.value = it
            })
        }
    }

    /**
     * 获取用户信息
     */
    private val _userInfo = MediatorLiveData<Result<UserInfo>>()
    val userInfo: LiveData<Result<UserInfo>> = _userInfo

    fun getUserInfo() {
        val info = repository.getDataSource().getUserInfo()
        _userInfo.addSource(info) {
            _userInfo.removeSource(info)
            _userInfo.value = it
        }
    }

    /**
     * 更换昵称, 头像，真实姓名
     */

    private val _updateInfo = MediatorLiveData<Result<Any>>()
    val updateInfo: LiveData<Result<Any>> = _updateInfo

    /**
     * The empty-string defaults let a caller change only one field. The empty values are still
     * passed to the data source as they are.
     */
    fun updateUserInfo(
        nickname: String = "",
        headImage: String = "",
        realName: String = ""
    ) {
        val data = repository.getDataSource().updateUserInfo(nickname, headImage, realName)
        _updateInfo.addSource(data) {
            _updateInfo.removeSource(data)
            _updateInfo.value = it
        }
    }

    /**
     * 获取验证码  原有 手机号，验证码登录
     */

    private val _codeState = MutableLiveData<CodeState>()
    val codeState: LiveData<CodeState> = _codeState

    private val _codeResult = MediatorLiveData<Result<Any>>()
    val codeResult: LiveData<Result<Any>> = _codeResult

    /**
     * 换绑手机号 获取新手机号验证码
     */

    private val _codeState2 = MutableLiveData<CodeState>()
    val codeState2: LiveData<CodeState> = _codeState2

    private val _codeResult2 = MediatorLiveData<Result<Any>>()
    val codeResult2: LiveData<Result<Any>> = _codeResult2

    /**
     * The countdown starts as soon as the request is issued, whatever the result later turns out
     * to be.
     */
    fun getSmsCode(phone: String) {
        val data = repository.getDataSource().getSmsCode(phone)
        _codeResult.addSource(data) {
            _codeResult.removeSource(data)
            _codeResult.value = it
        }
        timer.start()
    }

    /**
     * This is the same request as getSmsCode, but the result goes to codeResult2 and the countdown
     * runs on timer2, so the two phone numbers in a rebind have independent state.
     */
    fun getSmsCode2(phone: String) {
        val data = repository.getDataSource().getSmsCode(phone)
        _codeResult2.addSource(data) {
            _codeResult2.removeSource(data)
            _codeResult2.value = it
        }
        timer2.start()
    }

    /**
     * 修改密码
     */

    private val _resetPwdState = MutableLiveData<RegisterState>()
    val resetPwdState: LiveData<RegisterState> = _resetPwdState

    private val _resetPwdResult = MediatorLiveData<Result<Any>>()
    val resetPwdResult: LiveData<Result<Any>> = _resetPwdResult

    /**
     * This is a plain string equality check, so it is case-sensitive, and two empty strings count
     * as a match.
     */
    private fun comparePwd(pwd: String, pwd2: String): Boolean {
        return pwd == pwd2
    }

    /**
     * The checks run in order and only the first failure is posted. For example, an empty oldPwd
     * together with mismatched new passwords reports only user_old_password_empty.
     */
    fun changePasswordCheck(
        oldPwd: String,
        pwd: String,
        pwd2: String,
    ) {
        if (oldPwd.isEmpty()) {
            _resetPwdState.value = RegisterState(R.string.user_old_password_empty)
            return
        }
        //2次密码校验
        if (!comparePwd(pwd, pwd2)) {
            _resetPwdState.value = RegisterState(passwordError2 = R.string.user_password_again_error)
            return
        }
        _resetPwdState.value = RegisterState(isDataValid = true)
    }

    /**
     * No local validation runs here. The checks live only in changePasswordCheck.
     */
    fun changePassword(oldPwd: String, pwd: String, pwd2: String) {
        val data = repository.getDataSource().changePassword(oldPwd, pwd, pwd2)
        _resetPwdResult.addSource(data) {
            _resetPwdResult.removeSource(data)
            _resetPwdResult.value = it
        }
    }

    /**
     * 换绑手机号
     */

    private val _resetPhoneResult = MediatorLiveData<Result<Any>>()
    val resetPhoneResult: LiveData<Result<Any>> = _resetPhoneResult

    fun changePhone(oldPhone: String, oldCode: String, newPhone: String, newCode: String) {
        val data = repository.getDataSource().changePhone(oldPhone, oldCode, newPhone, newCode)
        _resetPhoneResult.addSource(data) {
            _resetPhoneResult.removeSource(data)
            _resetPhoneResult.value = it
        }
    }


    /**
     * Clears dis on the shared data source and stops the countdowns when this ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        repository.getDataSource().dis.clear()
        timer.cancel()
        timer2.cancel()
    }

    /**
     * 设置服务区域
     */
    private val _serviceArea = MediatorLiveData<Result<Any>>()
    val serviceArea: LiveData<Result<Any>> = _serviceArea

    /**
     * A null text posts nothing. Otherwise the text is split on single spaces and parts 0 to 3
     * become the four arguments, so "A B C D" passes A, B, C and D.
     */
    fun setServiceArea(text: String?) {
        text?.let {
            val list = it.split(" ")
            // Only the first three parts are logged, joined with no separator.
            Logger.d(list[0] + list[1] + list[2])
            val data = repository.getDataSource().setServiceArea(list[0], list[1], list[2], list[3])
            _serviceArea.addSource(data) {
                _serviceArea.removeSource(data)
                _serviceArea.value = it
            }
        }
    }

    /**
     * 绑定支付宝
     */
    private val _aliAuthInfo = MediatorLiveData<Result<String>>()
    val aliAuthInfo: LiveData<Result<String>> = _aliAuthInfo

    fun fetchAliAuthInfo() {
        val data = repository.getDataSource().getAliAuthInfo()
        _aliAuthInfo.addSource(data) {
            _aliAuthInfo.removeSource(data)
            _aliAuthInfo.value = it
        }
    }

    /**
     * The countdown for the original phone number. It lasts 59 seconds at one-second ticks and on
     * finish posts a CodeState with isValid set.
     */
    private val timer = object : CountDownTimer(59000, 1000) {
        override fun onFinish() {
            _codeState.value = CodeState(isValid = true)
        }

        // The text is built again on every tick and posted with isValid false, which keeps the
        // countdown state distinct from the finished state.
        override fun onTick(millisUntilFinished: Long) {
            val stringBuffer = StringBuffer()
            // Whole seconds are found by integer division. With 58400 ms left this gives 58 and
            // the text "58s", and with 7900 ms left it gives 7, which is padded to "07s". Because
            // the timer starts at 59000, the % 60 never changes the value.
            val seconds: Long = millisUntilFinished / 1000 % 60
            if (seconds >= 10) {
                stringBuffer.append(seconds.toString())
                stringBuffer.append("s")
                _codeState.value = CodeState(stringBuffer.toString(), false)
            } else {
                stringBuffer.append("0")
                stringBuffer.append(seconds.toString())
                stringBuffer.append("s")
                _codeState.value = CodeState(stringBuffer.toString(), false)
            }
        }
    }

    /**
     * This second countdown works the same way as timer, but it feeds codeState2 for the new phone
     * number in the rebind flow.
     */
    private val timer2 = object : CountDownTimer(59000, 1000) {
        override fun onFinish() {
            _codeState2.value = CodeState(isValid = true)
        }

        override fun onTick(millisUntilFinished: Long) {
            val stringBuffer = StringBuffer()
            val seconds: Long = millisUntilFinished / 1000 % 60
            if (seconds >= 10) {
                stringBuffer.append(seconds.toString())
                stringBuffer.append("s")
                _codeState2.value = CodeState(stringBuffer.toString(), false)
            } else {
                stringBuffer.append("0")
                stringBuffer.append(seconds.toString())
                stringBuffer.append("s")
                _codeState2.value = CodeState(stringBuffer.toString(), false)
            }
        }
    }

    private val _wxUserInfo=MediatorLiveData<Result<WxInfo>>()
    val wxUserInfo:LiveData<Result<WxInfo>> = _wxUserInfo

    /**
     * The auth code is passed to the data source unchanged, and the first result is republished on
     * wxUserInfo.
     */
    fun getWxUserInfo(authCode:String){
        val data = repository.getDataSource().getWxUserInfo(authCode)
        _wxUserInfo.addSource(data){
            _wxUserInfo.removeSource(data)
            _wxUserInfo.value = it
        }
    }
}
