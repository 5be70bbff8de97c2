/*
 * Process-wide fixed pool of 100 threads used by H5AssetCache. addTask runs a Runnable and logs
 * any rejection. addTaskCallback wraps a Callable in a FutureTask so the caller can wait for its
 * result, and returns null for a null task.
 */
package com.zalrodor.gw;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ThreadPool {
    private static final ThreadPool instance = new ThreadPool();
    private ExecutorService threadPool = Executors.newFixedThreadPool(100);

    public static ThreadPool getInstance() {
        return instance;
    }

    public void addTask(Runnable task) {
        if (task != null) {
            try {
                threadPool.execute(task);
            } catch (Exception e){
                Log.e("zsd", "", e);
            }
        }
    }

    public FutureTask addTaskCallback(Callable<Boolean> task) {
        FutureTask ret = null;
        if (task != null) {
            // The FutureTask itself is submitted, so get() on the returned object yields the
            // Callable's Boolean result.
            ret = new FutureTask(task);
            threadPool.submit(ret);
        }

        return ret;
    }
}
