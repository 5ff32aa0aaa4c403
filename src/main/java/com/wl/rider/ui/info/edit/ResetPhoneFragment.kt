/*
 * Lets the user move the account to a new phone number, with one code request button per number
 * and a confirm button that sends old phone, old code, new phone and new code to
 * UserInfoViewModel.changePhone. The view model is built in onCreateView, before onViewCreated
 * wires the click handlers and three LiveData observers, so it exists before any observer or click
 * reads it. codeState and codeState2 run separately, so each code button keeps its own enabled
 * state and countdown label. resetPhoneResult decides whether to send the user back to login or to
 * show the failure message.
 */
package com.wl.rider.ui.info.edit

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valrizo.common.base.BaseFragment
import com.valrizo.common.bean.Result
import com.wl.rider.R
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.info.UserInfoViewModel
import com.wl.rider.ui.login.LoginActivity

class ResetPhoneFragment:BaseFragment(), View.OnClickListener{

    /**
     * Assigned in onCreateView, and every later use depends on that; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: UserInfoViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same instance comes back after a configuration change
        // and pending countdowns and results survive it.
        viewModel = ViewModelProviders.of(this,ViewModelFactory()).get(
            UserInfoViewModel::class.java)
        return inflater.inflate(R.layout.user_fragment_reset_phone,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.btn_code).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btn_code_2).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_conform).setOnClickListener(this)
        // While the state is not valid, the button is disabled and shows countdownText. Once it
        // is valid, the button is enabled and gets its normal label back.
        viewModel.codeState.observe(this, Observer {
            requireView().findViewById<AppCompatButton>(R.id.btn_code).isEnabled = it.isValid
            requireView().findViewById<AppCompatButton>(R.id.btn_code).text = it.countdownText.toString()
            // This must come after countdownText is set, so a valid state ends up showing the label
            // and not countdownText.
            if (it.isValid){
                requireView().findViewById<AppCompatButton>(R.id.btn_code).text = getString(
                    R.string.user_get_code
                )
            }
        })

        // Same handling as codeState, but for the new number's button, so one countdown never
        // disables the other button.
        viewModel.codeState2.observe(this, Observer {
            requireView().findViewById<AppCompatButton>(R.id.btn_code_2).isEnabled = it.isValid
            requireView().findViewById<AppCompatButton>(R.id.btn_code_2).text = it.countdownText.toString()
            if (it.isValid){
                requireView().findViewById<AppCompatButton>(R.id.btn_code_2).text = getString(
                    R.string.user_get_code
                )
            }
        })

        // Success restarts at login and Failure shows the message from the result.
        viewModel.resetPhoneResult.observe(this, Observer {
            if (it is Result.Success){
                toast("修改成功，请您重新登录！")
                // Start login in a fresh task so the user has to sign in again
                val intent = Intent(context!!, LoginActivity::class.java)
                // With these two flags, every activity in the current task is removed before
                // LoginActivity starts, so Back cannot return to this screen. No "type" extra is
                // added, so LoginActivity runs with type 1.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }else if (it is Result.Failure){
                toast(it.msg)
            }else if (it is Result.Error){

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Set in onResume rather than once, so the title comes back each time this fragment
        // returns to the foreground.
        activity?.title = "更改绑定手机"
    }

    override fun onClick(v: View) {
        when (v.id){
            // Only checks that the old number is not empty, not its format; an empty field gets a
            // toast and no request is made.
            R.id.btn_code -> {
                var phone = requireView().findViewById<EditText>(R.id.et_old_phone).text.toString()
                if (phone.isEmpty()){
                    toast("获取验证码手机号不能为空")
                    return
                }
                viewModel.getSmsCode(phone)
            }
            // Reads the new number field and uses the second request path, so its countdown drives
            // only btn_code_2.
            R.id.btn_code_2 -> {
                var phone = requireView().findViewById<EditText>(R.id.et_phone_again).text.toString()
                if (phone.isEmpty()){
                    toast("获取验证码手机号不能为空")
                    return
                }
                viewModel.getSmsCode2(phone)
            }
            // Checks the four fields in order: old phone, old code, new phone, new code. The first
            // empty one gets an error and focus and the method returns, so one tap shows at most
            // one error. For example, a filled old phone with an empty code marks et_code and
            // never looks at the new number.
            R.id.btn_conform -> {
                var oldPhone = requireView().findViewById<EditText>(R.id.et_old_phone).text.toString()
                var oldCode = requireView().findViewById<EditText>(R.id.et_code).text.toString()
                var newPhone = requireView().findViewById<EditText>(R.id.et_phone_again).text.toString()
                var newCode = requireView().findViewById<EditText>(R.id.et_code_2).text.toString()
                if (oldPhone.isEmpty()){
                    requireView().findViewById<EditText>(R.id.et_old_phone).error = "手机号不能为空"
                    requireView().findViewById<EditText>(R.id.et_old_phone).requestFocus()
                    return
                }
                if (oldCode.isEmpty()){
                    requireView().findViewById<EditText>(R.id.et_code).error = "验证码不能为空"
                    requireView().findViewById<EditText>(R.id.et_code).requestFocus()
                    return
                }
                if (newPhone.isEmpty()){
                    requireView().findViewById<EditText>(R.id.et_phone_again).error = "手机号不能为空"
                    requireView().findViewById<EditText>(R.id.et_phone_again).requestFocus()
                    return
                }
                if (newCode.isEmpty()){
                    requireView().findViewById<EditText>(R.id.et_code_2).error = "验证码不能为空"
                    requireView().findViewById<EditText>(R.id.et_code_2).requestFocus()
                    return
                }
                // Reached only when all four fields are non-empty; the outcome arrives through
                // resetPhoneResult.
                viewModel.changePhone(oldPhone,oldCode,newPhone,newCode)
            }
        }
    }
}
