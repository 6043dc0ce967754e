/*
 * Collects the core service holders, for the analytics reporter and listener, the analytics
 * service, the error handler, the ilrd tracker and the bid session, with typed getters for three
 * of them. The holders depend on each other: the listener provider reads analyticsHolder here, and
 * AdRendererLocator reaches errorHandlerHolder through getErrorHandler. The getters cast the
 * untyped holder value, so a provider returning another type shows up as ClassCastException at the
 * call.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.bidsession.BidSessionManager;
import com.moloco.sdk.internal.error.ErrorHandler;
import com.moloco.sdk.internal.services.AnalyticsService;

import org.jetbrains.annotations.NotNull;

import unnamed.AnalyticsServiceInitializer;
import unnamed.LazyValue;

public final class CoreServiceLocator {

    @NotNull
    public static final LazyValue analyticsHolder;

    @NotNull
    public static final LazyValue listenerHolder;

    @NotNull
    public static final LazyValue analyticsServiceHolder;

    @NotNull
    public static final LazyValue errorHandlerHolder;

    @NotNull
    public static final LazyValue ilrdHolder;

    @NotNull
    public static final LazyValue bidSessionHolder;

    static {
        // Every provider class here receives id 0, the branch that constructs the service its name
        // describes.
        analyticsHolder = new LazyValue<>(new AnalyticsProvider(0));
        listenerHolder = new LazyValue<>(new AnalyticsListenerProvider(0));
        analyticsServiceHolder = new LazyValue<>(new AnalyticsServiceInitializer(1));
        errorHandlerHolder = new LazyValue<>(new ErrorHandlerProvider(0));
        ilrdHolder = new LazyValue<>(new IlrdProvider(0));
        bidSessionHolder = new LazyValue<>(new BidSessionProvider(0));
    }

    @NotNull
    public static ErrorHandler getErrorHandler() {
        return (ErrorHandler) errorHandlerHolder.getValue();
    }

    @NotNull
    public static AnalyticsService getAnalyticsService() {
        return (AnalyticsService) analyticsServiceHolder.getValue();
    }

    @NotNull
    public static BidSessionManager getBidSession() {
        return (BidSessionManager) bidSessionHolder.getValue();
    }
}
