/*
 * Builds single-element iterators of service implementations directly in code: one with an Android
 * main-dispatcher factory, one with an Android exception pre-handler. A new provider instance is
 * created on each call.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class ServiceProviders {
    public static Iterator loadMainDispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{
                new AndroidDispatcherFactory()
            }).iterator();
        } catch (Throwable t) {
            // Any failure while constructing the provider becomes a ServiceConfigurationError, the
            // same error type that ServiceLoader raises when a provider fails.
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }
    
    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{
                new AndroidExceptionPreHandler()
            }).iterator();
        } catch (Throwable t) {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }
}
