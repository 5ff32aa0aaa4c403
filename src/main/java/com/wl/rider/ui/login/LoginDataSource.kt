/*
 * Sends login and third-party sign-in requests to RiderService and hands each result back as
 * LiveData. Every method follows the same path: it builds a JSON body from a HashMap with Gson
 * where the call takes one, subscribes an observer (RxNetObserver or RxNetObserverString) to the
 * composed call, stores that subscription in the shared `dis`, and returns the observer's
 * LiveData. The LiveData comes back before the request ends, and the result is posted to it later.
 */
package com.wl.rider.ui.login

import androidx.lifecycle.MutableLiveData

import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxNetObserverString
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.wl.rider.api.RiderService
import com.wl.rider.bean.LoginThird
import com.wl.rider.bean.UserInfo
import com.wl.rider.bean.WxInfo

import io.reactivex.disposables.CompositeDisposable

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Class that handles authentication w/ login credentials and retrieves user information.
 */
class LoginDataSource {
    /**
     * Holds the subscription of every request started here, so they can all be disposed together
     * through this one container.
     */
    var dis: CompositeDisposable = CompositeDisposable()

    fun login(phone: String, password: String): MutableLiveData<Result<UserInfo>> {
        val data = RxNetObserver<UserInfo>()
        // The map is typed `Any` so strings and the boolean sit in one JSON object, e.g.
        // {"phoneNumber":"…","password":"…","isRegistNow":true}; `isRegistNow` is sent as true on
        // every call.
        val jsonParams = HashMap<String, Any>().also {
            it["phoneNumber"] = phone
            it["password"] = password
            it["isRegistNow"] = true
        }
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json"), Gson().toJson(jsonParams))

        NetWorkManager.getService(RiderService::class.java).login(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(data)

        // The disposable may still be null here, and then this request is not tracked in `dis`.
        data.disposable?.also {
            dis.add(it)
        }
        // The LiveData is empty when returned; callers must observe it to get the result.
        return data.get()
    }

    fun loginByThird(thirdId: String, type: Int): MutableLiveData<Result<LoginThird>> {
        val data = RxNetObserver<LoginThird>()
        val jsonParams = HashMap<String, Any>().also {
            it["type"] = type
            it["thirdId"] = thirdId
        }
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json"), Gson().toJson(jsonParams))

        NetWorkManager.getService(RiderService::class.java).loginByThird(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(data)
        data.disposable?.also {
            dis.add(it)
        }
        return data.get()
    }

    /**
     * Takes no arguments and sends no body; the string observer gives the raw response text as
     * `Result<String>`.
     */
    fun getAliAuthInfo(): MutableLiveData<Result<String>> {
        val data = RxNetObserverString()
        NetWorkManager.getService(RiderService::class.java).getAliAuthInfo()
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(data)
        data.disposable?.also {
            dis.add(it)
        }
        return data.get()
    }

    fun getWxUserInfo(authCode: String): MutableLiveData<Result<WxInfo>> {
        val jsonParams = HashMap<String, Any>().also {
            it["code"] = authCode
            // `userType` is always sent as 1 with the auth code.
            it["userType"] = 1
        }
        val data = RxNetObserver<WxInfo>()
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json"), Gson().toJson(jsonParams))
        NetWorkManager.getService(RiderService::class.java).getWXUserInfo(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(data)

        data.disposable?.also {
            dis.add(it)
        }
        return data.get()
    }

    /**
     * The result is left as a raw string; LoginFragment2 parses it into UserInfo with Gson.
     */
    fun login2(phone: String, password: String): MutableLiveData<Result<String>> {
        val data = RxNetObserverString()
        val jsonParams = HashMap<String, Any>().also {
            it["phoneNumber"] = phone
            it["passwords"] = password
        }
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json"), Gson().toJson(jsonParams))

        NetWorkManager.getService(RiderService::class.java).login2(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(data)

        data.disposable?.also {
            dis.add(it)
        }
        return data.get()
    }
}
