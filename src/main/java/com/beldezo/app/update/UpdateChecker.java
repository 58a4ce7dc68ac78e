/*
 * Runs one asynchronous GET for the update URL on the app's shared OkHttp client. A non-2xx status
 * or an unparsable body becomes an IOException, and exactly one callback, onResponse or onFailure,
 * is posted to the main looper so UI code can act on it directly. The checker keeps no state
 * between calls, so check can be run again with the same url and callback.
 */
package com.beldezo.app.update;

import android.content.Context;
import android.os.Handler;

import com.beldezo.app.LockApplication;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the update file with the app's shared HTTP client and hands the parsed model, or the
 * failure, to the callback on the main thread.
 */
public class UpdateChecker {
    private final String url;
    private final UpdateCallback callback;
    private final Handler mainHandler;

    public UpdateChecker(String url, UpdateCallback callback, Context context) {
        this.url = url;
        this.callback = callback;
        // Bound to the context's main looper, so callbacks always run there and never on OkHttp's
        // worker thread.
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public void check() {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; the Callback methods run later on OkHttp's dispatcher thread.
        LockApplication.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A 404 or 500 becomes an "HTTP 404" or "HTTP 500" failure and goes the
                        // same way as a network error.
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read whole and parsed off the main thread, e.g. {"versionCode":
                    // 101} gives a model whose getVersionCode returns 101. Only the finished model
                    // crosses to the main thread.
                    final UpdateModel model = new Gson().fromJson(response.body().string(), UpdateModel.class);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(call, model);
                        }
                    });
                } catch (IOException e) {
                    // Covers both the status check above and a failure while reading the body.
                    postFailure(call, e);
                } catch (RuntimeException e) {
                    // Gson's parse errors
                    postFailure(call, new IOException(e));
                } finally {
                    // Closing in finally releases the connection on every path: parsed, failed
                    // status or parse error.
                    response.close();
                }
            }
        });
    }

    private void postFailure(final Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(call, e);
            }
        });
    }

    public interface UpdateCallback {
        void onResponse(Call call, UpdateModel model);

        void onFailure(Call call, IOException e);
    }
}
