/*
 * Runs onPreExecute on the calling thread, doInBackground on a shared pool of five threads, and
 * onPostExecute on the main looper with the result. The pool and handler are static, so every task
 * of every subclass shares them and at most five background bodies run at once.
 */
package com.ralmenix.communitystaff.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类似 AsyncTask 的异步任务，后台工作放在一个并行的线程池里
 */
public abstract class MyAsyncTask<Params, Progress, Result> {
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(5);
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final MyAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns this so calls can be chained; the result arrives later through onPostExecute.
        return this;
    }
}
