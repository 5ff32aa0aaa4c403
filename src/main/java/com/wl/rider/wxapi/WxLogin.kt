package com.wl.rider.wxapi

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat login: asks the WeChat app for an auth code. WeChat answers through WXEntryActivity.
 */
object WxLogin {
    lateinit var api: IWXAPI

    fun initWx(context: Context) {
        api = WXAPIFactory.createWXAPI(context, WxData.WEIXIN_APP_ID, true)
        api.registerApp(WxData.WEIXIN_APP_ID)
    }

    fun loginWx() {
        val req = SendAuth.Req()
        req.scope = WxData.SCOPE
        req.state = WxData.STATE
        api.sendReq(req)
    }
}
