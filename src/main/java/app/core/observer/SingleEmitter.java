package app.core.observer;

import streams.api.StreamSubscriber;
import streams.api.StreamSubscription;

public interface SingleEmitter<T> extends StreamSubscriber<T> {
    /**
     * Redeclared with StreamSubscription, unlike SingleObserver, whose onSubscribe takes
     * SubscriptionHandle.
     */
    @Override
    void onSubscribe(StreamSubscription d);
}
