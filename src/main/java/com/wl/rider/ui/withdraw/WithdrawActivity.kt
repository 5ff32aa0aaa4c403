/*
 * Withdrawal screen: it requests the withdrawal rule on start, shows it as text and keeps the
 * minimum amount, then checks the typed amount against that minimum before sending a request with
 * the chosen payout channel. One loading popup covers both requests: it is shown before each call
 * and dismissed by the matching observer whatever the result. A successful withdrawal opens the
 * record screen and closes this one.
 */
package com.wl.rider.ui.withdraw

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valrizo.common.base.BaseActivity
import com.valrizo.common.bean.Result
import com.valrizo.common.bean.Result.Failure
import com.valrizo.common.bean.Result.Success
import com.valrizo.common.util.ToolbarHelper
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.wl.rider.R
import com.wl.rider.factory.ViewModelFactory
import java.util.HashMap

/**
 * 提现
 */
class WithdrawActivity : BaseActivity(), View.OnClickListener {
    private lateinit var viewModel: WithdrawViewModel
    /**
     * Stays 0 until the rule arrives, so until then any non-empty amount passes the minimum check.
     */
    private var minWithdrawalMoney = 0f//最低提现金额
    private lateinit var loadingView: LoadingPopupView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        val factory = ViewModelFactory()
        viewModel = ViewModelProviders.of(this, factory).get(WithdrawViewModel::class.java)
        initViews()
    }

    private fun initViews() {
        loadingView = XPopup.Builder(this).asLoading()

        //标题栏
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        ToolbarHelper.addMiddleTitle(this, "提现", Color.BLACK, toolbar)

        //提现
        findViewById<Button>(R.id.btn_withdraw).setOnClickListener(this)

        loadingView.show()
        // The observers are attached in initData right after this call; LiveData gives its latest
        // value to an observer when it starts observing, so an early result is not lost.
        viewModel.getWithdrawRule()
        initData()
    }

    private fun initData() {
        //提现规则
        viewModel.withdrawRule.observe(this, object : Observer<Result<out HashMap<String, Any>>> {
            override fun onChanged(t: Result<out HashMap<String, Any>>) {
                loadingView.dismiss()
                if (t is Success) {
                    val rule = t.data
                    /**
                     * intervalDay         提现间隔天数（间隔多少天可以提现）
                     * minWithdrawalMoney  提现起点金额
                     * poundage            平台手续费
                     */
                    minWithdrawalMoney = "${rule["minWithdrawalMoney"]}".toFloat()
                    // The raw poundage is divided by 1000 before it is printed with a percent
                    // sign, so a value of 5 shows as 0.005%.
                    val poundage = ("${rule["poundage"]}".toFloat()) / 1000
                    // Parsing through Float accepts text such as "3.0", which toInt alone would
                    // reject, and the fraction is dropped, giving 3. A missing key gives the text
                    // "null", which toFloat rejects with a NumberFormatException.
                    val intervalDay = "${rule["intervalDay"]}".toFloat().toInt()

                    val buffer = StringBuilder()
                    buffer.append("提现规则：\n")
                    buffer.append("1、最低起提金额为${minWithdrawalMoney}元\n")
                    buffer.append("2、每次提现间隔为${intervalDay}天\n")
                    buffer.append("3、单笔提现手续费为起提金额的${poundage}%\n")

                    findViewById<TextView>(R.id.tv_rule).text = buffer

                } else if (t is Failure) {
                    toast(t.msg)
                }
            }
        })

        //提现申请
        viewModel.withdraw.observe(this, object : Observer<Result<out Any>> {
            override fun onChanged(t: Result<out Any>) {
                loadingView.dismiss()
                if (t is Success) {
                    toast("提现申请成功")
                    val intent = Intent(this@WithdrawActivity, WithdrawRecordActivity::class.java)
                    startActivity(intent)
                    // Because this screen finishes, Back from the record screen does not return to
                    // the form.
                    finish()
                } else if (t is Failure) {
                    toast(t.msg)
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_withdraw -> {
                val checkedId = findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId
                // 0 and 1 are the two outType values the data source sends; with no button checked
                // the id is -1, which falls to 0.
                val outType = when(checkedId){
                    R.id.rb_ali -> 0
                    R.id.rb_wx -> 1
                    else -> 0
                }

                val outBalanceMoney = findViewById<EditText>(R.id.et_num).text.toString()
                if (TextUtils.isEmpty(outBalanceMoney)) {
                    toast("输入的提现金额不能为空")
                    return
                }
                // Text that is no number, such as a lone ".", counts as 0.
                if (minWithdrawalMoney > (outBalanceMoney.toFloatOrNull() ?: 0f)) {
                    // With a minimum of 10, typing "5" stops here with a toast, while "10" passes
                    // because the check is strict.
                    toast("输入的提现金额不能小于${minWithdrawalMoney}")
                    return
                }

                loadingView.show()
                // The amount is sent as the typed text, not as the parsed number.
                viewModel.withdraw(outType, outBalanceMoney)
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
