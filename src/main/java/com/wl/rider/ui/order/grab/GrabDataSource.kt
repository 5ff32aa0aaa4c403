/*
 * Builds JSON request bodies and sends the grab-list and grab-order calls through RiderService. It
 * returns LiveData that the network observer fills when the response arrives on the main thread.
 * Each subscription is collected in dis, so clearing dis cancels the pending requests.
 */
package com.wl.rider.ui.order.grab

import androidx.lifecycle.MutableLiveData

import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxNetObserverString
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.wl.rider.api.RiderService

import io.reactivex.disposables.CompositeDisposable

import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

class GrabDataSource {
    /**
     * Collects the disposable of each request so the view model can cancel all of them in one
     * call.
     */
    var dis = CompositeDisposable()

    fun getGrabList(longitude: Double, latitude: Double, pageIndex: Int): MutableLiveData<Result<String>> {
        val map: MutableMap<String, Any> = HashMap()
        map["longitude"] = longitude
        map["latitude"] = latitude
        map["pageIndex"] = pageIndex
        // The page size is fixed at 15 and sent with every list request.
        map["pageSize"] = 15
        // The map is serialized to a JSON object body, for example {"longitude":…, "latitude":…,
        // "pageIndex":1, "pageSize":15}.
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        val observer = RxNetObserverString()
        NetWorkManager.getService(RiderService::class.java).getGrabList(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        // A disposable that is still null after subscribe is not tracked, so clearing dis cannot
        // cancel that request.
        observer.disposable?.let { dis.add(it) }
        // The returned LiveData is empty until the response or the error arrives.
        return observer.get()
    }

    fun grabOrder(id: String): MutableLiveData<Result<Any>> {
        val map: MutableMap<String, Any> = HashMap()
        // The body carries only the order id.
        map["id"] = id
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        val observer = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java).grabOrder(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        observer.disposable?.let { dis.add(it) }
        return observer.get()
    }
}
