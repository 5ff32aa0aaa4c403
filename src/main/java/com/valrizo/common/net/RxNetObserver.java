package com.valrizo.common.net;

import com.valrizo.common.bean.HttpResult;
import com.valrizo.common.bean.Result;

/**
 * Turns the server's wrapper into a Result in the LiveData that get() returns: code 200 gives
 * Success with the data, any other code or a network error gives Failure with its message.
 */
public class RxNetObserver<T> extends RxResultObserver<HttpResult<T>, T> {
    @Override
    public void onNext(HttpResult<T> result) {
        if (result.getCode() == 200) {
            data.setValue(new Result.Success<>(result.getData()));
        } else {
            data.setValue(new Result.Failure(result.getCode(), String.valueOf(result.getMessage())));
        }
    }
}
