package unnamed;

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 响应式框架的观察者接口
 *
 * */
public interface DownstreamCompletableObserver extends CompletableObserver, Disposable {
    /**
     * 获取下一个观察者
     */
    CompletableObserver getDownstream();
}
