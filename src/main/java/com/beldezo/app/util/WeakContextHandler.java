/*
 * Handler that holds its context only weakly and passes each message to a listener while the
 * context is still alive. Once the context has been collected, messages are dropped with a log
 * entry, and a listener that also implements ContextGoneListener gets onContextGone.
 */
package com.beldezo.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 弱引用handler，防止内存泄露等问题
 */

public class WeakContextHandler<A extends Context> extends Handler {

    private WeakReference<A> contextRef;
    private MessageListener listener;
    private static final String TAG = WeakContextHandler.class.getSimpleName();

    public WeakContextHandler(A context, MessageListener listener) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        if (contextRef.get() != null) {
            // Handler's own handleMessage does nothing by default; the listener does the real
            // handling.
            super.handleMessage(msg);
            if (listener != null) {
                listener.onMessage(msg);
            }
        } else {
            Log.e(TAG, "reference 已不存在 ");
            if (null != listener && listener instanceof ContextGoneListener) {
                ((ContextGoneListener) listener).onContextGone();
            }
        }
    }

    public interface MessageListener {
        void onMessage(Message message);
    }

    /**
     * Extends MessageListener, so one object passed to the constructor gets both callbacks.
     */
    public interface ContextGoneListener extends MessageListener {
        void onContextGone();
    }
}
