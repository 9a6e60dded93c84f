package app.core.observer;

import app.core.observer.handles.SubscriptionHandle;

/**
 * The interface itself enforces no call order among these three callbacks.
 */
public interface SingleObserver<T> {
    void onSubscribe(SubscriptionHandle d);
    void onSuccess(T t);
    void onError(Throwable e);
}
