/*
 * Adapts an OkHttp Call into an RxJava Observable that emits one wrapped Response and then
 * completes, or signals an error. Each subscription clones the call and enqueues it
 * asynchronously. CallCallback is both the OkHttp callback and the Disposable handed to the
 * observer, so disposing cancels the HTTP call. Exceptions thrown by the observer after it has
 * terminated go to RxJavaPlugins.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.pelveren.android.base.net.Response;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Observes a {@link Call}, emitting its response wrapped in a {@link Response}.
 */
public final class CallObservable extends Observable<Response> {
    private final Call call;

    public CallObservable(Call call) {
        this.call = call;
    }

    @Override
    protected final void subscribeActual(Observer<? super Response> observer) {
        // Cloning lets the same Observable be subscribed more than once, since an OkHttp Call can
        // be executed only once.
        Call call = this.call.clone();
        CallCallback callback = new CallCallback(call, observer);
        // onSubscribe comes before enqueue so the observer can dispose at once; in that case the
        // call is never started.
        observer.onSubscribe(callback);
        if (!callback.isDisposed()) {
            call.enqueue(callback);
        }
    }

    static final class CallCallback implements Disposable, Callback {
        private volatile boolean disposed;
        /**
         * Set just before onComplete, so that an exception thrown by onComplete goes to
         * RxJavaPlugins rather than triggering a second terminal onError.
         */
        boolean terminated = false;
        private Call call;
        private final Observer<? super Response> observer;


        CallCallback(Call call, Observer<? super Response> observer) {
            this.call = call;
            this.observer = observer;
        }

        @Override public final void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) throws IOException {
            // A response that arrives after dispose is closed without notifying the observer.
            if (disposed) {
                response.close();
                return;
            }

            try {
                observer.onNext(new Response(response));
                // Checked again because the observer may dispose during onNext.
                if (!disposed) {
                    terminated = true;
                    observer.onComplete();
                }
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                if (terminated) {
                    RxJavaPlugins.onError(t);
                } else if (!disposed) {
                    try {
                        observer.onError(t);
                    } catch (Throwable inner) {
                        Exceptions.throwIfFatal(inner);
                        // Reports both the original error and the one thrown by onError together.
                        RxJavaPlugins.onError(new CompositeException(t, inner));
                    }
                }
            }
        }

        @Override public final void onFailure(@NonNull Call call, @NonNull IOException e) {
            // Failures of canceled calls are not passed downstream.
            if (call.isCanceled()) return;

            try {
                observer.onError(e);
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                RxJavaPlugins.onError(new CompositeException(e, t));
            }
        }

        @Override public final void dispose() {
            disposed = true;
            // Cancelling makes OkHttp report onFailure, which is then dropped by the isCanceled
            // check.
            call.cancel();
        }

        @Override public final boolean isDisposed() {
            return disposed;
        }
    }
}
