/*
 * Provides fixed iterators of service implementations: one yields a single Android main-dispatcher
 * factory, the other a single Android exception pre-handler. Any failure while building an
 * instance is rethrown as ServiceConfigurationError, the error type ServiceLoader iteration uses.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class CoroutineServiceLoader {
    public static Iterator loadMainDispatcherFactories()
    {
        try
        {
            // A new factory is built on every call, and the returned iterator walks a fixed-size
            // list holding exactly one element.
            return Arrays.asList(new MainDispatcherFactory[] {
                new AndroidDispatcherFactory()
            }).iterator();
        }
        catch (Throwable t)
        {
            // The caught throwable is kept as the cause, so the constructor failure's stack trace
            // is not lost.
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }

    public static Iterator loadExceptionHandlers()
    {
        try
        {
            return Arrays.asList(new CoroutineExceptionHandler[] {
                new AndroidExceptionPreHandler()
            }).iterator();
        }
        catch (Throwable t)
        {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }

    }
}
