package app.core.observer;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public interface SingleOperator<Upstream, Downstream> {
    /**
     * Converts an upstream Single into a SingleSource typed by Downstream.
     */
    SingleSource<Downstream> apply(Single<Upstream> observer);
}
