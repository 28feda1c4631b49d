/*
 * Bolts continuation that reports a faulted task to a listener together with the action code given
 * at construction: a ResponseException contributes its own message, any other error a fixed
 * fallback text.
 */
package com.ralmenix.communitystaff.uums;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.uums.response.ResponseException;

public class FailContinuation<T, R> implements Continuation<T, R> {
    private int action;
    private PlatformExceptionListener failListener;

    public FailContinuation(int action, PlatformExceptionListener failListener) {
        this.action = action;
        this.failListener = failListener;
    }

    @Override
    public R then(Task<T> task) throws Exception {
        if (task.isFaulted()) {
            Exception e = task.getError();
            e.printStackTrace();
            String msg;
            if (e instanceof ResponseException)
                msg = e.getMessage();
            else
                msg = "连接服务器失败";
            failListener.onPlatformException(action, msg);
        }
        // Returns null in every case, so the continued task completes with a null result and the
        // error goes no further.
        return null;
    }

    public interface PlatformExceptionListener {
        void onPlatformException(int action, String msg);
    }
}
