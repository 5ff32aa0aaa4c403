/*
 * Turns OrderDataSource requests into read-only LiveData for the screens, with each stream backed
 * by a private MediatorLiveData. Each fetch method gets a new LiveData from dataSource and adds it
 * as a source. On the first value it removes that source and copies the value out, so each call
 * gives one update. Calls that overlap each add their own source, and their results arrive in
 * whatever order the sources emit. onCleared calls clear on dataSource.dis.
 */
package com.wl.rider.ui.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.valrizo.common.bean.Result
import com.wl.rider.bean.MultiItem
import com.wl.rider.bean.PreSettlement
import com.wl.rider.bean.ResRule
import com.wl.rider.bean.Settlement

import java.util.HashMap

/**
 * All requests go through dataSource. This class only forwards and publishes their results.
 */
class OrderViewModel(private val dataSource: OrderDataSource) : ViewModel() {
    private val _resRule = MediatorLiveData<Result<List<ResRule>>>()
    val resRule: LiveData<Result<List<ResRule>>>
        get() = _resRule

    private val _settlementRules = MediatorLiveData<Result<HashMap<String, Any>>>()
    val settlementRules: LiveData<Result<HashMap<String, Any>>>
        get() = _settlementRules

    private val _upload = MediatorLiveData<Result<Any>>()
    val upload: LiveData<Result<Any>>
        get() = _upload

    private val _preSettlement = MediatorLiveData<Result<HashMap<String, Any>>>()
    val preSettlement: LiveData<Result<HashMap<String, Any>>>
        get() = _preSettlement


    private val _settlementOrder = MediatorLiveData<Result<Any>>()
    val settlementOrder: LiveData<Result<Any>>
        get() = _settlementOrder

    private val _orderList = MediatorLiveData<Result<String>>()
    val orderList: LiveData<Result<String>>
        get() = _orderList

    fun fetchResRule() {
        val data = dataSource.getResRule()
        // Removing the source before setting the value ignores any later emissions from this
        // request and stops the mediator from holding it.
        _resRule.addSource(data) {
            _resRule.removeSource(data)
            _resRule.value = it
        }
    }

    fun fetchSettlementRules() {
        val data = dataSource.getSettlementRules()
        _settlementRules.addSource(data) {
            _settlementRules.removeSource(data)
            _settlementRules.value = it
        }
    }

    fun uploadPic(compressPath: String?, item: MultiItem) {
        // A null path returns without a request, so observers of upload get no update.
        compressPath ?: return
        val data = dataSource.upload(compressPath)
        // When dataSource.upload returns null, nothing is published either.
        if (data != null) {
            _upload.addSource(data) {
                _upload.removeSource(data)
                when (it) {
                    is Result.Success -> {
                        val url = it.data.toString()
                        // The caller's MultiItem is changed before the value is published, so
                        // observers already see the new imageUri.
                        item.imageUri = url
                        _upload.value = it
                    }
                    else -> {
                        _upload.value = it
                    }
                }
            }
        }
    }

    fun preSettlement(preSettlement: PreSettlement) {
        val data = dataSource.preSettlement(preSettlement)
        _preSettlement.addSource(data) {
            _preSettlement.removeSource(data)
            _preSettlement.value = it
        }
    }

    fun settlementOrder(settlement: Settlement) {
        val data = dataSource.settlementOrder(settlement)
        _settlementOrder.addSource(data) {
            _settlementOrder.removeSource(data)
            _settlementOrder.value = it
        }
    }

    fun getOrderList(title: String?, pageIndex: Int) {
        // A null title sends no request and leaves orderList unchanged.
        title ?: return
        val data = dataSource.getOrderList(title, pageIndex)
        _orderList.addSource(data) {
            _orderList.removeSource(data)
            _orderList.value = it
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Runs when the owning scope is destroyed.
        dataSource.dis.clear()
    }

}
