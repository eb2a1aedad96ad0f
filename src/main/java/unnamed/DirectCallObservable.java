/*
 * Turns one OkHttp call into a single-item Observable. Each subscription clones the call and
 * executes it, blocking, on the subscribing thread. It then emits the wrapped response and
 * completes. The CallDisposable given to the observer cancels the clone. Its flag is checked
 * between steps, so nothing is delivered after disposal.
 */
package unnamed;

import com.pelveren.android.base.net.Response;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.Call;

/**
 * Runs a {@link Call} synchronously on the subscribing thread, emitting its response wrapped in a
 * {@link Response}; the counterpart of {@link CallObservable}.
 */
public final class DirectCallObservable extends Observable<Response> {
    private final Call call;

    public DirectCallObservable(Call call) {
        this.call = call;
    }

    @Override
    protected final void subscribeActual(Observer<? super Response> observer) {
        // Cloning for each subscription lets the observable be subscribed more than once, since an
        // OkHttp Call can be executed only once.
        Call call = this.call.clone();
        CallDisposable disposable = new CallDisposable(call);
        observer.onSubscribe(disposable);
        if (disposable.isDisposed()) {
            return;
        }
        boolean terminated = false;
        try {
            Response response = new Response(call.execute());
            if (!disposable.isDisposed()) {
                observer.onNext(response);
            }
            if (!disposable.isDisposed()) {
                // Set before onComplete so that an exception thrown by onComplete goes to
                // RxJavaPlugins instead of becoming a second terminal onError.
                terminated = true;
                observer.onComplete();
            }
        } catch (Throwable t) {
            Exceptions.throwIfFatal(t);
            if (terminated) {
                RxJavaPlugins.onError(t);
            } else if (!disposable.isDisposed()) {
                try {
                    observer.onError(t);
                } catch (Throwable inner) {
                    Exceptions.throwIfFatal(inner);
                    RxJavaPlugins.onError(new CompositeException(t, inner));
                }
            }
        }
    }

    static final class CallDisposable implements Disposable {
        private final Call call;
        private volatile boolean disposed;

        CallDisposable(Call call) {
            this.call = call;
        }

        @Override
        public void dispose() {
            disposed = true;
            call.cancel();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
