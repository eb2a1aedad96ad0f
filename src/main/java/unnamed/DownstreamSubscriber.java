package unnamed;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 响应式框架的观察者接口
 *
 * */
public interface DownstreamSubscriber<T> extends FlowSubscription, FlowableSubscriber<T>, Disposable {
    /**
     * 获取下一个观察者
     */
    FlowSubscriber<? super T> getDownstream();

}
