/*
 * Sends the register and SMS-code requests as JSON bodies through RiderService and returns, for
 * each call, the LiveData that the subscribing RxNetObserver exposes through get(). Each
 * subscription's disposable, when there is one, is pooled in dis, which RegisterViewModel clears
 * when it is cleared.
 */
package com.wl.rider.ui.register

import androidx.lifecycle.MutableLiveData
import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.wl.rider.api.RiderService
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.HashMap

class RegisterDataSource {
    /**
     * Pools request disposables so that a single clear() drops every tracked call at once.
     */
    var dis: CompositeDisposable = CompositeDisposable()

    fun register(phone: String, password: String, code: String): MutableLiveData<Result<Any>> {
        val dataMap = HashMap<String, String>()
        dataMap.put("phoneNumber", phone)
        dataMap.put("smsCode", code)
        dataMap.put("password", password)

        val body =
            RequestBody.create(MediaType.parse("application/json"), Gson().toJson(dataMap))

        val observer = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java)
            .register(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        // The disposable can be null; such a request is not tracked, and clearing dis cannot stop
        // it.
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    /**
     * Follows the same flow as register, with only phoneNumber in the body and a Boolean result
     * type.
     */
    fun getSmsCode(phone: String): MutableLiveData<Result<Boolean>> {
        val dataMap = HashMap<String, String>()
        dataMap.put("phoneNumber", phone)

        val body =
            RequestBody.create(MediaType.parse("application/json"), Gson().toJson(dataMap))

        val observer = RxNetObserver<Boolean>()
        NetWorkManager.getService(RiderService::class.java)
            .getSmsCode(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

}
