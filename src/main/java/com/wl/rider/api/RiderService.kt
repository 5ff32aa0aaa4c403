/*
 * Declares the rider app's HTTP API as a Retrofit service, where each method maps to one POST path
 * relative to the base URL. The methods are grouped into account and login, trades, personal
 * settings and payments, and device calls. Most methods send a caller-built RequestBody as the raw
 * request body, while the parameterless ones post with no body. Calls return RxJava Observables,
 * so no request goes out until one is subscribed, and each subscription issues its own request.
 */
package com.wl.rider.api

import com.valrizo.common.bean.HttpResult
import com.wl.rider.bean.AliInfo
import com.wl.rider.bean.LoginThird
import com.wl.rider.bean.Performance
import com.wl.rider.bean.ResRule
import com.wl.rider.bean.UserInfo
import com.wl.rider.bean.WithdrawRecord
import com.wl.rider.bean.WxInfo
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Two result shapes are used. Most methods yield HttpResult wrapping a payload: Any leaves that
 * payload untyped, and HashMap<String, Any> leaves its fields to be looked up by key. Seven
 * methods, including login2, getGrabList, getCurrOrder, getOrderList and faceEntry, return the
 * body as a plain String that the caller must parse itself. So the Retrofit instance behind this
 * interface needs converters that can produce both String and HttpResult.
 */
interface RiderService {

    //********************* 登录类 *********************
    //注册
    @POST("RiderAccount/RegistByPhone")
    fun register(@Body body: RequestBody): Observable<HttpResult<Any>>

    //获取短信验证码
    @POST("SystemCommon/SendSmsCheckCode")
    fun getSmsCode(@Body body: RequestBody): Observable<HttpResult<Boolean>>

    //手机号登录
    @POST("RiderAccount/LoginByPhone")
    fun login(@Body body: RequestBody): Observable<HttpResult<UserInfo>>

    //账号登录
    @POST("Backer/BackerLoginByAccount")
    fun login2(@Body body: RequestBody): Observable<String>

    //设置密码
    @POST("RiderAccount/FirstSetPassword")
    fun firstSetPassword(@Body body: RequestBody): Observable<HttpResult<Any>>

    //第三方登录
    @POST("RiderAccount/LoginByThird")
    fun loginByThird(@Body body: RequestBody): Observable<HttpResult<LoginThird>>

    //绑定第三方
    @POST("RiderAccount/BindThirdInfo")
    fun bindThirdInfo(@Body body: RequestBody): Observable<HttpResult<String>>

    //更新注册ID
    @POST("RiderAccount/UpdateRegistrationId")
    fun updateRegistrationId(@Body body: RequestBody): Observable<HttpResult<Any>>


    //********************* 订单类 *********************
    //获取可抢的订单信息
    @POST("Trade/RiderGetWaitReceipt")
    fun getGrabList(@Body body: RequestBody): Observable<String>

    //抢单
    @POST("Trade/RiderHandReceiptTrade")
    fun grabOrder(@Body body: RequestBody): Observable<HttpResult<Any>>

    //预估结算
    @POST("Trade/RiderPredictTrade")
    fun preSettlement(@Body body: RequestBody): Observable<HttpResult<HashMap<String, Any>>>

    //获取当前订单
    @POST("Trade/RiderGetNowTrade")
    fun getCurrOrder(): Observable<String>

    //骑手到达
    @POST("Trade/RiderArriveTrade")
    fun arrive(@Body body: RequestBody): Observable<HttpResult<Any>>

    //结算订单
    @POST("Trade/RiderCalculateTrade")
    fun settlementOrder(@Body body: RequestBody): Observable<HttpResult<Any>>

    //取消订单
    @POST("Trade/RiderCancelTrade")
    fun cancelOrder(@Body body: RequestBody): Observable<HttpResult<Any>>

    //获取回收规则
    @POST("Trade/GetRecoveryRule")
    fun getResourceRule(): Observable<HttpResult<List<ResRule>>>

    //订单列表
    @POST("Trade/RiderQueryTradeList")
    fun getOrderList(@Body body: RequestBody): Observable<String>

    //获取结算规则
    @POST("Trade/GetCalculateRule")
    fun getSettlementRules(): Observable<HttpResult<HashMap<String, Any>>>


    //********************* 个人 *********************
    //获取个人信息
    @POST("RiderAccount/GetDetail")
    fun getUserInfo(): Observable<HttpResult<UserInfo>>

    //修改个人信息
    @POST("RiderAccount/UpdateAccountInfo")
    fun updateUserInfo(@Body body: RequestBody): Observable<HttpResult<Any>>

    //自动接单
    @POST("RiderAccount/SetAutoReceipt")
    fun setAutoReceipt(@Body body: RequestBody): Observable<HttpResult<Any>>

    //修改工作区域
    @POST("RiderAccount/SetServiceArea")
    fun setServiceArea(@Body body: RequestBody): Observable<HttpResult<Any>>

    //提现
    @POST("RiderAccount/CreateOutBalance")
    fun applyWithdraw(@Body body: RequestBody): Observable<HttpResult<Any>>

    //所有提现记录
    @POST("RiderAccount/GetOutBalanceList")
    fun getWithdrawRecord(@Body body: RequestBody): Observable<HttpResult<List<WithdrawRecord>>>

    //身份验证
    @POST("RiderAccount/RiderIdCardCheck")
    fun verifiedIDCard(@Body body: RequestBody): Observable<HttpResult<Any>>

    //修改密码
    @POST("RiderAccount/ChangePasswords")
    fun changePassword(@Body body: RequestBody): Observable<HttpResult<Any>>

    //忘记密码
    @POST("RiderAccount/ForgetPassword")
    fun forgetPassword(@Body body: RequestBody): Observable<HttpResult<Any>>

    //修改手机号
    @POST("RiderAccount/ChangePhoneNumber")
    fun changePhone(@Body body: RequestBody): Observable<HttpResult<Any>>

    //业绩列表
    @POST("RiderAccount/GetPerformanceList")
    fun getPerformanceList(@Body body: RequestBody): Observable<HttpResult<List<Performance>>>

    //更新定位
    @POST("RiderAccount/UpdateRiderLocation")
    fun updateLocation(@Body body: RequestBody): Observable<HttpResult<Boolean>>

    //获取提现规则
    @POST("RiderAccount/GetOutBalanceRule")
    fun getWithdrawRule(): Observable<HttpResult<HashMap<String, Any>>>

    //获取周评价
    @POST("RiderAccount/RiderGetWeekComment")
    fun getEvaluation(): Observable<String>

    //获取微信用户信息
    @POST("SystemCommon/WechatAppGetUserInfo")
    fun getWXUserInfo(@Body body: RequestBody): Observable<HttpResult<WxInfo>>

    //获取支付宝授权信息
    @POST("SystemCommon/AlipayAppAuthInfo")
    fun getAliAuthInfo(): Observable<String>

    //获取支付宝用户信息
    @POST("SystemCommon/AlipayAppGetUserInfo")
    fun getAliUserInfo(@Body body: RequestBody): Observable<HttpResult<AliInfo>>


    //********************* 设备类 *********************
    //人脸录入
    @POST("Backer/BackerBindFace")
    fun faceEntry(@Body body: RequestBody): Observable<String>
}
