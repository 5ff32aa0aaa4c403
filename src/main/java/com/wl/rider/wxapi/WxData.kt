/*
 * Holds WeChat app settings that the rest of the app can read but only this object can change.
 */
package com.wl.rider.wxapi

/**
 * 微信基础数据
 */
object WxData{

    //app必要的信息
    var WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID"
        private set
    var APP_SECRET = "YOUR_APP_SECRET"
        private set
    var SCOPE = "snsapi_userinfo"
        private set
    var STATE = "wechat_sdk_demo_test"
        private set

}
