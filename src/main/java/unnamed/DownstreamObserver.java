package unnamed;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 响应式框架的观察者接口
 *
 * */
public interface DownstreamObserver<T> extends Observer<T>, Disposable {
    /**
     * 获取下一个观察者
     */
    Observer<? super T> getDownstream();
}
