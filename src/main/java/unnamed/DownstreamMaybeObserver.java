package unnamed;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 响应式框架的观察者接口
 *
 * */
public interface DownstreamMaybeObserver<T> extends MaybeObserver<T>, Disposable {
    /**
     * 获取下一个观察者
     */
    MaybeObserver<? super T> getDownstream();
}
