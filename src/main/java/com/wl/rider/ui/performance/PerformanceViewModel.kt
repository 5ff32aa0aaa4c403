/*
 * Turns page requests into a single performance stream for the screen, forwarding each request's
 * result into one MediatorLiveData.
 */
package com.wl.rider.ui.performance

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.valrizo.common.bean.Result
import com.wl.rider.bean.Performance

class PerformanceViewModel(private val dataSource: PerformanceDataSource) : ViewModel() {

    private val _performance: MediatorLiveData<Result<List<Performance>>> = MediatorLiveData()
    val performance: LiveData<Result<List<Performance>>> = _performance

    override fun onCleared() {
        super.onCleared()
        dataSource.dis.clear()
    }

    fun getPerformance(pageIndex: Int) {
        val map = HashMap<String, Any>().apply {
            this["pageIndex"] = pageIndex
            // Every page request asks for 10 records.
            this["pageSize"] = 10
        }
        val observableResult = dataSource.getPerformance(map)
        _performance.addSource(observableResult) {
            // Removing the source on its first value forwards each request's result once and keeps
            // finished requests from staying attached.
            _performance.removeSource(observableResult)
            _performance.value = it
        }
    }

}
