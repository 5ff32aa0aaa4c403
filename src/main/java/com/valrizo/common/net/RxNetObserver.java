package com.valrizo.common.net;

import androidx.lifecycle.MutableLiveData;

import com.valrizo.common.bean.HttpResult;
import com.valrizo.common.bean.Result;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Turns the server's wrapper into a Result in the LiveData that get() returns: code 200 gives
 * Success with the data, any other code or a network error gives Failure with its message.
 */
public class RxNetObserver<T> implements Observer<HttpResult<T>> {
    private final MutableLiveData<Result<T>> data = new MutableLiveData<>();
    private Disposable disposable;

    public MutableLiveData<Result<T>> get() {
        return data;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(HttpResult<T> result) {
        if (result.getCode() == 200) {
            data.setValue(new Result.Success<>(result.getData()));
        } else {
            data.setValue(new Result.Failure(result.getCode(), String.valueOf(result.getMessage())));
        }
    }

    @Override
    public void onError(Throwable e) {
        data.setValue(new Result.Failure(-1, "网络异常：" + e.getMessage()));
    }

    @Override
    public void onComplete() {
    }
}
