/*
 * Static helpers that send a task either to the main thread or to a shared pool.
 */
package com.altalor.shiyike.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    /**
     * The cached pool reuses idle threads and adds new ones when all are busy, so tasks never wait
     * in a queue and finish in no fixed order.
     */
    private static final ExecutorService mBgExecutor = Executors.newCachedThreadPool();

    /**
     * Posts to the main looper, also when called on the main thread, so the task runs later.
     */
    public static void runAtMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void runAtBg(Runnable task) {
        mBgExecutor.execute(task);
    }
}
