package app.core.observer;

import io.reactivex.disposables.Disposable;

/**
 * The interface itself enforces no call order among these three callbacks.
 */
public interface SingleObserver<T> {
    void onSubscribe(Disposable d);
    void onSuccess(T t);
    void onError(Throwable e);
}
