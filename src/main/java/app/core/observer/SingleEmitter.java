package app.core.observer;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public interface SingleEmitter<T> extends Subscriber<T> {
    /**
     * Redeclared with Subscription, unlike SingleObserver, whose onSubscribe takes
     * Disposable.
     */
    @Override
    void onSubscribe(Subscription d);
}
