// Stand-in for the Baidu push (techain) SDK's TH, written for this project: no push service or network;
// tinvoke answers onEnd on the main looper with the first argument it was given (for "setPushActive",
// the requested state).
package com.baidu.techain.ac;

import android.os.Handler;
import android.os.Looper;

public class TH {
    public static void tinvoke(int id, String method, final Callback callback, Class<?>[] types, Object... args) {
        final Object value = args.length > 0 ? args[0] : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onEnd(value);
            }
        });
    }
}
