/*
 * Exposes the grab list and grab-order results as LiveData, forwarding each request's result from
 * GrabDataSource. Each request's LiveData is added as a mediator source and removed after its
 * first value, so every call delivers one result. Clearing the view model cancels the pending
 * network calls.
 */
package com.wl.rider.ui.order.grab

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.valrizo.common.bean.Result

class GrabViewModel(private val dataSource: GrabDataSource) : ViewModel() {
    private val _grabList = MediatorLiveData<Result<String>>()
    val grabList: LiveData<Result<String>> = _grabList
    private val _grabOrder = MediatorLiveData<Result<Any>>()
    val grabOrder: LiveData<Result<Any>> = _grabOrder

    /**
     * A new source is added per call, so overlapping requests each forward their own single
     * result, in the order the results arrive.
     */
    fun getGrabList(longitude: Double, latitude: Double, pageIndex: Int) {
        val data = dataSource.getGrabList(longitude, latitude, pageIndex)
        _grabList.addSource(data, object : Observer<Result<String>> {
            override fun onChanged(t: Result<String>?) {
                // The source is removed before the value is set, so each request delivers at most
                // one value to observers.
                _grabList.removeSource(data)
                _grabList.value = t
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        // This cancels pending requests so their results are not delivered after the view model is
        // gone.
        dataSource.dis.clear()
    }

    /**
     * This follows the same one-shot pattern as getGrabList, so a repeated tap sends another
     * request with its own result.
     */
    fun grabOrder(id: String) {
        val data = dataSource.grabOrder(id)
        _grabOrder.addSource(data, object : Observer<Result<Any>> {
            override fun onChanged(t: Result<Any>?) {
                _grabOrder.removeSource(data)
                _grabOrder.value = t
            }
        })
    }
}
