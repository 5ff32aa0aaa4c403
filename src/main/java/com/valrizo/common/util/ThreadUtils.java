/*
 * Runs background work on a shared cached thread pool and hands its result to the main thread
 * through a Handler on the main looper.
 */
package com.valrizo.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    /** Runs the task's work on an IO thread and hands its result to onSuccess on the main thread. */
    public static <T> void executeByIo(final SimpleTask<T> task) {
        // The handler is bound to the main looper explicitly, so executeByIo can be called from
        // any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        IO.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, the pool task ends there and onSuccess is never
                // posted.
                final T result = task.doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onSuccess(result);
                    }
                });
            }
        });
    }

    public abstract static class SimpleTask<T> {
        public abstract T doInBackground();

        public abstract void onSuccess(T result);
    }
}
