package com.valrizo.common.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrizo.common.bean.Result;

/**
 * For the calls that answer the raw body: reads the server's wrapper and hands on its data as JSON
 * text (a plain value as it is, empty where there is none), which the callers parse themselves. A
 * code other than 200 or a network error gives Failure with its message.
 */
public class RxNetObserverString extends RxResultObserver<String, String> {
    @Override
    public void onNext(String body) {
        try {
            JsonObject result = JsonParser.parseString(body).getAsJsonObject();
            JsonElement message = result.get("message");
            JsonElement json = result.get("data");
            if (result.get("code").getAsInt() == 200) {
                data.setValue(new Result.Success<>(json == null || json.isJsonNull() ? ""
                        : json.isJsonPrimitive() ? json.getAsString() : json.toString()));
            } else {
                data.setValue(new Result.Failure(result.get("code").getAsInt(),
                        message == null || message.isJsonNull() ? "" : message.getAsString()));
            }
        } catch (RuntimeException e) {
            onError(e);
        }
    }
}
