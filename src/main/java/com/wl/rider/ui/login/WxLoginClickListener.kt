package com.wl.rider.ui.login

import android.view.View

import com.wl.rider.wxapi.WxLogin

internal class WxLoginClickListener :View.OnClickListener{
    /**
     * Holds no state; a click only calls WxLogin.loginWx().
     */
    override fun onClick(view: View) {
        //点击微信登录
        WxLogin.loginWx()
    }

}
