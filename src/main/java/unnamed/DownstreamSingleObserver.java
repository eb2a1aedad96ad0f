package unnamed;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 响应式框架的观察者接口
 *
 * */
public interface DownstreamSingleObserver<T> extends SingleObserver<T>, Disposable {
    /**
     * 获取下一个观察者
     */
    SingleObserver<? super T> getDownstream();
}
