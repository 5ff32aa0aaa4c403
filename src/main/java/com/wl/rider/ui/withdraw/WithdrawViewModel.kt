/*
 * Exposes three read-only LiveData streams that a screen observes: the withdrawal rule, the result
 * of a withdrawal request, and a page of withdrawal records. Each load method gets a LiveData from
 * dataSource and attaches it as a source of the matching private MediatorLiveData. It detaches
 * that source on its first emission and then publishes the value. onCleared clears dataSource.dis
 * when the ViewModel is discarded.
 */
package com.wl.rider.ui.withdraw

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.valrizo.common.bean.Result
import com.wl.rider.bean.WithdrawRecord

class WithdrawViewModel(private val dataSource: WithdrawDataSource) : ViewModel() {
    private val _withdrawRule = MediatorLiveData<Result<HashMap<String, Any>>>()
    val withdrawRule: LiveData<Result<HashMap<String, Any>>> = _withdrawRule

    private val _withdraw = MediatorLiveData<Result<Any>>()
    val withdraw: LiveData<Result<Any>> = _withdraw

    private val _withdrawRecord = MediatorLiveData<Result<List<WithdrawRecord>>>()
    val withdrawRecord: LiveData<Result<List<WithdrawRecord>>> = _withdrawRecord

    // Distinct JVM name so it does not clash with the getter of withdrawRule
    @JvmName("loadWithdrawRule")
    fun getWithdrawRule() {
        val data = dataSource.getWithdrawRule()
        // Removing the source inside its own callback forwards only the first value. Each call
        // adds a fresh source, so several calls in flight each publish once.
        _withdrawRule.addSource(data) {
            _withdrawRule.removeSource(data)
            _withdrawRule.value = it
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Runs once when the ViewModel is discarded, clearing what dataSource.dis holds so it
        // does not outlive this screen.
        dataSource.dis.clear()
    }

    fun withdraw(outType: Int, num: String) {
        val data = dataSource.withdraw(outType, num)
        _withdraw.addSource(data) {
            _withdraw.removeSource(data)
            _withdraw.value = it
        }
    }

    fun getWithdrawRecord(pageIndex: Int) {
        val map = HashMap<String, Any>()
        map["pageIndex"] = pageIndex
        // Page size is fixed at 10, so callers choose only the page index.
        map["pageSize"] = 10
        val data = dataSource.getWithdrawRecord(map)
        _withdrawRecord.addSource(data) {
            _withdrawRecord.removeSource(data)
            _withdrawRecord.value = it
        }
    }

}
