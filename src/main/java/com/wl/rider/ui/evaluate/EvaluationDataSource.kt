/*
 * Requests the weekly evaluation as a raw string and returns it as LiveData. The subscription is
 * kept in dis so the ViewModel can dispose it when it is cleared.
 */
package com.wl.rider.ui.evaluate

import androidx.lifecycle.MutableLiveData
import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserverString
import com.valrizo.common.net.RxSchedulersHelper
import com.wl.rider.api.RiderService
import io.reactivex.disposables.CompositeDisposable

class EvaluationDataSource {

    var dis = CompositeDisposable()

    fun getEvaluation(): MutableLiveData<Result<String>> {
        // This observer produces Result<String>, so JSON parsing is left to the caller.
        val rxNetObserver = RxNetObserverString()
        NetWorkManager.getService(RiderService::class.java)
                .getEvaluation()
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(rxNetObserver)
        // The disposable is stored only when it is non-null.
        rxNetObserver.disposable?.let { dis.add(it) }
        return rxNetObserver.get()
    }
}
