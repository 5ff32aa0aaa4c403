/*
 * Edits either the nickname or the real name with one layout, chosen by whether the "tips"
 * argument is null or empty. In onViewCreated the hint shows the value stored in SPUtils, and the
 * button sends the text through UserInfoViewModel.updateUserInfo. A Success on updateInfo writes
 * the sent value back under the matching key and finishes the host activity. The plain constructor
 * gives nickname mode; newInstance gives real-name mode.
 */
package com.wl.rider.ui.info.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valrizo.common.base.BaseFragment
import com.valrizo.common.bean.Result
import com.valrizo.common.util.SPUtils
import com.wl.rider.R
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.info.UserInfoViewModel
import kotlinx.android.synthetic.main.user_fragment_nickname.*

class NicknameFragment : BaseFragment() {
    private lateinit var viewModel: UserInfoViewModel
    // Null or empty means nickname mode. Every branch below tests isNullOrEmpty, so null and ""
    // behave alike.
    private var tips: String? = ""
    // The name last sent, which is what the server saved.
    private var nickName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, before onViewCreated and onResume branch on it.
        arguments?.also {
            tips = it.getString("tips")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(UserInfoViewModel::class.java)
        return inflater.inflate(R.layout.user_fragment_nickname, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (tips.isNullOrEmpty()) {
            val oldNickName = SPUtils.getInstance().getString("nickName", "")
            if (oldNickName.isNullOrEmpty()) {
                et_text.hint = getString(R.string.user_input_nickname)
            } else {
                et_text.hint = oldNickName
            }
            tv_01.visibility = View.VISIBLE
        } else {
            val oldRealName = SPUtils.getInstance().getString("realName", "")
            if (oldRealName.isNullOrEmpty()) {
                et_text.hint = "请输入您的姓名"
            } else {
                et_text.hint = oldRealName
            }
            // INVISIBLE keeps tv_01's space, so the layout does not shift between the two modes.
            tv_01.visibility = View.INVISIBLE
        }
        btn_conform.setOnClickListener {
            nickName = et_text.text.toString()
            // Only an empty string is refused; text made only of spaces is still sent.
            if (nickName.isEmpty()) toast("输入框不能为空")
            else {
                if (tips.isNullOrEmpty()) {
                    viewModel.updateUserInfo(nickName)
                }else{
                    // The named argument sends the text as realName rather than as the first
                    // parameter.
                    viewModel.updateUserInfo(realName = nickName)
                }
            }
        }
        viewModel.updateInfo.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    toast("更新成功")
                    // The name sent is stored, not the field's text, which may have been edited while
                    // waiting.
                    if (tips.isNullOrEmpty()) {
                        SPUtils.getInstance().put("nickName", nickName)
                    } else {
                        SPUtils.getInstance().put("realName", nickName)
                    }
                    // Finishes the whole activity rather than popping, because in EditActivity
                    // this fragment is the only entry on the back stack.
                    activity?.finish()
                }
                is Result.Failure -> toast(it.msg)
                is Result.Error -> {
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (tips.isNullOrEmpty()) {
            activity?.title = "修改昵称"
        } else {
            activity?.title = "真实姓名"
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(tips: String) = NicknameFragment().apply {
            this.arguments = Bundle().apply { this.putString("tips", tips) }
        }
    }

}
