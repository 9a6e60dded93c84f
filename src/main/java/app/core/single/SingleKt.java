package app.core.single;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;

public final class SingleKt {

    /**
     * Only forwards lifter to the flow builder, adding no checks or wrapping.
     */
    public static final <T> Flow<T> lift(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> lifter) {
        return FlowKt.flow(lifter);
    }
}
