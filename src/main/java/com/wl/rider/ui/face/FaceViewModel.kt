/*
 * Turns each data-source call into a one-shot LiveData source: the mediator forwards the first
 * result it receives and then removes that source, so repeated calls do not pile up sources that
 * have already answered.
 */
package com.wl.rider.ui.face

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.valrizo.common.bean.Result

class FaceViewModel(private val repository: FaceRepository) : ViewModel() {
    private val _faceEntry = MediatorLiveData<Result<String>>()
    val faceEntry: LiveData<Result<String>> = _faceEntry

    private val _uploadResult = MediatorLiveData<Result<Any>>()
    val uploadResult: LiveData<Result<Any>> = _uploadResult

    fun faceEntry(imageUrl: String, faceImage: String) {
        val data = repository.dataSource.faceEntry(imageUrl,faceImage)
        _faceEntry.addSource(data, object : Observer<Result<String>> {
            override fun onChanged(result: Result<String>) {
                _faceEntry.removeSource(data)
                _faceEntry.value = result
            }
        })
    }

    fun uploadPic(cutPath: String?) {
        if (cutPath.isNullOrEmpty()) {
            // A null or empty path fails at once with code 400, without calling the data source.
            _uploadResult.value = Result.Failure(400, "数据异常，请您稍后再试")
        } else {
            val upload = repository.dataSource.upload(cutPath)
            // A null LiveData, returned when the file is missing, posts nothing to uploadResult.
            upload?.let {
                _uploadResult.addSource(it, object : Observer<Result<Any>> {
                    override fun onChanged(result: Result<Any>) {
                        _uploadResult.removeSource(it)
                        _uploadResult.value = result
                    }
                })
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the requests collected in dis.
        repository.dataSource.dis.clear()
    }
}
