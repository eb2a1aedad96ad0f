/*
 * A Handler that passes each message to a listener it reaches only through a weak reference, so
 * queued messages don't keep the listener reachable. Once the listener is collected, messages are
 * dropped. The one-argument constructor uses the creating thread's Looper.
 */
package com.pelveren.lercenker.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 防止内存泄露的一般性Handler: 注意静态内部类的使用
 */
public class WeakHandler extends Handler {

    private WeakReference<MessageListener> listenerRef;

    public WeakHandler(MessageListener listener){
        listenerRef = new WeakReference<MessageListener>(listener);
    }

    public WeakHandler(Looper looper, MessageListener listener){
        super(looper);
        listenerRef = new WeakReference<MessageListener>(listener);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        MessageListener listener = listenerRef.get();
        // null once the listener has been garbage-collected, in which case the message is ignored.
        if(listener != null){
            listener.onMessage(msg);
        }
    }

    public interface MessageListener{
        void onMessage(Message msg);
    }
}
