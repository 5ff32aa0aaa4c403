/*
 * Sends identity verification and picture upload requests through the data source and republishes
 * each result on its own MediatorLiveData for the screen to observe. Each call adds the returned
 * LiveData as a source and removes it on its first value, so only one result per call is passed
 * on.
 */
package com.wl.rider.ui.verified

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.valrizo.common.bean.Result
import com.valrizo.common.bean.Result.Success
import java.util.HashMap

class VerifiedViewModel(private val dataSource: VerifiedDataSource): ViewModel() {

    private val _upload = MediatorLiveData<Result<Any>>()
    val upload: LiveData<Result<Any>> = _upload

    private val _verified = MediatorLiveData<Result<Any>>()
    val verified: LiveData<Result<Any>> = _verified

    override fun onCleared() {
        super.onCleared()
        // Clears dataSource.dis when this ViewModel is cleared, tying it to the ViewModel's
        // lifetime.
        dataSource.dis.clear()
    }

    fun verifiedIDCard(name: String, cardNum: String, cardImage1: String, cardImage2: String) {
        val source = dataSource.verifiedIDCard(name, cardNum, cardImage1, cardImage2)
        _verified.addSource(source) {
            _verified.removeSource(source)
            _verified.value = it
        }
    }

    fun uploadPic(cutPath: String?, requestCode: Int) {
        cutPath?.let {
            val source = dataSource.upload(it)
            _upload.addSource(source!!) {
                _upload.removeSource(source)
                if (it is Success) {
                    val map = HashMap<String, Any>()
                    map["data"] = it.data.toString()
                    // The request code travels with the uploaded path, so an observer handling
                    // several pictures can tell which one this result answers; a failure is passed
                    // on without it.
                    map["code"] = requestCode
                    _upload.value = Success(map)
                } else {
                    _upload.value = it
                }
            }
        }
    }
}
