/*
 * Wraps OkHttp responses so an image download reports start, percent and finish to a listener
 * registered for its URL. The interceptor from createInterceptor must be installed on the client
 * used for image loads. expect and forget manage the shared listener map, and ProgressResponseBody
 * counts bytes as the consumer reads its source.
 */
package com.zaldania.aeryonconnect;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports download progress of image loads. Listeners are keyed by the request URL string, so the
 * key given to expect must be the same text the load uses (Uri.toString() of the loaded URI).
 * Responses with no listener pass through untouched.
 */
public class GlideProgressSupport {
    /**
     * Concurrent because registrations and network reads happen on different threads. The map
     * holds one listener per URL, so a second expect replaces the first.
     */
    private static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();

    public interface ProgressListener {
        void onDownloadStart();

        /**
         * Percent of the body read, 0 to 100. Only called when the server sends a length.
         */
        void onProgress(int progress);

        void onDownloadFinish();
    }

    public static Interceptor createInterceptor() {
        return chain -> {
            Response response = chain.proceed(chain.request());
            String url = chain.request().url().toString();
            ResponseBody body = response.body();
            // The map is checked once the response has arrived, so an expect made after this point
            // does not wrap this response, and a response without a body is never wrapped.
            if (body == null || !LISTENERS.containsKey(url)) {
                return response;
            }
            return response.newBuilder().body(new ProgressResponseBody(url, body)).build();
        };
    }

    public static void expect(String url, ProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    public static void forget(String url) {
        LISTENERS.remove(url);
    }

    /**
     * The listener is looked up again on every report, so a forget during the download stops
     * further calls.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final String mUrl;
        private final ResponseBody mBody;
        private BufferedSource mSource;

        ProgressResponseBody(String url, ResponseBody body) {
            mUrl = url;
            mBody = body;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and reused, so repeated source() calls share one stream and one byte
            // count.
            if (mSource == null) {
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    private long mTotalRead;
                    private int mLastProgress = -1;
                    private boolean mStarted;
                    private boolean mFinished;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        // read is -1 at end of stream. Start is reported on the first read that
                        // finds a listener, even when that read is already the end.
                        long read = super.read(sink, byteCount);
                        ProgressListener listener = LISTENERS.get(mUrl);
                        if (listener == null || mFinished) {
                            return read;
                        }
                        if (!mStarted) {
                            mStarted = true;
                            listener.onDownloadStart();
                        }
                        if (read == -1) {
                            mFinished = true;
                            listener.onDownloadFinish();
                            return read;
                        }
                        mTotalRead += read;
                        // For example, 250 of 1000 bytes gives 25. A length of -1 (unknown) or 0
                        // skips progress, and the multiplication is done in long.
                        long length = mBody.contentLength();
                        if (length > 0) {
                            int progress = (int) (mTotalRead * 100 / length);
                            // Reported only when the percent changes.
                            if (progress != mLastProgress) {
                                mLastProgress = progress;
                                listener.onProgress(progress);
                            }
                        }
                        return read;
                    }
                });
            }
            return mSource;
        }
    }
}
