/*
 * OkHttp interceptor that repeats a request while connecting fails, sleeping delay milliseconds
 * between attempts.
 */
package com.zaldania.aeryonconnect.managers.utils;

import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryOkHttpInterceptor implements Interceptor {

    private static final String LOG_TAG = "SqVw-RetryOkHttpIntercept";

    private final int retries;
    private final int delay;

    public RetryOkHttpInterceptor(int retries, int delay) {
        this.retries = retries;
        this.delay = delay;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int tryCount = 0;
        Response response = null;
        // Only ConnectException is retried, and any other IOException leaves intercept at once.
        // With retries 3 and three failures, the loop ends after the third sleep.
        do {
            try {
                response = chain.proceed(request);
            } catch (ConnectException ex) {
                Log.w(LOG_TAG, "retryInterceptor", ex);
                tryCount++;
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException exSleep) {
                    // ignore
                }
            }
        } while (response == null && tryCount < retries);

        // After the retries run out, one last attempt runs and its exception reaches the caller,
        // so retries of at least 1 allow up to retries plus one calls.
        return response != null ? response : chain.proceed(request);
    }
}
