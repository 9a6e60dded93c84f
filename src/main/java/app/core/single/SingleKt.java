package app.core.single;

import runtime.UnitResult;
import runtime.callbacks.FileLoadCallback;
import runtime.platform.functions.BinaryFunction;

public final class SingleKt {

    /**
     * Only forwards lifter to SingleBuilders.create, adding no checks or wrapping.
     */
    public static final <T> PermissionRequester<T> lift(BinaryFunction<? super ValueCollector<? super T>, ? super FileLoadCallback<? super UnitResult>, ? extends Object> lifter) {
        return SingleBuilders.create(lifter);
    }
}
