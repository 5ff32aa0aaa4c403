/*
 * Sends the rider's profile and auto-receipt requests through RiderService and hands each result
 * back as LiveData. Each method subscribes an RxNetObserver to the request and returns the
 * LiveData from that observer's get(). Every subscription is put into the shared dis container, so
 * a later dis.clear() disposes any requests still running.
 */
package com.wl.rider.ui.center

import androidx.lifecycle.MutableLiveData
import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.wl.rider.api.RiderService
import com.wl.rider.bean.UserInfo
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.HashMap

class UserCenterDataSource {
    /**
     * Shared by both requests; the owning ViewModel clears it in onCleared.
     */
    var dis = CompositeDisposable()
    fun getUserInfo(): MutableLiveData<Result<UserInfo>> {
        val rxNetObserver = RxNetObserver<UserInfo>()
        NetWorkManager.getService(RiderService::class.java)
            .getUserInfo()
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(rxNetObserver)
        // The disposable is added only when it is non-null; a null one is skipped.
        rxNetObserver.disposable?.let { dis.add(it) }
        return rxNetObserver.get()
    }

    fun setAutoReceipt(isChecked:Boolean):MutableLiveData<Result<Any>>{
        val map = HashMap<String, Any>()
        map.put("isAutoReceipt",isChecked)
        // The body is JSON with one key, for example {"isAutoReceipt":true} when isChecked is
        // true.
        val requestBody = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        val rxNetObserver = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java)
            .setAutoReceipt(requestBody)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(rxNetObserver)
        rxNetObserver.disposable?.let {
            dis.add(it)
        }
        return rxNetObserver.get()
    }

}
