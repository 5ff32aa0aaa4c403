/*
 * Sends one paged performance request and returns the LiveData that will carry its result.
 */
package com.wl.rider.ui.performance

import androidx.lifecycle.MutableLiveData
import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.wl.rider.api.RiderService
import com.wl.rider.bean.Performance
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.RequestBody

class PerformanceDataSource {

    /**
     * Holds the subscriptions of every request made; the view model clears it when the view model
     * itself is cleared.
     */
    var dis = CompositeDisposable()
    fun getPerformance(map: HashMap<String, Any>): MutableLiveData<Result<List<Performance>>> {

        // The page parameters are serialized with Gson and sent as a JSON request body.
        val json = Gson().toJson(map)
        Logger.json(json)
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val observer = RxNetObserver<List<Performance>>()
        NetWorkManager.getService(RiderService::class.java)
                .getPerformanceList(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)

        // The subscription is collected only when the observer exposes one, so a null disposable
        // is skipped.
        observer.disposable?.let {
            dis.add(it)
        }

        return observer.get()
    }


}
