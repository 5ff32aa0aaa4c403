package com.valrizo.common.net;

import androidx.lifecycle.MutableLiveData;

import com.valrizo.common.bean.Result;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * What the request observers share: the LiveData that get() returns, the subscription, and a
 * network error handed on as Failure with its message.
 */
public abstract class RxResultObserver<S, T> implements Observer<S> {
    protected final MutableLiveData<Result<T>> data = new MutableLiveData<>();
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
    public void onError(Throwable e) {
        data.setValue(new Result.Failure(-1, "网络异常：" + e.getMessage()));
    }

    @Override
    public void onComplete() {
    }
}
