/*
 * Issues the main screen's network requests through RiderService and hands each result back as
 * LiveData. Every method builds the call from NetWorkManager and applies
 * RxSchedulersHelper.io_main_OT(). It then subscribes a fresh RxNetObserver or
 * RxNetObserverString, adds the observer's disposable to dis, and returns the LiveData from
 * observer.get(). The request starts at subscribe, so it is already running when the method
 * returns. Requests still in flight are dropped by clearing dis, which MainViewModel does in
 * onCleared.
 */
package com.wl.rider.ui.main

import androidx.lifecycle.MutableLiveData

import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxNetObserverString
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.wl.rider.api.RiderService
import com.wl.rider.bean.ResRule
import com.wl.rider.bean.UserInfo

import io.reactivex.disposables.CompositeDisposable

import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

class MainDataSource {
    /**
     * Shared by every request from this instance. clear() disposes all tracked requests but keeps
     * the container usable, so new requests can still be added afterwards. Because this is a var,
     * replacing it leaves requests added to the old container out of reach through dis.
     */
    var dis = CompositeDisposable()

    fun getUserInfo(): MutableLiveData<Result<UserInfo>> {
        val observer = RxNetObserver<UserInfo>()
        NetWorkManager.getService(RiderService::class.java)
            .getUserInfo()
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        // The disposable is read after subscribe, so whatever the observer holds at that moment is
        // tracked. If it is null, the request is not added, and clearing dis cannot stop it.
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    fun getCurrOrder(): MutableLiveData<Result<String>> {
        val observer = RxNetObserverString()
        NetWorkManager.getService(RiderService::class.java)
            .getCurrOrder()
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    fun cancelOrder(orderId: String): MutableLiveData<Result<Any>> {
        // The body is a JSON object with one key: orderId "A1" gives {"id":"A1"}. With no charset
        // in the media type, OkHttp encodes the string as UTF-8.
        val map = HashMap<String, String>()
        map["id"] = orderId
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            Gson().toJson(map)
        )
        val observer = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java).cancelOrder(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    fun riderArrive(orderId: String): MutableLiveData<Result<Any>> {
        // Builds the same body shape as cancelOrder but sends it to arrive, so both calls identify
        // the order only by "id".
        val map = HashMap<String, String>()
        map["id"] = orderId
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            Gson().toJson(map)
        )
        val observer = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java)
            .arrive(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    /**
     * Takes no arguments; the list comes back inside the Result exactly as the observer delivers
     * it.
     */
    fun getResRule(): MutableLiveData<Result<List<ResRule>>> {
        val observer = RxNetObserver<List<ResRule>>()
        NetWorkManager.getService(RiderService::class.java)
            .getResourceRule()
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    fun getSettlementRules(): MutableLiveData<Result<HashMap<String, Any>>> {
        val observer = RxNetObserver<HashMap<String, Any>>()
        NetWorkManager.getService(RiderService::class.java)
            .getSettlementRules()
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    fun updateRegistrationId(registrationID: String?) : MutableLiveData<Result<Any>> {
        val map = HashMap<String, String?>()
        // Gson's default settings leave out null map values, so a null registrationID sends {}
        // rather than {"registrationId":null}.
        map["registrationId"] = registrationID
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            Gson().toJson(map)
        )
        val observer = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java)
            .updateRegistrationId(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }
}
