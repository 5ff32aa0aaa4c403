/*
 * Backs the main screen with one LiveData per MainDataSource request, exposed through read-only
 * public fields. Each fetch or action method attaches the data source's LiveData to a private
 * MediatorLiveData. On the first value, the method detaches that source and republishes the value.
 * A mediator only watches its sources while its public field has active observers. onCleared
 * clears the data source's dis, which disposes requests still pending when this ViewModel is
 * discarded.
 */
package com.wl.rider.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.valrizo.common.bean.Result
import com.wl.rider.bean.ResRule
import com.wl.rider.bean.UserInfo

import java.util.HashMap

class MainViewModel(private val dataSource: MainDataSource) : ViewModel() {
    private val _userInfo = MediatorLiveData<Result<UserInfo>>()
    val userInfo: LiveData<Result<UserInfo>> = _userInfo

    private val _currOrder = MediatorLiveData<Result<String>>()
    val currOrder: LiveData<Result<String>> = _currOrder

    private val _cancelOrder = MediatorLiveData<Result<Any>>()
    val cancelOrder: LiveData<Result<Any>> = _cancelOrder

    private val _riderArrive = MediatorLiveData<Result<Any>>()
    val riderArrive: LiveData<Result<Any>> = _riderArrive

    private val _resRule = MediatorLiveData<Result<List<ResRule>>>()
    val resRule: LiveData<Result<List<ResRule>>> = _resRule

    private val _settlementRules = MediatorLiveData<Result<HashMap<String, Any>>>()
    val settlementRules: LiveData<Result<HashMap<String, Any>>> = _settlementRules

    private val _registrationId = MediatorLiveData<Result<Any>>()
    val registrationId: LiveData<Result<Any>> = _registrationId

    fun fetchUserInfo() {
        val data = dataSource.getUserInfo()
        _userInfo.run {
            // Removing the source inside its own observer makes each call one-shot: later
            // emissions from that LiveData are dropped. Repeated calls each add a new source, so
            // userInfo ends with whichever reply arrives last.
            addSource(data, Observer<Result<UserInfo>>() {
                removeSource(data)
                value = it
            })
        }
    }

    fun fetchCurrOrder() {
        val data = dataSource.getCurrOrder()
        _currOrder.run {
            addSource(data, Observer<Result<String>>() {
                removeSource(data)
                value = it
            })
        }
    }

    fun cancelOrder(orderId: String) {
        val data = dataSource.cancelOrder(orderId)
        // This is the same one-shot bridge without run. Overlapping cancels for different orders
        // all publish to cancelOrder, in the order their replies arrive.
        _cancelOrder.addSource(data, Observer<Result<Any>>() {
            _cancelOrder.removeSource(data)
            _cancelOrder.value = it
        })
    }

    fun riderArrive(orderId: String) {
        val data = dataSource.riderArrive(orderId)
        // Each reply replaces riderArrive's value, so a slower earlier request can overwrite a
        // newer one.
        _riderArrive.addSource(data, Observer<Result<Any>>() {
            _riderArrive.removeSource(data)
            _riderArrive.value = it
        })
    }

    fun fetchResRule() {
        val data = dataSource.getResRule()
        _resRule.run {
            addSource(data, Observer<Result<List<ResRule>>>() {
                removeSource(data)
                value = it
            })
        }
    }

    fun fetchSettlementRules() {
        val data = dataSource.getSettlementRules()
        _settlementRules.run {
            addSource(data, Observer<Result<HashMap<String, Any>>> {
                removeSource(data)
                value = it
            })
        }
    }

    /**
     * dis is cleared rather than disposed, so the container stays usable. Only requests whose
     * disposable reached dis are stopped.
     */
    override fun onCleared() {
        super.onCleared()
        dataSource.dis.clear()
    }

    fun updateRegistrationId(registrationID: String?) {
        // A null registrationID is passed through unchanged and sent as an empty JSON object by
        // the data source.
        val data = dataSource.updateRegistrationId(registrationID)
        _registrationId.run {
            addSource(data, Observer<Result<Any>> {
                removeSource(data)
                value = it
            })
        }
    }
}
