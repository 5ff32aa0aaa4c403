/*
 * Turns the personal center requests into LiveData that the screen observes. Each method asks the
 * data source for a fresh LiveData and adds it to a MediatorLiveData. The observer removes that
 * source on its first value and then forwards it, so each call delivers one result.
 */
package com.wl.rider.ui.center

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.valrizo.common.bean.Result
import com.wl.rider.bean.UserInfo

class UserCenterViewModel(private val repository: UserCenterRepository) : ViewModel() {
    private val _userInfo = MediatorLiveData<Result<UserInfo>>()
    val userInfo: LiveData<Result<UserInfo>> = _userInfo

    private val _autoReceipt = MediatorLiveData<Result<Any>>()
    val autoReceipt: LiveData<Result<Any>> = _autoReceipt


    override fun onCleared() {
        super.onCleared()
        // Disposes the requests still held by the data source, so they can no longer deliver once
        // the ViewModel is gone.
        repository.dataSource.dis.clear()
    }

    fun getUserInfo() {
        val source = repository.dataSource.getUserInfo()
        _userInfo.addSource(source, object : Observer<Result<UserInfo>> {
            override fun onChanged(t: Result<UserInfo>?) {
                // The source is removed before the value is set, so it never forwards a second
                // value.
                _userInfo.removeSource(source)
                _userInfo.value = t
            }
        })
    }

    fun setAutoReceipt(isChecked: Boolean) {
        val source = repository.dataSource.setAutoReceipt(isChecked)
        _autoReceipt.addSource(source, object :Observer<Result<Any>>{
            override fun onChanged(result: Result<Any>?) {
                _autoReceipt.removeSource(source)
                _autoReceipt.value = result
            }

        })
    }
}
