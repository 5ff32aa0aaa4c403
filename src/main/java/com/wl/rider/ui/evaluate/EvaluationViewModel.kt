/*
 * Forwards the evaluation request result to the screen through one MediatorLiveData. Each
 * getEvaluation call adds a new source that removes itself after its first value, so repeated
 * calls each deliver one result.
 */
package com.wl.rider.ui.evaluate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.valrizo.common.bean.Result

class EvaluationViewModel(private val dataSource: EvaluationDataSource) : ViewModel() {
    private val _evaluation = MediatorLiveData<Result<String>>()
    val evaluation: LiveData<Result<String>> = _evaluation

    override fun onCleared() {
        super.onCleared()
        // Disposes any evaluation request still running once the screen's ViewModel is destroyed.
        dataSource.dis.clear()
    }

    fun getEvaluation() {
        val source = dataSource.getEvaluation()
        _evaluation.addSource(source, object : Observer<Result<String>> {
            override fun onChanged(t: Result<String>?) {
                _evaluation.removeSource(source)
                _evaluation.value = t
            }

        })
    }
}
