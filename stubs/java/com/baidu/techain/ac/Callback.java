// Stand-in for the Baidu push (techain) SDK's Callback, written for this project: receives the answer
// of TH.tinvoke.
package com.baidu.techain.ac;

public abstract class Callback {
    public Object onEnd(Object... values) {
        return null;
    }

    public Object onError(Object... values) {
        return null;
    }
}
