/*
 * Builds small JSON request bodies for phone login, SMS code requests, first password setup, and
 * WeChat or Alipay sign-in and binding, then sends them through the RiderService that
 * NetWorkManager provides. Each method runs the same sequence: fill a HashMap, turn it into an
 * application/json RequestBody with Gson, apply the io_main_OT transformer, and subscribe a fresh
 * observer. It then adds that observer's disposable to the shared dis container and returns the
 * LiveData from the observer's get(). Calls do not depend on each other's order inside this class,
 * and dis is the only state they share.
 */
package com.wl.rider.ui.bind

import androidx.lifecycle.MutableLiveData

import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxNetObserverString
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.wl.rider.api.RiderService
import com.wl.rider.bean.AliInfo
import com.wl.rider.bean.LoginThird
import com.wl.rider.bean.UserInfo
import com.wl.rider.bean.WxInfo

import io.reactivex.disposables.CompositeDisposable

import okhttp3.MediaType
import okhttp3.RequestBody

class FastLoginDataSource {

    /**
     * Collects the disposables from every request made through this instance, so disposing it
     * through the RxJava CompositeDisposable API cancels any of these calls still in flight.
     */
    var dis = CompositeDisposable()

    /**
     * Sends phone and code under phoneNumber and smsCode, with isRegistNow set to true on every
     * call; login("123", "4567") serializes to the three keys phoneNumber "123", smsCode "4567"
     * and isRegistNow true, in whatever order the HashMap yields.
     */
    fun login(phone: String, code: String): MutableLiveData<Result<UserInfo>> {
        val map = HashMap<String, Any>()
        map["phoneNumber"] = phone
        map["smsCode"] = code
        map["isRegistNow"] = true
        val body =
            RequestBody.create(
                MediaType.parse("application/json"),
                Gson().toJson(
                    map
                )
            )
        val rxNetObserver = RxNetObserver<UserInfo>()
        NetWorkManager.getService(RiderService::class.java).login(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(rxNetObserver)
        // The disposable is read right after subscribe returns; if the observer has not set one by
        // then, nothing is tracked and dis cannot cancel this request.
        rxNetObserver.disposable?.let {
            dis.add(it)
        }
        return rxNetObserver.get()
    }

    /**
     * Only phoneNumber goes in the body, and the result is exposed as Result<Boolean>.
     */
    fun getSmsCode(phone: String): MutableLiveData<Result<Boolean>> {
        val map = HashMap<String, Any>()
        map["phoneNumber"] = phone
        val body =
            RequestBody.create(
                MediaType.parse("application/json"),
                Gson().toJson(
                    map
                )
            )
        val rxNetObserver = RxNetObserver<Boolean>()
        NetWorkManager.getService(RiderService::class.java).getSmsCode(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(rxNetObserver)
        rxNetObserver.disposable?.let {
            dis.add(it)
        }
        return rxNetObserver.get()
    }

    /**
     * The caller's map is serialized as-is, so its keys and values define the whole request body.
     */
    fun firstSetPassword(map: HashMap<String, Any>): MutableLiveData<Result<Any>> {
        val body =
            RequestBody.create(
                MediaType.parse("application/json"),
                Gson().toJson(
                    map
                )
            )
        val rxNetObserver = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java)
            .firstSetPassword(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(rxNetObserver)
        rxNetObserver.disposable?.let {
            dis.add(it)
        }
        return rxNetObserver.get()
    }

    /**
     * thirdInfo is checked by runtime type: a WxInfo sends unionId as thirdId and adds a wxOpenId
     * key, while an AliInfo sends its openId as thirdId and has no wxOpenId entry.
     */
    fun binding(thirdInfo: Any?): MutableLiveData<Result<String>> {

        val map = HashMap<String, Any>()
        // type 0: WeChat account, type 1: Alipay account
        if (thirdInfo is WxInfo) {
            map["type"] = 0
            map["thirdId"] = thirdInfo.unionId
            map["wxOpenId"] = thirdInfo.openId
            map["nickName"] = thirdInfo.nickName
            map["headImage"] = thirdInfo.headimgurl
            map["gender"] = thirdInfo.sex
        } else if (thirdInfo is AliInfo) {
            map["type"] = 1
            map["thirdId"] = thirdInfo.openId
            map["nickName"] = thirdInfo.nickName
            map["headImage"] = thirdInfo.headImg
            map["gender"] = thirdInfo.gender
        }
        val rxNetObserver = RxNetObserver<String>()

        // If thirdInfo is neither WxInfo nor AliInfo, null included, the map stays empty and the
        // body sent is {}.
        val body =
            RequestBody.create(
                MediaType.parse("application/json"),
                Gson().toJson(map)
            )
        NetWorkManager.getService(RiderService::class.java).bindThirdInfo(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(rxNetObserver)
        rxNetObserver.disposable?.let {
            dis.add(it)
        }
        return rxNetObserver.get()

    }


    /**
     * type and thirdId go out under the same keys that binding uses.
     */
    fun loginByThird(thirdId: String, type: Int): MutableLiveData<Result<LoginThird>> {
        // The observer is created before the body here, unlike login; this order has no effect
        // because nothing subscribes until the call below.
        val rxNetObserver = RxNetObserver<LoginThird>()

        val map = HashMap<String, Any>()
        map["type"] = type
        map["thirdId"] = thirdId
        val body =
            RequestBody.create(
                MediaType.parse("application/json"),
                Gson().toJson(map)
            )
        NetWorkManager.getService(RiderService::class.java).loginByThird(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(rxNetObserver)
        rxNetObserver.disposable?.let {
            dis.add(it)
        }
        return rxNetObserver.get()

    }

    /**
     * Sends no request body and subscribes an RxNetObserverString rather than the generic
     * RxNetObserver, while still returning Result<String>.
     */
    fun getAliAuthInfo(): MutableLiveData<Result<String>> {

        val rx = RxNetObserverString()
        NetWorkManager.getService(RiderService::class.java).getAliAuthInfo()
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(rx)

        rx.disposable?.let {
            dis.add(it)
        }
        return rx.get()

    }

    /**
     * Builds the same body as getWxUserInfo, with code plus userType fixed at 1, and differs only
     * in the endpoint called and the AliInfo result type.
     */
    fun getAliUserInfo(authCode: String): MutableLiveData<Result<AliInfo>> {

        val map = HashMap<String, Any>()
        map["code"] = authCode
        map["userType"] = 1
        val rx = RxNetObserver<AliInfo>()
        val body =
            RequestBody.create(
                MediaType.parse("application/json"),
                Gson().toJson(map)
            )
        NetWorkManager.getService(RiderService::class.java).getAliUserInfo(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(rx)

        rx.disposable?.let {
            dis.add(it)
        }
        return rx.get()

    }


    /**
     * The returned WxInfo carries the unionId, openId and profile fields that binding reads when
     * the WeChat branch is taken.
     */
    fun getWxUserInfo(authCode: String): MutableLiveData<Result<WxInfo>> {

        val map = HashMap<String, Any>()
        map["code"] = authCode
        map["userType"] = 1
        val rx = RxNetObserver<WxInfo>()
        val body =
            RequestBody.create(
                MediaType.parse("application/json"),
                Gson().toJson(map)
            )
        NetWorkManager.getService(RiderService::class.java).getWXUserInfo(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(rx)

        rx.disposable?.let {
            dis.add(it)
        }
        return rx.get()

    }

}
