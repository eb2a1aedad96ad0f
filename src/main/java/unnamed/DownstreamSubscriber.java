package unnamed;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.disposables.Disposable;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 响应式框架的观察者接口
 *
 * */
public interface DownstreamSubscriber<T> extends Subscription, FlowableSubscriber<T>, Disposable {
    /**
     * 获取下一个观察者
     */
    Subscriber<? super T> getDownstream();

}
